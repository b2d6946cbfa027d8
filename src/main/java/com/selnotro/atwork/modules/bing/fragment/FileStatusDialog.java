package com.selnotro.atwork.modules.bing.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.modules.bing.listener.UpdateFileDataListener;

/**
 * The file status sheet of a bing attachment (CommonFileStatusView): its transfer state,
 * download, open and online preview. Only one is shown at a time; refreshStatus redraws it.
 */
public class FileStatusDialog extends DialogFragment {

    private static FileStatusDialog sShowing;

    private String sourceId;

    private FileStatusInfo fileStatusInfo;

    private UpdateFileDataListener updateFileDataListener;

    private CommonFileStatusView fileStatusView;

    /**
     * sourceId: the chat the bing came from (its watermark); fileStatusInfo: the attachment.
     */
    public void setFileInfo(String sourceId, FileStatusInfo fileStatusInfo) {
        this.sourceId = sourceId;
        this.fileStatusInfo = fileStatusInfo;
    }

    public void setUpdateFileDataListener(UpdateFileDataListener updateFileDataListener) {
        this.updateFileDataListener = updateFileDataListener;
    }

    /**
     * Redraws the sheet on screen (progress of a transfer); nothing when none is shown.
     */
    public static void refreshStatus() {
        final FileStatusDialog dialog = sShowing;
        if (null != dialog && null != dialog.fileStatusView && null != dialog.getActivity()) {
            dialog.getActivity().runOnUiThread(FileStatusRefreshRunnable.create(dialog));
        }
    }

    void refreshView() {
        if (null != fileStatusView && null != fileStatusInfo) {
            fileStatusView.refreshView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        TextView backView = new TextView(getActivity());
        backView.setText(R.string.file_transfer_file_title);
        int padding = getResources().getDimensionPixelSize(R.dimen.camera_focus_area_size) / 4;
        backView.setPadding(padding, padding, padding, padding);
        backView.setOnClickListener(v -> dismissAllowingStateLoss());
        root.addView(backView);

        fileStatusView = new CommonFileStatusView(getActivity());
        fileStatusView.setUpdateFileDataListener(updateFileDataListener);
        if (null != fileStatusInfo) {
            fileStatusView.setFileStatusInfo(sourceId, fileStatusInfo);
        }
        root.addView(fileStatusView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        sShowing = this;
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != fileStatusView) {
            fileStatusView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sShowing == this) {
            sShowing = null;
        }
        fileStatusView = null;
    }
}
