/*
 * Renders one cloud-disk entry as a list row and turns taps on its controls into
 * FileActionListener callbacks. The constructor inflates the layout and caches the child views.
 * setDropbox then fills in the name, size, time and sender, attaches click listeners built from
 * this item and the entry, and calls updateStatusView and updateSelection to choose which widgets
 * show for the upload state and the mode. The package-private on...Click methods forward to the
 * listener only after setOnItemSelectedListener has supplied one; until then those taps do
 * nothing.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.ChatPushService;
import com.selnotro.atwork.manager.model.ContactRequest;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.file.util.FileIconUtils;
import com.selnotro.atwork.utils.DisplayNameUtils;
import com.selnotro.atwork.utils.TimeUtils;

import java.util.Set;

public class DropboxFileItem extends RelativeLayout {

    private TextView nameView;
    private TextView sizeView;
    private TextView fromView;
    private ImageView mIcon;
    private TextView modifyTimeView;
    private View fromLayout;
    public TextView cancelUploadView;
    private TextView transBreakView;
    private View uploadFailLayout;
    private ImageView reuploadView;
    private ImageView expandIconView;
    private RadioButton selectView;
    private ImageView cancelUploadBtnView;
    private View lineView;
    private ProgressBar progressBar;
    /**
     * Optional receiver for every row action; each on...Click method checks it for null before
     * calling it.
     */
    private FileActionListener listener;

    private Context mContext;

    public DropboxFileItem(Context context) {
        super(context);
        this.mContext = context;

        initViews(context);
    }

    public void setOnItemSelectedListener(FileActionListener listener){
        this.listener = listener;
    }

    /**
     * Inflating with this as the root attaches the layout's children under this RelativeLayout.
     * The cancel and re-upload buttons are looked up inside uploadFailLayout, so that layout must
     * contain them.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.item_dropbox_file, this);
        mIcon = (ImageView)rootView.findViewById(R.id.file_icon);
        nameView = (TextView)rootView.findViewById(R.id.file_name);
        sizeView = (TextView)rootView.findViewById(R.id.file_size);
        modifyTimeView = (TextView)rootView.findViewById(R.id.file_modify_time);
        fromLayout = rootView.findViewById(R.id.from_view);
        fromView = (TextView)rootView.findViewById(R.id.file_from);
        cancelUploadView = (TextView)rootView.findViewById(R.id.cancel_upload);
        progressBar = (ProgressBar)rootView.findViewById(R.id.file_upload_progress);
        selectView = (RadioButton)rootView.findViewById(R.id.file_select);
        expandIconView = (ImageView)rootView.findViewById(R.id.file_expand_icon);
        uploadFailLayout = rootView.findViewById(R.id.upload_fail_layout);
        cancelUploadBtnView = (ImageView) uploadFailLayout.findViewById(R.id.cancel_upload_btn);
        reuploadView = (ImageView) uploadFailLayout.findViewById(R.id.reupload);
        transBreakView = (TextView)rootView.findViewById(R.id.trans_break);
        lineView = rootView.findViewById(R.id.v_line);
    }

    /**
     * Binds an entry to the row. readOnly and voipEntity only affect whether the expand icon
     * shows. mode and selectedFiles drive the selection control.
     */
    public void setDropbox(Dropbox dropbox, DropboxBaseActivity.Mode mode, Set<String> selectedFiles, boolean readOnly, CloudDiskConfig voipEntity){

        mIcon.setImageResource(dropbox.mIsDir ? R.mipmap.icon_dropbox_item_dir : FileIconUtils.getDropboxIcon(dropbox.fileExtension));

        StringBuilder sb = new StringBuilder(dropbox.mFileName);
        // The extension is appended only when it is non-empty and the entry is neither uploading
        // nor failed. A dot is added only if the extension lacks one: name "report" with extension
        // "pdf" or ".pdf" both give "report.pdf".
        if(!TextUtils.isEmpty(dropbox.fileExtension) && !Dropbox.UploadStatus.Uploading.equals(dropbox.mUploadStatus)  && !Dropbox.UploadStatus.Fail.equals(dropbox.mUploadStatus)){

            if (!dropbox.fileExtension.startsWith(".")) {
                sb.append(".");
            }
            sb.append(dropbox.fileExtension);
        }
        nameView.setText(sb.toString());

        sizeView.setText(ChatFileUtils.formatFileSize(dropbox.mFileSize));
        modifyTimeView.setText(TimeUtils.getDetailedRelativeTime(AtworkApplication.appContext, dropbox.mLastModifyTime));
        //name display
        String sourceId = Dropbox.SourceType.Discussion == dropbox.sourceType ? dropbox.mSourceId : "";
        ContactRequest contactHeadView = ContactRequest.newRequest()
                .setTextView(fromView)
                .setDiscussionId(sourceId)
                .setUserId(dropbox.mOperatorId)
                .setDomainId(dropbox.mDomainId)
                .setFallbackName(dropbox.mOperatorName);
        DisplayNameUtils.showName(contactHeadView);
        // User-sourced entries hide the whole "from" line; all other sources show it.
        if(Dropbox.SourceType.User == dropbox.sourceType){
            fromLayout.setVisibility(GONE);
        } else {
            fromLayout.setVisibility(VISIBLE);
        }
        // The listeners are rebuilt on every bind, so each one is created from the entry currently
        // shown rather than an earlier one.
        cancelUploadView.setOnClickListener(FileItemCancelUploadClickListener.create(this, dropbox));
        reuploadView.setOnClickListener(DropboxFileItemReuploadClickListener.create(this, dropbox));
        cancelUploadBtnView.setOnClickListener(FileItemDeleteClickListener.create(this, dropbox));
        expandIconView.setOnClickListener(FileItemExpandClickListener.create(this, dropbox));

        updateStatusView(dropbox);
        updateSelection(mode, dropbox, selectedFiles);

        // Editing needs all four conditions: the row is not read-only, ChatPushService grants
        // cloud-disk rights for the config, and the upload has neither failed nor is in progress.
        boolean canEdit = !readOnly && ChatPushService.hasCloudDiskRight(voipEntity) && !Dropbox.UploadStatus.Fail.equals(dropbox.mUploadStatus) && !Dropbox.UploadStatus.Uploading.equals(dropbox.mUploadStatus);
        // The expand icon shows only when editing is allowed and the mode is neither Send nor
        // Select. It uses INVISIBLE rather than GONE, so the icon keeps its space when hidden.
        setExpandIconVisible(canEdit && !DropboxBaseActivity.Mode.Send.equals(mode) && !DropboxBaseActivity.Mode.Select.equals(mode));
    }

    void onCancelUploadClick(Dropbox dropbox, View v){
        if(listener != null){
            listener.onCancel(dropbox);
        }
    }
    void onDeleteClick(Dropbox dropbox, View v){
        if(listener != null){
            listener.onDelete(dropbox);
        }
    }

    /**
     * A tap on the expand icon reaches the same onFileClick callback as a tap on the select
     * control.
     */
    void onExpandClick(Dropbox dropbox, View v){
        if(listener != null){
            listener.onFileClick(dropbox);
        }
    }

    void onReuploadClick(Dropbox dropbox, View v){
        if(listener != null){
            listener.onReupload(dropbox);
        }
    }

    public void setExpandIconVisible(boolean visible){
        expandIconView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Chooses among three layouts. Uploading shows the progress bar and cancel link. Fail shows
     * the break notice and the retry/delete buttons. Any other status shows the time and size. It
     * is public, so progress can be refreshed without rebinding the whole row.
     */
    public void updateStatusView(Dropbox dropbox) {
        if (Dropbox.UploadStatus.Uploading.equals(dropbox.mUploadStatus)) {
            progressBar.setVisibility(VISIBLE);
            cancelUploadView.setVisibility(VISIBLE);
            modifyTimeView.setVisibility(GONE);
            sizeView.setVisibility(GONE);

            long progress = dropbox.mUploadedSize;
            long total = dropbox.mFileSize;
            // Progress is the percentage of bytes sent, truncated to an int. For example, 512
            // uploaded of 2048 gives 0.25 × 100 = 25.
            int curProgress = (int) (progress / (float) total * 100);
            progressBar.setProgress(curProgress);


            uploadFailLayout.setVisibility(GONE);
            transBreakView.setVisibility(GONE);
        } else if (Dropbox.UploadStatus.Fail.equals(dropbox.mUploadStatus)) {
            progressBar.setVisibility(GONE);
            cancelUploadView.setVisibility(GONE);
            modifyTimeView.setVisibility(GONE);
            sizeView.setVisibility(GONE);

            transBreakView.setVisibility(VISIBLE);
            uploadFailLayout.setVisibility(VISIBLE);

        } else {
            progressBar.setVisibility(GONE);
            cancelUploadView.setVisibility(GONE);
            modifyTimeView.setVisibility(VISIBLE);
            // Directories have no size to show, so the size view is removed for them.
            sizeView.setVisibility(dropbox.mIsDir ? GONE : VISIBLE);

            uploadFailLayout.setVisibility(GONE);
            transBreakView.setVisibility(GONE);
        }
    }

    /**
     * Shows the select control and marks it checked or unchecked from whether the entry's mFileId
     * is in selectedFiles.
     */
    private void updateSelection(DropboxBaseActivity.Mode mode, final Dropbox dropbox, Set<String> selectedFiles) {


        // In Select mode every row shows the control; in Send mode only files show it, not
        // directories; in any other mode it is removed.
        selectView.setVisibility(mode.equals(DropboxBaseActivity.Mode.Select) || (!dropbox.mIsDir && mode.equals(DropboxBaseActivity.Mode.Send)) ? VISIBLE : GONE);
        // The background and the click listener are set only in Select or Send mode with a
        // non-null set, so a null selectedFiles leaves the control unstyled and without a
        // listener.
        if ((mode.equals(DropboxBaseActivity.Mode.Select) || mode.equals(DropboxBaseActivity.Mode.Send)) && selectedFiles != null) {

            if (selectedFiles.contains(dropbox.mFileId)) {
                selectView.setBackgroundResource(R.mipmap.icon_dropbox_file_selected);
            } else {
                selectView.setBackgroundResource(R.mipmap.icon_dropbox_file_unselected);
            }
            selectView.setOnClickListener(DropboxFileItemFileClickListener.create(this, dropbox));

        }
    }

    void onFileClick(Dropbox dropbox, View v){
        if(listener != null){
            listener.onFileClick(dropbox);
        }
    }

    /**
     * GONE, rather than INVISIBLE, so a hidden divider takes no space.
     */
    public void setLineVisible(boolean visible){
        if(visible){
            lineView.setVisibility(VISIBLE);
        }else{
            lineView.setVisibility(GONE);
        }
    }

    /**
     * Callbacks the owner implements. onFileClick serves both the select control and the expand
     * icon, while onReupload, onCancel and onDelete come from the upload-state buttons.
     */
    public interface FileActionListener{
        void onFileClick(Dropbox dropbox);
        void onReupload(Dropbox dropbox);
        void onCancel(Dropbox dropbox);
        void onDelete(Dropbox dropbox);
    }

}
