/*
 * Shows one chat file's transfer state as a screen of views: its icon, name, action buttons,
 * download or upload progress, and an online preview pager. The host calls
 * setUpdateFileDataListener and setFileStatusInfo. From then on, every user action changes the
 * shared FileStatusInfo in place and calls refreshView, which rebuilds the buttons, preview hint,
 * icon, name and progress bar from the current status. Downloads run through UploadManager, with a
 * FileTransferListener registered to report progress back. Opening a file or installing an APK
 * first resolves the stored path through FileCache.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.component.viewPager.ViewPagerFixed;
import com.selnotro.atwork.helper.ChatPushService;
import com.selnotro.atwork.api.sdk.dropbox.DropboxApi;
import com.selnotro.atwork.api.sdk.net.model.DownloadType;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.infrastructure.support.AtworkConfig;
import com.selnotro.atwork.infrastructure.model.Dropbox.DisplayType;
import com.selnotro.atwork.infrastructure.model.file.FileItem.FileType;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.encryption.FileCache;
import com.selnotro.atwork.modules.bing.listener.UpdateFileDataListener;
import com.selnotro.atwork.modules.bing.listener.impl.FileTransferListener;
import com.selnotro.atwork.modules.dropbox.adapter.PhotoPagerAdapter;
import com.selnotro.atwork.modules.file.util.FileIconUtils;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.utils.CameraUtil;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.utils.watermark.ColleagueInfoUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Needs an Activity rather than a plain Context, because preview, orientation, watermark and
 * loading dialog all use mActivity. fileStatusInfo must be set before any click or refresh,
 * because almost every method reads it without a null check.
 */
public class CommonFileStatusView extends LinearLayout {

    private ImageView mIconView;
    private TextView fileNameText;
    private Button reSendButton;
    private Button openWithOthersButton;
    private TextView downloadText;
    private ProgressBar downloadProgress;
    private ImageView cancelButton;
    /**
     * Model shared with the caller and the download listener. Status, progress and path are
     * changed on this object directly rather than on a copy.
     */
    private FileStatusInfo fileStatusInfo;
    private ImageView moreButton;
    private List<String> previewFileUrls;
    private LoadingController progressDialog;
    private View buttonGroup;
    private View previewGroup;
    private TextView previewSupportText;
    private TextView previewOnlineText;
    private ViewPagerFixed previewPager;
    private View fileDetailGroup;
    private PhotoPagerAdapter previewAdapter;
    private String watermarkText;
    private View watermarkView;
    /**
     * Stays null until setUpdateFileDataListener is called. refreshUpdate and the
     * FileTransferListener built in startDownload both use it.
     */
    private UpdateFileDataListener updateFileDataListener;
    private Activity mActivity;
    private View downloadProgressView;
    private TextView downloadingLabelText;
    /**
     * These labels are static, so every instance shares them. They are read from the application
     * resources once, when the class loads, which means AtworkApplication.appContext must already
     * exist by then.
     */
    private static String downloadingLabel = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_downloading);
    private static String sendingLabel = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_sending);
    private static String reDownloadLabel = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_download_file);
    private static String openWithOthersLabel = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_open_with_others);
    private static String reSendLabel = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_file);
    private static String reSendCancelLabel = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_cancel_file);
    private static String fileTitle = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_file_title);

    private TextView overdueTimeText;
    private TextView overdueTimeHintText;
    /**
     * initViews has to run before bindListeners, because bindListeners attaches handlers to the
     * buttons that initViews looks up.
     */
    public CommonFileStatusView(Activity activity) {
        super(activity);

        this.setOrientation(VERTICAL);
        this.mActivity = activity;
        initViews();
        bindListeners();
    }

    /**
     * Reloads every shared label from resources, so that a resource change since class load (for
     * example a new locale) shows up on the next refresh. The view is not refreshed here.
     */
    public void onResume() {
        openWithOthersLabel = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_open_with_others);
        reDownloadLabel = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_download_file);
        reSendLabel = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_file);
        reSendCancelLabel = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_cancel_file);
        fileTitle = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_file_title);
        downloadingLabel = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_downloading);
        sendingLabel = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_sending);
    }

    private void bindListeners() {
        reSendButton.setOnClickListener(this::onReSendClick);
        openWithOthersButton.setOnClickListener(this::onOpenClick);
        previewOnlineText.setOnClickListener(this::requestPreviewList);
        cancelButton.setOnClickListener(this::showCancelDialog);
    }

    /**
     * Uses one button for two jobs, decided by status. For send states (cancelled, failed, not
     * sent) it only redraws the view. For download states, and for SENDED, it starts a download
     * and then redraws.
     */
    void onReSendClick(View v) {

        FileStatus chatMss = fileStatusInfo.getStatus();

        if (FileStatus.SEND_CANCEL.equals(chatMss)
                || FileStatus.SEND_FAIL.equals(chatMss)
                || FileStatus.NOT_SENT.equals(chatMss)) {

            refreshView();

        } else if(FileStatus.DOWNLOAD_CANCEL.equals(chatMss)
                || FileStatus.DOWNLOAD_FAIL.equals(chatMss)
                || FileStatus.NOT_DOWNLOAD.equals(chatMss)
                || FileStatus.SENDED.equals(chatMss)){

            // startDownload may return early, after a toast, if the media id is empty or the
            // target path is rejected. The refresh still runs in that case and just redraws the
            // unchanged status.
            startDownload();
            refreshView();
        }
    }

    void onOpenClick(View v) {
        // Does nothing when no local path is stored yet.
        if(!StringUtils.isEmpty(fileStatusInfo.getPath())){
            // The check ignores case, so "APP.APK" also goes down the install path.
            if(fileStatusInfo.getPath().toLowerCase().endsWith(".apk")){
                installApk();
            }else if(VoipCallUtils.isHandlingVoipMeeting() && (FileType.File_Audio == fileStatusInfo.getFileType() || FileType.File_Video == fileStatusInfo.getFileType())){
                ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            }else {
                openFileLocally();
            }
        }

    }

    /**
     * Shows the loading dialog until one of the two callbacks dismisses it. The media id and the
     * file type string are sent to ChatPushService.
     */
    void requestPreviewList(View v) {
        progressDialog.show();

        ChatPushService.getInstance().requestPreview(mActivity, fileStatusInfo.getMediaId(), fileStatusInfo.getFileType().getString(), new DropboxApi.PreviewCallback() {
            @Override
            public void onSuccess(List<String> urlList) {
                progressDialog.dismiss();

                // When the list is empty or null, the dialog closes and the screen stays on the
                // file details.
                if (!CollectionUtils.isEmpty(urlList)) {
                    showPreview(urlList);
                }
            }

            @Override
            public void onError(int requestCode, String errorMsg) {
                progressDialog.dismiss();

                // Only this exact error code gets the file-transform message; every other code
                // gets the network error message.
                if(requestCode == 202401){
                    ToastUtils.showToast(R.string.file_transform_fail);
                }else {
                    ToastUtils.showToast(R.string.dropbox_network_error);
                }
            }
        });
    }

    void showCancelDialog(View v) {
        new CommonAlertDialog(getContext(), CommonAlertDialog.Style.SIMPLE).setContentRes(R.string.cancel_file_transfer).setPositiveListener(this::onCancelTransferConfirmed).show();
    }

    /**
     * Runs when the user confirms the alert dialog. A running download is reset to NOT_DOWNLOAD,
     * and the host is told through refreshUpdate. cancelDownload is called for the file URL
     * whatever the status is.
     */
    void onCancelTransferConfirmed(DialogCallbacks callback) {
        UploadManager manager = new UploadManager(AtworkApplication.appContext);
        if(FileStatus.DOWNLOADING.equals(fileStatusInfo.getStatus())) {
            fileStatusInfo.setTransferListener(FileStatus.NOT_DOWNLOAD);
            refreshUpdate();
        }

        manager.cancelDownload(fileStatusInfo.getUrl());
        refreshView();
    }

    private void openFileLocally() {

        // Resolves the stored path asynchronously, then hands the resolved path to
        // openFileWithOthers. The file type decides which app is offered.
        FileCache.getInstance().resolvePath(fileStatusInfo.getPath(), false, this::openFileWithOthers);
    }


    void openFileWithOthers(String path) {

        CameraUtil.openFile(getContext(), path, fileStatusInfo.getFileType().getFileType());
    }

    private void installApk(){
        // Same resolution as openFileLocally, but the result goes to openFile, which starts APK
        // installation.
        FileCache.getInstance().resolvePath(fileStatusInfo.getPath(), false, this::openFile);
    }

    void openFile(String path) {

        CameraUtil.installApk(getContext(), path);
    }

    /**
     * Turns on user rotation and the watermark only when their config flags allow it. It then
     * hides the detail group and shows the pager.
     */
    private void showPreview(List<String> urlList) {

        if (AppConfig.ENABLE_SCREEN_ROTATION) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        if (AppConfig.getInstance().isWatermarkEnabled()) {
            ColleagueInfoUtils.showWatermark(mActivity, watermarkView, watermarkText);
        }

        previewPager.setVisibility(VISIBLE);
        fileDetailGroup.setVisibility(GONE);

        previewFileUrls = urlList;
        previewAdapter = null;
        // A new adapter is built on every successful preview request, replacing any earlier one
        // together with its URL list.
        previewAdapter = new PhotoPagerAdapter(mActivity, previewFileUrls);
        previewPager.setAdapter(previewAdapter);
    }

    /**
     * checkMediaIdValid returns true when the media id is empty, so the download only proceeds
     * when a media id is present.
     */
    private void startDownload() {
        if (!checkMediaIdValid()) {
            String fileDirPath = FilePaths.getInstance().getFilePath(mActivity);
            // The file name is joined straight onto the directory string, so a name such as "../x"
            // would resolve outside that directory.
            String filePath = fileDirPath + fileStatusInfo.getName();
            // A name that resolves outside the download directory is refused with a toast, before
            // any status changes.
            if (!isPathInsideDir(fileDirPath, filePath)) {
                ToastUtils.showToast(getResources().getString(R.string.not_allowed_download));
                return;
            }
            //请求下载
            fileStatusInfo.setProgress(0);
            fileStatusInfo.setTransferListener(FileStatus.DOWNLOADING);
            refreshView();
            BingDetailFragment.broadcastAttachRefresh();

            // Callbacks left over for this URL are cleared first, so only the new listener gets
            // progress reports for it.
            UploadManager.clearCallbacks(fileStatusInfo.getUrl());
            UploadManager.addCallback(new FileTransferListener(fileStatusInfo, updateFileDataListener));

            UploadManager manager = new UploadManager(AtworkApplication.appContext);
            // The path is stored before download is called, so that download and any later open
            // use the same location.
            fileStatusInfo.setPath(filePath);
            manager.download(fileStatusInfo.getMediaId(), fileStatusInfo.getUrl(), fileStatusInfo.getPath(), DownloadType.FILE);
        }
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments. For example, dir "/d/files"
     * with target "/d/files/../x" gives "/d/x", which does not start with "/d/files/", so it
     * returns false.
     */
    private boolean isPathInsideDir(String dirPath, String filePath) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // The separator is added so that a sibling directory such as "/d/files2/a" cannot
            // match the base "/d/files".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // Any error while resolving either path blocks the download.
            return false;
        }
    }

    /**
     * Pushes the changed model to the host listener, then asks BingDetailFragment to refresh
     * attachments. updateFileDataListener must not be null here.
     */
    private void refreshUpdate() {
        updateFileDataListener.updateFileData(fileStatusInfo);
        BingDetailFragment.broadcastAttachRefresh();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_file_transfer, this);

        mIconView = (ImageView) view.findViewById(R.id.file_transfer_file_icon);
        fileNameText = (TextView) view.findViewById(R.id.file_transfer_file_name);
        reSendButton = (Button) view.findViewById(R.id.file_transfer_re_send);
        openWithOthersButton = (Button) view.findViewById(R.id.file_transfer_open_with_others);
        downloadingLabelText = (TextView) view.findViewById(R.id.tv_label_downloading);
        downloadText = (TextView) view.findViewById(R.id.file_transfer_download_text);
        downloadProgress = (ProgressBar) view.findViewById(R.id.file_transfer_download_progress);
        downloadProgressView = view.findViewById(R.id.file_transfer_download_progress_view);
        cancelButton = (ImageView) view.findViewById(R.id.file_transfer_cancel);

        //titleBar
        TextView title = (TextView) view.findViewById(R.id.title_bar_chat_detail_name);
        title.setText(fileTitle);
        moreButton = (ImageView) view.findViewById(R.id.title_bar_main_more_btn);
        moreButton.setImageResource(R.mipmap.icon_more_dark);
        moreButton.setVisibility(GONE);

        //preview
        fileDetailGroup = view.findViewById(R.id.file_detail_group);
        buttonGroup = view.findViewById(R.id.button_group);
        previewOnlineText = (TextView) view.findViewById(R.id.preview_online);
        previewGroup = view.findViewById(R.id.file_prieview_group);
        previewSupportText = (TextView) view.findViewById(R.id.is_support_preview_online);
        previewPager = (ViewPagerFixed) view.findViewById(R.id.preview_file_pager);
        progressDialog = new LoadingController(mActivity);

        watermarkView = view.findViewById(R.id.watermark_view);

        overdueTimeText = (TextView) view.findViewById(R.id.overdue_time);

        overdueTimeHintText = (TextView) view.findViewById(R.id.overdue_time_hint);
    }

    /**
     * Stores the watermark text for later previews and draws the view right away from the new
     * data.
     */
    public void setFileStatusInfo(String watermark, FileStatusInfo data) {
        this.watermarkText = watermark;
        this.fileStatusInfo = data;
        refreshView();
    }

    /**
     * updateButtons runs first, because it may set a missing status to NOT_DOWNLOAD before the
     * other parts read the status.
     */
    public void refreshView() {
        updateButtons();
        updatePreviewState();
        mIconView.setImageResource(FileIconUtils.getIconForFileType(fileStatusInfo.getFileType()));
        // The name is shortened by StringUtils.ellipsize with these fixed limits before it is
        // displayed.
        fileNameText.setText(StringUtils.ellipsize(fileStatusInfo.getName(), 40, 10, 18, 15));
        updateProgressBar();
    }

    private void updatePreviewState() {

        // Both the hint text and the visibility of the preview link depend on whether the file
        // type converts to DisplayType.File. The preview group itself is always shown.
        previewSupportText.setText(DisplayType.File.equals(DisplayType.covertFromFileType(fileStatusInfo.getFileType())) ? AtworkApplication.getResourceString(R.string.preview_tip) : AtworkApplication.getResourceString(R.string.not_support_preview_online));
        previewOnlineText.setVisibility(DisplayType.File.equals(DisplayType.covertFromFileType(fileStatusInfo.getFileType())) ? VISIBLE : GONE);


        previewGroup.setVisibility(VISIBLE);
    }


    /**
     * The bar appears only while sending or downloading. The bytes done are size times percent
     * divided by 100. For example, size 2000 at progress 50 gives 1000.
     */
    private void updateProgressBar() {
        if (FileStatus.SENDING.equals(fileStatusInfo.getStatus())
                || FileStatus.DOWNLOADING.equals(fileStatusInfo.getStatus())) {
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setProgress(fileStatusInfo.getProgress());
            updateProgressText(fileStatusInfo.getSize() * fileStatusInfo.getProgress() / 100);
        } else {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The label depends on direction: SENDING shows the sending label, and every other status
     * reaching here shows the downloading label. The text reads "(done/total)", with both sizes
     * formatted by ChatFileUtils.
     */
    private void updateProgressText(long completeSize) {
        StringBuffer progressText = new StringBuffer();
        if (FileStatus.SENDING.equals(fileStatusInfo.getStatus())) {
            downloadingLabelText.setText(sendingLabel);
        } else {
            downloadingLabelText.setText(downloadingLabel);
        }
        progressText.append("(" + ChatFileUtils.formatFileSize(completeSize) + "/" + ChatFileUtils.formatFileSize(fileStatusInfo.getSize()) + ")");
        downloadText.setText(progressText.toString());
    }

    /**
     * Sets the visibility of the progress area, the open button, the resend/download button and
     * its text from the status. Only DOWNLOADING and SENDING touch cancelButton, so other statuses
     * leave it as it was.
     */
    private void updateButtons() {
        // A missing status is passed to setTransferListener as NOT_DOWNLOAD, and no views change
        // on this pass. Later code in refreshView reads the updated status.
        if (null == fileStatusInfo.getStatus()) {
            fileStatusInfo.setTransferListener(FileStatus.NOT_DOWNLOAD);
        } else if (fileStatusInfo.getStatus().equals(FileStatus.DOWNLOADING)) {//正在下載
            downloadProgressView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            openWithOthersButton.setVisibility(View.GONE);
            reSendButton.setVisibility(View.GONE);
        } else if (fileStatusInfo.getStatus().equals(FileStatus.NOT_DOWNLOAD)
                || fileStatusInfo.getStatus().equals(FileStatus.DOWNLOAD_FAIL)) {//未下載或者是下載失敗
            downloadProgressView.setVisibility(View.GONE);
            openWithOthersButton.setVisibility(View.GONE);
            reSendButton.setVisibility(View.VISIBLE);
            // The download button text includes the formatted file size, filled into the resource
            // format string.
            reSendButton.setText(String.format(AtworkApplication.appContext.getResources().getString(R.string.file_transfer_download_file), ChatFileUtils.formatFileSize(fileStatusInfo.getSize())));
        } else {
            // DOWNLOAD_CANCEL is handled here and matches none of the later checks, so the
            // re-download label stays.
            if (FileStatus.DOWNLOAD_CANCEL.equals(fileStatusInfo.getStatus())) {
                downloadProgressView.setVisibility(View.GONE);
                openWithOthersButton.setVisibility(View.GONE);
                reSendButton.setVisibility(View.VISIBLE);
                reSendButton.setText(reDownloadLabel);
            }

            if (fileStatusInfo.getStatus().equals(FileStatus.DOWNLOADED)) {//已經下載到本地
                // A DOWNLOADED status whose file is missing from disk falls back to the download
                // button instead of the open button.
                if(!isFileExists()) {
                    downloadProgressView.setVisibility(View.GONE);
                    openWithOthersButton.setVisibility(View.GONE);
                    reSendButton.setVisibility(View.VISIBLE);
                    reSendButton.setText(String.format(AtworkApplication.appContext.getResources().getString(R.string.file_transfer_download_file), ChatFileUtils.formatFileSize(fileStatusInfo.getSize())));
                } else {
                    downloadProgressView.setVisibility(View.GONE);
                    reSendButton.setVisibility(View.GONE);
                    showOpenButton();
                    openWithOthersButton.setText(openWithOthersLabel);
                }
            } else {
                if (FileStatus.SEND_CANCEL.equals(fileStatusInfo.getStatus())) {//已經取消
                    downloadProgressView.setVisibility(View.GONE);
                    openWithOthersButton.setVisibility(View.GONE);
                    reSendButton.setVisibility(View.VISIBLE);
                    reSendButton.setText(reSendCancelLabel);
                }

                // NOT_SENT and SEND_FAIL share the resend label, while SEND_CANCEL gets its own
                // label set just above.
                if (fileStatusInfo.getStatus().equals(FileStatus.NOT_SENT)
                        || fileStatusInfo.getStatus().equals(FileStatus.SEND_FAIL)) {//未發送或者是發送失敗
                    downloadProgressView.setVisibility(View.GONE);
                    openWithOthersButton.setVisibility(View.GONE);
                    reSendButton.setVisibility(View.VISIBLE);
                    reSendButton.setText(reSendLabel);

                } else if (fileStatusInfo.getStatus().equals(FileStatus.SENDING)) {//正在上傳
                    downloadProgressView.setVisibility(View.VISIBLE);
                    openWithOthersButton.setVisibility(View.GONE);
                    reSendButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                } else if (fileStatusInfo.getStatus().equals(FileStatus.SENDED)) {
                    if (!isFileExists()) {
                        downloadProgressView.setVisibility(View.GONE);
                        openWithOthersButton.setVisibility(View.GONE);
                        reSendButton.setVisibility(View.VISIBLE);
                        reSendButton.setText(String.format(AtworkApplication.appContext.getResources().getString(R.string.file_transfer_download_file), ChatFileUtils.formatFileSize(fileStatusInfo.getSize())));
                    } else {
                        downloadProgressView.setVisibility(View.GONE);
                        showOpenButton();
                        reSendButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void showOpenButton() {
        // The open button appears only when the HIDE_OPEN_WITH_OTHERS config flag is off. When the
        // flag is on, the button keeps the GONE state set by other branches.
        if(!AppConfig.HIDE_OPEN_WITH_OTHERS){
            openWithOthersButton.setVisibility(View.VISIBLE);
        }
    }

    private boolean isFileExists() {
        // An empty or null path counts as missing, without touching the file system.
        return TextUtils.isEmpty(fileStatusInfo.getPath()) ? false : new File(fileStatusInfo.getPath()).exists();
    }

    /**
     * Shows the not-allowed toast when the media id is empty. The return value is true in that
     * case, which startDownload reads as a reason to stop.
     */
    private boolean checkMediaIdValid() {
        boolean isNotVaild = true;
        if (StringUtils.isEmpty(fileStatusInfo.getMediaId())) {
            ToastUtils.showToast(getResources().getString(R.string.not_allowed_download));
        } else {
            isNotVaild = false;
        }
        return isNotVaild;
    }

    public void setUpdateFileDataListener(UpdateFileDataListener updateFileDataListener) {
        this.updateFileDataListener = updateFileDataListener;
    }

}
