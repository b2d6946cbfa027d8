/*
 * Shows one file message in a dialog. A caller passes the chat id, the file message and an
 * optional parent record through setFileMessage, and onCreateView then builds a vertical layout: a
 * tappable title line above a FileStatusView filled from those values. A tap on the title goes
 * through FileStatusClickListener to handleViewClick, which dismisses the dialog. onResume passes
 * the resume on to the file view.
 */
package com.selnotro.atwork.modules.chat.detail;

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
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.modules.chat.component.FileStatusView;

/**
 * The file of a file message over the chat (FileStatusView): its state, download, open, preview,
 * send again, save to the cloud disk.
 */
public class FileStatusFragment extends DialogFragment {

    /**
     * These three fields live only in memory, not in the arguments or in saved state, so
     * setFileMessage must run before onCreateView. A dialog that the system rebuilds starts with
     * all three set to null.
     */
    private String sourceId;

    private FileChatMessage fileMessage;

    private MultipartChatMessage parentMessage;

    private FileStatusView fileStatusView;

    /**
     * sourceId: the chat (discussion or user) the file was sent in; parentMessage: the chat record
     * holding it, or null.
     */
    public void setFileMessage(String sourceId, FileChatMessage fileMessage, MultipartChatMessage parentMessage) {
        this.sourceId = sourceId;
        this.fileMessage = fileMessage;
        this.parentMessage = parentMessage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so that the no-title light theme is in place before the
        // dialog and its views are built.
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
        // The padding is a quarter of a dimension resource and is applied to all four sides; a
        // dimension of 80 px gives 20 px of padding.
        int padding = getResources().getDimensionPixelSize(R.dimen.camera_focus_area_size) / 4;
        backView.setPadding(padding, padding, padding, padding);
        backView.setOnClickListener(FileStatusClickListener.create(this));
        root.addView(backView);

        fileStatusView = new FileStatusView(getActivity());
        // With no file message the view is still added, but setChatMessage is skipped, so it shows
        // no file.
        if (null != fileMessage) {
            fileStatusView.setChatMessage(sourceId, fileMessage, parentMessage);
        }
        root.addView(fileStatusView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // fileStatusView is only assigned in onCreateView, so this check covers a resume that
        // comes before any view exists.
        if (null != fileStatusView) {
            fileStatusView.onResume();
        }
    }

    /**
     * The title line: the file view closes.
     */
    void handleViewClick(View view) {
        // dismissAllowingStateLoss closes the dialog even after the host's state has been saved,
        // where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }
}
