/*
 * Shows a dialog with no title bar listing the attributes of one Dropbox entry taken from the
 * fragment arguments: full file name, size, owner, last-modified time and containing directory.
 * onCreateView inflates and themes the layout, looks up the text views and wires the close button
 * before filling the views from the arguments, because bindData writes into the views that
 * initViews looks up. The close button leads through CloseClickListener back to onCloseClick,
 * which dismisses the dialog. setCancelable(true) also lets back and outside touches close it.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.ChatPushService;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.theme.view.ThemeManager;

public class DropboxFileAttrDialog extends DialogFragment {
    private TextView fileNameText,creatorText,fileSizeText,lastModifyTimeText,directoryPathText,closeButton;
    private Dropbox dropbox;

    /**
     * Builds the bundle that bindData reads. The key must match the one used there, and the bundle
     * has to reach setArguments before the view is created, or nothing is bound.
     */
    public final Bundle createArguments(Dropbox dropbox){
        Bundle bundle = new Bundle();
        bundle.putParcelable("BUNDLE_KEY_DROPBOX", dropbox);
        return bundle;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the title bar, and the Holo light MinWidth theme supplies the frame
        // and a minimum width.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.component_dropbox_file_profile, null);
        ThemeManager.getInstance().applyThemeToViews((ViewGroup) v);
        initViews(v);
        initListeners();
        this.setCancelable(true);
        bindData();
        return v;
    }

    private void initViews(View rootView){
        fileNameText = (TextView) rootView.findViewById(R.id.file_name);
        creatorText = (TextView) rootView.findViewById(R.id.creator);
        fileSizeText = (TextView) rootView.findViewById(R.id.file_size);
        lastModifyTimeText = (TextView) rootView.findViewById(R.id.last_modify_time);
        directoryPathText = (TextView) rootView.findViewById(R.id.directory_path);
        closeButton = (TextView) rootView.findViewById(R.id.close);
    }

    private void initListeners(){
        closeButton.setOnClickListener(CloseClickListener.create(this));
    }

    void onCloseClick(View v) {
        DropboxFileAttrDialog.this.dismiss();
    }

    private void bindData(){
        Bundle bundle = getArguments();
        // Without arguments the text views keep whatever the layout defines.
        if(null!=bundle){
            dropbox = bundle.getParcelable("BUNDLE_KEY_DROPBOX");
            // A dot is added only when the extension lacks one, so "report" with "pdf" or with
            // ".pdf" both show "report.pdf". An empty extension leaves the bare name.
            StringBuilder sb = new StringBuilder(dropbox.mFileName);
            if(!TextUtils.isEmpty(dropbox.fileExtension)){
                if(!dropbox.fileExtension.startsWith(".")){
                    sb.append(".");
                }
                sb.append(dropbox.fileExtension);
            }

            fileNameText.setText(sb);
            fileSizeText.setText(String.format(getString(R.string.file_size), ChatFileUtils.formatFileSize(dropbox.mFileSize)));
            creatorText.setText(String.format(getString(R.string.creator), dropbox.mOwnerName));
            // The date pattern is taken from the application context, not from this fragment's
            // context.
            lastModifyTimeText .setText(String.format(getString(R.string.last_modify_time), DateUtils.formatTime(dropbox.mLastModifyTime,DateUtils.getDateTimePattern(AtworkApplication.appContext))));
            String path = ChatPushService.getInstance().getDirPath(getContext(),dropbox);
            if(!TextUtils.isEmpty(path)){
                // Drops the first character and everything from the last slash onward, so
                // "/Docs/Reports/a.pdf" becomes "Docs/Reports".
                path = path.substring(1,path.lastIndexOf("/"));
            }
            directoryPathText.setText(String.format(getString(R.string.dir_path), path));

        }

    }
}
