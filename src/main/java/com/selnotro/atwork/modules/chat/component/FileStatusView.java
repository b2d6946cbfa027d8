/*
 * Shows one file chat message in a vertical layout: its icon, name, transfer progress, action
 * buttons, expiry notes and an online preview pager. setChatMessage binds the message and attaches
 * a SendListener or DownloadListener to UploadManager under the key from getKeyDeliveryId.
 * refreshView then redraws every part from chatMessage.fileStatus and isTmpDownloading. Clicks
 * reach the package-private on...Click methods through small listener factories. Those methods,
 * like the transfer callbacks, change the shared chatMessage in place, save it with
 * saveChatMessage and announce the change with notifyChatChanged. setChatMessage must run before
 * any click or refresh, because nearly every method reads chatMessage.
 */
package com.selnotro.atwork.modules.chat.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevan.db.service.repository.MediaIndexer;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.dropbox.DropboxApi;
import com.selnotro.atwork.api.sdk.net.model.DownloadType;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.component.viewPager.ViewPagerFixed;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.helper.ChatPushService;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.file.DirectoryListing;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.orgsettings.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.encryption.FileCache;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.selnotro.atwork.modules.chat.search.ChatSearchManager;
import com.selnotro.atwork.modules.chat.messaging.ChatHelper;
import com.selnotro.atwork.modules.chat.messaging.ChatMessageHelper;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.dropbox.adapter.PhotoPagerAdapter;
import com.selnotro.atwork.modules.file.util.FileIconUtils;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.helper.VoipCallManager;
import com.selnotro.atwork.utils.CameraUtil;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.atwork.utils.watermark.ColleagueInfoUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one file message at a time. It needs an Activity rather than a plain Context because the
 * save-to-dropbox flow, the preview pager, the loading dialog and the orientation change all use
 * mActivity.
 */
public class FileStatusView extends LinearLayout {

    /**
     * These labels are read once, when the class loads, so AtworkApplication.appContext must be set before
     * first use.
     */
    private static String reDownloadText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_download_file);
    private static String openWithOthersText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_open_with_others);
    private static String reSendText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_file);
    private static String reSendCancelText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_cancel_file);
    private static String fileTitle = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_file_title);
    private static String downloadingStatusText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_downloading);
    private static String sendingStatusText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_sending);

    /**
     * Used to look up the discussion for the save-to-dropbox check and to draw the preview
     * watermark.
     */
    private String discussionId;
    /**
     * Changed in place by clicks and by both transfer listeners. Its fileStatus decides which
     * buttons updateButtons shows.
     */
    private FileChatMessage chatMessage;
    /**
     * Non-null when the file is one part of a multipart message. This changes the transfer key in
     * getKeyDeliveryId and makes saveChatMessage update the part inside the parent instead of
     * saving the file message alone.
     */
    private MultipartChatMessage parentMessage;
    private ImageView mIconView;
    private TextView fileNameView;
    private Button reSendButton;
    private Button openWithOthersButton;
    private TextView downloadTextView;
    private TextView downloadingLabelView;
    private ProgressBar progressBar;
    private View downloadProgressView;
    private ImageView cancelView;
    private View fileDetailGroup;
    private View previewGroup;
    private TextView overdueTimeView;
    private TextView overdueTimeHintView;

    private TextView supportPreviewText;
    private TextView previewOnlineView;
    private ViewPagerFixed previewPager;
    private View watermarkView;
    private LoadingController loadingDialog;

    private View buttonGroup;

    private List<String> previewPaths;

    private PhotoPagerAdapter previewAdapter;

    private ImageView moreButton;
    private Activity mActivity;

    /**
     * True when UploadManager already had a download running for chatMessage.deliveryId at bind
     * time. It is treated like DOWNLOADING for progress and buttons. On success, the file at
     * tmpDownloadPath is moved over filePath.
     */
    private boolean isTmpDownloading;


    /**
     * initViews must run before initListeners, because the listeners are attached to views that
     * initViews inflates and looks up.
     */
    public FileStatusView(Activity context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        this.mActivity  = context;
        initViews();
        initListeners();
    }

    /**
     * The labels are static, so reloading them affects every instance. The new text appears the
     * next time updateButtons or updateProgressText sets it. The title bar text is set only once,
     * in initViews.
     */
    public void onResume() {
        reDownloadText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_download_file);
        openWithOthersText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_open_with_others);
        reSendText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_file);
        reSendCancelText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_re_send_cancel_file);
        fileTitle = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_file_title);
        downloadingStatusText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_downloading);
        sendingStatusText = AtworkApplication.appContext.getResources().getString(R.string.file_transfer_status_sending);
    }

    /**
     * Turns the local file at filePath into a FileItem and copies the sender, receiver and media
     * id onto it before indexing it. isDownload is set to 1 only when downloaded is true: true
     * after a finished download, false after a finished upload. If the conversion returns null,
     * nothing is saved.
     */
    private void saveFileRecord(FileChatMessage chatMessage, boolean downloaded) {
        DirectoryListing.FileEntry importFileEntry = new DirectoryListing.FileEntry(chatMessage.filePath);
        FileItem fileItem = importFileEntry.toFileItem(importFileEntry);

        if (fileItem != null) {
            fileItem.from = chatMessage.from;
            fileItem.to = chatMessage.to;
            fileItem.mediaId = chatMessage.mediaId;

            if (downloaded) {
                fileItem.isDownload = 1;
            }

            MediaIndexer.getInstance().saveFileItem(fileItem);
        }
    }

    /**
     * Does anything only while the message is SENDING. It binds the transfer key to the
     * STATUS_VIEW_FILE upload type first, then registers a new SendListener that reads this view's
     * current chatMessage.
     */
    private void bindSendListener() {
        if (FileStatus.SENDING.equals(chatMessage.fileStatus)) {
            UploadManager.bindUploadType(getKeyDeliveryId(), UploadManager.UploadType.STATUS_VIEW_FILE);
            UploadManager.addCallback(new SendListener());
        }
    }

    /**
     * Clears every callback stored under the transfer key before adding the new DownloadListener,
     * so earlier callbacks for that key are dropped. It runs for a real DOWNLOADING status and
     * also for a temporary download found by setChatMessage.
     */
    private void bindDownloadListener() {
        if (FileStatus.DOWNLOADING.equals(chatMessage.fileStatus) || isTmpDownloading) {
            UploadManager.clearCallbacks(getKeyDeliveryId());
            UploadManager.addCallback(new DownloadListener());
        }
    }

    /**
     * Each factory wraps this view and sends the click back to the matching package-private method
     * below.
     */
    private void initListeners() {
        moreButton.setOnClickListener(FileStatusClickListener.create(this));


        reSendButton.setOnClickListener(FileStatusActionClickListener.create(this));

        openWithOthersButton.setOnClickListener(FileStatusOpenClickListener.create(this));

        cancelView.setOnClickListener(FileStatusCancelClickListener.create(this));

        previewOnlineView.setOnClickListener(FileStatusPreviewOnlineClickListener.create(this));
    }

    /**
     * The forward item is added with index 0. The save-to-dropbox item, index 1, appears only when
     * AppConfig.SHOW_FORWARD_ENTRY is set and addSaveToDropboxItem's discussion check passes.
     */
    void onMoreClick(View v) {
        PopUpView popupView = new PopUpView(getContext());
        popupView.addItemFromResource(R.mipmap.icon_share, R.string.forwarding_item, 0);

        if (AppConfig.SHOW_FORWARD_ENTRY) {
            addSaveToDropboxItem(popupView);
        }
        popupView.setPopItemOnClickListener(FileStatusPopCallback.create(this, popupView));

        popupView.toggle(moreButton);
    }

    /**
     * The forward item is matched by its label text, while the dropbox item is matched by its
     * index, so both ways of matching must stay in line with onMoreClick. The popup is dismissed
     * whichever item was picked.
     */
    void onPopItemSelected(PopUpView popView, String item, int index) {

        if (item.equals(getResources().getString(R.string.forwarding_item))) {
            // Forwarding sends a one-element list holding only this file message, serialized under
            // DATA_SEND_MESSAGES.
            List list = new ArrayList<>();
            list.add(chatMessage);
            Intent multi = UserSelectActivity.createSendMessagesIntent(getContext(), UserSelectActivity.SendMode.FORWARDS_ITEM_BY_ITEM, true);
            multi.putExtra("DATA_SEND_MESSAGES", (Serializable) list);
            getContext().startActivity(multi);
        }

        // index 1 is the "save to dropbox" item
        if (index == 1) {
            Dropbox dropbox = Dropbox.convertFromMessage(mActivity, chatMessage);
            Intent intent = SaveToDropboxActivity.newIntent(mActivity, dropbox, true);
            mActivity.startActivityForResult(intent, 273);
        }

        popView.dismiss();
    }

    /**
     * One button serves as both resend and download, chosen by status. Cancelled, failed or unsent
     * uploads restart the upload. Download states, and SENDED (the sender's copy with no local
     * file), start a download. For any other status, such as SENDING, DOWNLOADING or DOWNLOADED,
     * the click does nothing.
     */
    void onActionClick(View v) {
        FileStatus status = chatMessage.fileStatus;
        if (FileStatus.SEND_CANCEL.equals(status) || FileStatus.SEND_FAIL.equals(status) || FileStatus.NOT_SENT.equals(status)) {
            startSending();
            refreshView();
            // After restarting, the message is broadcast locally under the action
            // add_sending_listener, carrying the file message as an extra.
            Intent sendingIntent = new Intent("add_sending_listener");
            sendingIntent.putExtra("bundle_file_message", chatMessage);
            LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(sendingIntent);
        } else if (FileStatus.DOWNLOAD_CANCEL.equals(status) || FileStatus.DOWNLOAD_FAIL.equals(status) || FileStatus.NOT_DOWNLOAD.equals(status) || FileStatus.SENDED.equals(status)) {
            startDownloading();
            refreshView();
        }
    }

    /**
     * An empty path does nothing. The .apk check ignores case, so "Setup.APK" also goes to
     * installApk. Audio and video files are blocked with a toast while a VoIP meeting is running,
     * and every other file is opened normally.
     */
    void onOpenClick(View v) {
        if (!StringUtils.isEmpty(chatMessage.filePath)) {
            if (chatMessage.filePath.toLowerCase().endsWith(".apk")) {
                installApk();
            } else if (VoipCallManager.getInstance().isInMeeting() && (FileItem.FileType.File_Audio == chatMessage.fileType || FileItem.FileType.File_Video == chatMessage.fileType)) {
                ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            } else {
                openFile();
            }
        }
    }

    /**
     * Only shows the confirmation dialog. The transfer is cancelled in onCancelConfirm, and only
     * when the positive button is pressed.
     */
    void onCancelClick(View v) {
        new CommonAlertDialog(getContext(), CommonAlertDialog.Style.SIMPLE).
                setContentRes(R.string.cancel_file_transfer)
                .setPositiveListener(dialog -> onCancelConfirm(dialog))
                .show();
    }

    /**
     * For a received file, or a message with no send type, the status goes back to NOT_DOWNLOAD
     * only when a real download is running; a temporary download keeps its status. For the sender,
     * a message already marked Sended goes back to SENDED, so it can still be downloaded or
     * opened. Otherwise it becomes SEND_CANCEL with chatStatus Not_Send. In every branch the
     * transfer under the key is cancelled and the view redrawn.
     */
    void onCancelConfirm(DialogCallbacks dialog) {
        UploadManager uploadManager = new UploadManager(AtworkApplication.appContext);
        if (ChatSendType.RECEIVER.equals(chatMessage.chatSendType) || chatMessage.chatSendType == null) {
            if (!isTmpDownloading && FileStatus.DOWNLOADING.equals(chatMessage.fileStatus)) {
                chatMessage.fileStatus = FileStatus.NOT_DOWNLOAD;
                refreshStatus();
            }
        } else if (ChatSendType.SENDER.equals(chatMessage.chatSendType) && !isTmpDownloading) {
            if (MessageStatus.Sended.equals(chatMessage.chatStatus)) {
                chatMessage.fileStatus = FileStatus.SENDED;
            } else {
                chatMessage.fileStatus = FileStatus.SEND_CANCEL;
                chatMessage.chatStatus = MessageStatus.Not_Send;
            }
            refreshStatus();
        }

        uploadManager.cancelDownload(getKeyDeliveryId());
        refreshView();
    }

    /**
     * The loading dialog is dismissed in both callbacks. On success with an empty path list,
     * nothing else happens. Error code 202401 gets the transform-failure toast, and any other code
     * gets the network-error toast.
     */
    void onPreviewOnlineClick(View v) {
        loadingDialog.show();
        ChatPushService.getInstance().requestPreview(mActivity, chatMessage.mediaId, chatMessage.fileType.getString(), new DropboxApi.PreviewCallback() {
            @Override
            public void onSuccess(List<String> previewPaths) {
                loadingDialog.dismiss();
                if (!CollectionUtils.isEmpty(previewPaths)) {
                    showPreview(previewPaths);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loadingDialog.dismiss();

                if (errorCode == 202401) {
                    ToastUtils.showToast(R.string.file_transform_fail);
                } else {
                    ToastUtils.showToast(R.string.dropbox_network_error);
                }

            }
        });
    }

    /**
     * When the discussion is found, the item is added only for an owner or admin, or when the
     * domain enables dropbox. When no discussion matches discussionId, the item is always added.
     */
    private void addSaveToDropboxItem(PopUpView popupView) {
        Discussion discussion = DiscussionManager.getInstance().getDiscussion(mActivity, discussionId);
        if (null != discussion) {
            if (discussion.isOwnerOrAdmin() || DomainSettingsManager.getInstance().isDropboxEnabled()) {
                popupView.addItemFromResource(R.mipmap.icon_save_dropbox, R.string.save_to_dropbox, 1);
            }
        } else {
            popupView.addItemFromResource(R.mipmap.icon_save_dropbox, R.string.save_to_dropbox, 1);
        }
    }

    /**
     * Swaps the file details for the pager and builds a new adapter over the returned paths on
     * each call. Under forced landscape, the activity is first switched to user orientation. The
     * watermark is drawn only when the domain setting enables it.
     */
    private void showPreview(List<String> previewPaths) {
        if (AppConfig.FORCE_LANDSCAPE) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        if (DomainSettingsManager.getInstance().isWatermarkEnabled()) {
            ColleagueInfoUtils.showWatermark(mActivity, watermarkView, discussionId);
        }
        previewPager.setVisibility(VISIBLE);
        fileDetailGroup.setVisibility(GONE);
        this.previewPaths = previewPaths;
        previewAdapter = null;
        previewAdapter = new PhotoPagerAdapter(mActivity, this.previewPaths);
        previewPager.setAdapter(previewAdapter);

    }

    /**
     * FileCache resolves the stored path and passes the result to onPathReceived, which opens it
     * with the message's file type.
     */
    private void openFile() {
        FileCache.getInstance().resolvePath(chatMessage.filePath, false, FileStatusTextCallback.create(this));
    }

    void onPathReceived(String filepath) {
        CameraUtil.openFile(getContext(), filepath, chatMessage.fileType.getFileType());
    }


    private void installApk() {
        FileCache.getInstance().resolvePath(chatMessage.filePath, false, FileStatusInstallApkCallback.create(this));
    }

    /**
     * Passes a null file type, so the APK opens without the type hint that ordinary files get.
     */
    void onApkPathResolved(String filepath) {
        CameraUtil.openFile(getContext(), filepath, null);
    }

    /**
     * Saves first, then notifies, so whatever refreshes on the notice sees the new status.
     */
    private void refreshStatus() {
        saveChatMessage();
        notifyChatChanged();
    }

    /**
     * Bing messages trigger a light reply refresh; all other messages refresh the chat message
     * list.
     */
    private void notifyChatChanged() {
        if(chatMessage != null && chatMessage.isBingMessage()) {
            BingBroadcastSender.sendRefreshReplyLightly();
        } else {
            ChatHelper.refreshMessageList();
        }
    }

    /**
     * A standalone message is saved whole, through the bing search store or the chat message
     * service. A part of a multipart message only has its file status updated inside the parent.
     */
    private void saveChatMessage() {
        if (parentMessage == null) {
            if(chatMessage.isBingMessage()) {
                ChatSearchManager.getInstance().saveMessage(AtworkApplication.appContext, chatMessage);
            } else {
                ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, chatMessage);
            }
        } else {
            ChatMessageHelper.updateFileStatus(AtworkApplication.appContext, parentMessage, chatMessage);
        }
    }

    /**
     * The upload starts before the status changes. bindSendListener runs last because it registers
     * only when fileStatus is already SENDING.
     */
    private void startSending() {
        chatMessage.progress = 0;
        new UploadManager(AtworkApplication.appContext).uploadFile(getContext(), UploadManager.CHAT, getKeyDeliveryId(), chatMessage.filePath, true, UploadCompletionCallback.create());
        chatMessage.fileStatus = FileStatus.SENDING;
        chatMessage.chatStatus = MessageStatus.Sending;
        refreshStatus();
        bindSendListener();
    }

    /**
     * A message with no media id stops here with a toast and keeps its status. DOWNLOADING is set
     * before bindDownloadListener, which checks for it. filePath is rewritten to the download
     * directory before the download starts, so the download writes to that path.
     */
    private void startDownloading() {
        if (validateMediaId()) {
            return;
        }
        chatMessage.progress = 0;
        chatMessage.fileStatus = FileStatus.DOWNLOADING;
        refreshView();
        refreshStatus();
        bindDownloadListener();
        UploadManager uploadManager = new UploadManager(AtworkApplication.appContext);
        chatMessage.filePath = getDownloadFilePath();
        uploadManager.download(chatMessage.mediaId, getKeyDeliveryId(), chatMessage.filePath, DownloadType.FILE);

    }

    /**
     * @return the local path in the download directory for the message's file, using only the last name component
     */
    private String getDownloadFilePath() {
        // Backslashes become slashes before File.getName, so a name like "docs\report.pdf" reduces
        // to "report.pdf". That name is then appended to the directory from FilePaths.
        String fileName = chatMessage.name;
        if (fileName != null) {
            fileName = new File(fileName.replace('\\', '/')).getName();
        }
        return FilePaths.getInstance().getFilePath(mActivity) + fileName;
    }

    /**
     * @return true if the message has no media id and cannot be downloaded
     */
    private boolean validateMediaId() {
        if (chatMessage.mediaId == null) {
            ToastUtils.showToast(getResources().getString(R.string.not_allowed_download));
            return true;
        }

        return false;
    }

    /**
     * Inflates the layout directly into this view. The title comes from the static fileTitle read
     * at class load, and the more button gets the dark icon.
     */
    private void initViews() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.fragment_file_transfer, this);
        mIconView = (ImageView) v.findViewById(R.id.file_transfer_file_icon);
        fileNameView = (TextView) v.findViewById(R.id.file_transfer_file_name);
        reSendButton = (Button) v.findViewById(R.id.file_transfer_re_send);
        openWithOthersButton = (Button) v.findViewById(R.id.file_transfer_open_with_others);
        downloadingLabelView = (TextView) v.findViewById(R.id.tv_label_downloading);
        downloadTextView = (TextView) v.findViewById(R.id.file_transfer_download_text);
        progressBar = (ProgressBar) v.findViewById(R.id.file_transfer_download_progress);
        downloadProgressView = v.findViewById(R.id.file_transfer_download_progress_view);
        cancelView = (ImageView) v.findViewById(R.id.file_transfer_cancel);

        TextView titleView = (TextView) v.findViewById(R.id.title_bar_chat_detail_name);
        titleView.setText(fileTitle);

        moreButton = (ImageView) v.findViewById(R.id.title_bar_main_more_btn);
        moreButton.setImageResource(R.mipmap.icon_more_dark);

        fileDetailGroup = v.findViewById(R.id.file_detail_group);

        buttonGroup = v.findViewById(R.id.button_group);

        previewOnlineView = (TextView) v.findViewById(R.id.preview_online);
        previewGroup = v.findViewById(R.id.file_prieview_group);
        supportPreviewText = (TextView) v.findViewById(R.id.is_support_preview_online);
        previewPager = (ViewPagerFixed) v.findViewById(R.id.preview_file_pager);

        loadingDialog = new LoadingController(mActivity);
        watermarkView = v.findViewById(R.id.watermark_view);

        overdueTimeView = (TextView) v.findViewById(R.id.overdue_time);
        overdueTimeHintView = (TextView) v.findViewById(R.id.overdue_time_hint);

    }

    /**
     * Read-only mode, from isFileReadMode, hides both the button group and the more button,
     * whatever the expiry says.
     */
    private void updateExpireViews() {
        boolean expired = chatMessage.expiredTime > 0 && DomainSettingsManager.getInstance().isFileExpireEnabled();
        // overDue needs a positive expiry on a past day. It ignores isExpiryEnabled, so it
        // can hide the preview group even when expired is false.
        boolean overDue = chatMessage.expiredTime > 0 && DateUtils.isDifferentDay(DateUtils.getCurrentTimeWithOffset(), chatMessage.expiredTime);
        boolean fileExist = (!TextUtils.isEmpty(chatMessage.filePath) && new File(chatMessage.filePath).exists());
        boolean disableSave = DomainSettingsManager.getInstance().isFileReadMode();

        // Example: a file that is expired and overdue, with no local copy, shows the expiry date
        // and the overdue hint, and hides the preview group, the buttons and the more button. If
        // the file is on disk, the buttons stay visible and the date is hidden.
        overdueTimeView.setVisibility(expired && !fileExist ? View.VISIBLE : View.GONE);
        overdueTimeView.setText(AtworkApplication.getResourceString(R.string.file_expires, DateUtils.formatTime(chatMessage.expiredTime, DateUtils.getShortDatePattern(AtworkApplication.appContext))));
        // Only file types that map to DisplayType.File get the preview tip and the preview-online
        // link; every other type gets the not-supported text and no link.
        supportPreviewText.setText(Dropbox.DisplayType.File.equals(Dropbox.DisplayType.covertFromFileType(chatMessage.fileType)) ? AtworkApplication.getResourceString(R.string.preview_tip) : AtworkApplication.getResourceString(R.string.not_support_preview_online));
        previewOnlineView.setVisibility(Dropbox.DisplayType.File.equals(Dropbox.DisplayType.covertFromFileType(chatMessage.fileType)) ? View.VISIBLE : View.GONE);
        previewGroup.setVisibility(!overDue ? View.VISIBLE : View.GONE);
        overdueTimeHintView.setVisibility(expired && overDue ? View.VISIBLE : View.GONE);
        buttonGroup.setVisibility(!disableSave && (!expired || fileExist || !overDue) ? View.VISIBLE : View.GONE);
        moreButton.setVisibility(disableSave || (expired && overDue) ? View.GONE : View.VISIBLE);
    }

    /**
     * updateButtons runs first, because it may set a null status to NOT_DOWNLOAD before the later
     * steps read it. The file name is shortened by StringUtils.ellipsize before display.
     */
    private void refreshView() {
        updateButtons();
        updateExpireViews();
        mIconView.setImageResource(FileIconUtils.getMessageIcon(chatMessage));
        fileNameView.setText(StringUtils.ellipsize(chatMessage.name, 40, 10, 18, 15));

        updateProgress();
    }

    /**
     * Bytes done are worked out from the percentage. For example, a size of 2,000,000 at progress
     * 25 gives 500,000, shown as done out of total. The text is updated only while the bar is
     * visible.
     */
    void updateProgress() {
        if (FileStatus.SENDING.equals(chatMessage.fileStatus) || FileStatus.DOWNLOADING.equals(chatMessage.fileStatus) || isTmpDownloading) {
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(chatMessage.progress);
            updateProgressText(chatMessage.size * chatMessage.progress / 100);

        } else {
            progressBar.setVisibility(GONE);
        }
    }


    /**
     * A temporary download is not SENDING, so it gets the downloading label.
     */
    private void updateProgressText(long download) {
        StringBuffer text = new StringBuffer();
        if (FileStatus.SENDING.equals(chatMessage.fileStatus)) {
            downloadingLabelView.setText(sendingStatusText);
        } else {
            downloadingLabelView.setText(downloadingStatusText);
        }

        text.append("(" + ChatFileUtils.formatFileSize(download) + "/" + ChatFileUtils.formatFileSize(chatMessage.size) + ")");
        downloadTextView.setText(text.toString());
    }

    /**
     * Checks run in order, and a temporary download takes precedence over every status except
     * null. A null status is only set to NOT_DOWNLOAD here, with no visibility changes on this
     * pass. SENDED and DOWNLOADED both depend on whether the file is on disk: if it exists,
     * open-with-others is shown; if not, a download button labelled with the file size is shown.
     */
    private void updateButtons() {
        if (chatMessage.fileStatus == null) {
            chatMessage.fileStatus = FileStatus.NOT_DOWNLOAD;
        } else if (chatMessage.fileStatus.equals(FileStatus.DOWNLOADING) || isTmpDownloading) {
            downloadProgressView.setVisibility(VISIBLE);
            openWithOthersButton.setVisibility(GONE);
            reSendButton.setVisibility(GONE);
        } else if (chatMessage.fileStatus.equals(FileStatus.NOT_DOWNLOAD) || chatMessage.fileStatus.equals(FileStatus.DOWNLOAD_FAIL)
                || (chatMessage.fileStatus.equals(FileStatus.SENDED) && !isFileExists())) {
            downloadProgressView.setVisibility(GONE);
            openWithOthersButton.setVisibility(GONE);
            reSendButton.setVisibility(VISIBLE);
            reSendButton.setText(String.format(AtworkApplication.appContext.getResources().getString(R.string.file_transfer_download_file), ChatFileUtils.formatFileSize(chatMessage.size)));
        } else if (FileStatus.DOWNLOAD_CANCEL.equals(chatMessage.fileStatus) || chatMessage.fileStatus.equals(FileStatus.DOWNLOADED)) {
            if (FileStatus.DOWNLOAD_CANCEL.equals(chatMessage.fileStatus)) {
                downloadProgressView.setVisibility(GONE);
                openWithOthersButton.setVisibility(GONE);
                reSendButton.setVisibility(VISIBLE);
                reSendButton.setText(reDownloadText);
            }

            if (chatMessage.fileStatus.equals(FileStatus.DOWNLOADED)) {
                if (!isFileExists()) {
                    downloadProgressView.setVisibility(GONE);
                    openWithOthersButton.setVisibility(GONE);
                    reSendButton.setVisibility(VISIBLE);
                    reSendButton.setText(String.format(AtworkApplication.appContext.getResources().getString(R.string.file_transfer_download_file), ChatFileUtils.formatFileSize(chatMessage.size)));
                } else {
                    downloadProgressView.setVisibility(GONE);
                    showOpenWithOthers();
                    reSendButton.setVisibility(GONE);
                    openWithOthersButton.setText(openWithOthersText);
                }
            }
        } else if (chatMessage.fileStatus.equals(FileStatus.SENDED) && isFileExists()) {
            downloadProgressView.setVisibility(GONE);
            showOpenWithOthers();
            reSendButton.setVisibility(GONE);
        } else if (FileStatus.SEND_CANCEL.equals(chatMessage.fileStatus) || chatMessage.fileStatus.equals(FileStatus.NOT_SENT) || chatMessage.fileStatus.equals(FileStatus.SEND_FAIL)) {

            if (FileStatus.SEND_CANCEL.equals(chatMessage.fileStatus)) {
                downloadProgressView.setVisibility(GONE);
                openWithOthersButton.setVisibility(GONE);
                reSendButton.setVisibility(VISIBLE);
                reSendButton.setText(reSendCancelText);
            }

            if (chatMessage.fileStatus.equals(FileStatus.NOT_SENT) || chatMessage.fileStatus.equals(FileStatus.SEND_FAIL)) {
                downloadProgressView.setVisibility(GONE);
                openWithOthersButton.setVisibility(GONE);
                reSendButton.setVisibility(VISIBLE);
                reSendButton.setText(reSendText);
            }

        } else if (chatMessage.fileStatus.equals(FileStatus.SENDING)) {
            downloadProgressView.setVisibility(VISIBLE);
            openWithOthersButton.setVisibility(GONE);
            reSendButton.setVisibility(GONE);
        }

    }

    /**
     * When AppConfig.HIDE_OPEN_WITH_OTHERS is set, the button keeps whatever visibility it already
     * had; this method never hides it.
     */
    private void showOpenWithOthers() {
        if (!AppConfig.HIDE_OPEN_WITH_OTHERS) {
            openWithOthersButton.setVisibility(VISIBLE);
        }
    }


    /**
     * Uses the same test as fileExist in updateExpireViews: a non-empty path that exists on disk.
     */
    private boolean isFileExists() {
        return TextUtils.isEmpty(chatMessage.filePath) ? false : new File(chatMessage.filePath).exists();
    }

    /**
     * The entry point. isTmpDownloading is looked up with the message's own deliveryId, not the
     * composite key. Listeners are bound before drawing, so progress that arrives afterwards
     * reaches this view.
     */
    public void setChatMessage(String discussionId, FileChatMessage chatMessage, MultipartChatMessage parentMessage) {
        this.discussionId = discussionId;
        this.chatMessage = chatMessage;
        this.parentMessage = parentMessage;
        this.isTmpDownloading = UploadManager.isDownloading(chatMessage.deliveryId);

        bindSendListener();
        bindDownloadListener();

        refreshView();
        updateExpireViews();
    }

    /**
     * Transfer key: the file message's delivery id, prefixed with the parent message's id when nested.
     */
    private String getKeyDeliveryId() {
        // For example, parent "p1" with child "c7" gives "p1_c7". The same key is used for
        // uploads, downloads, cancels and receipt updates.
        return parentMessage != null ? parentMessage.deliveryId + "_" + chatMessage.deliveryId : chatMessage.deliveryId;
    }

    /**
     * An inner class, so every callback reads and writes the enclosing view's current chatMessage.
     */
    public class SendListener implements UploadManager.UploadCallback {

        @Override
        public String getMsgId() {
            return getKeyDeliveryId();
        }

        @Override
        public UploadManager.UploadType getUploadType() {
            return UploadManager.UploadType.STATUS_VIEW_FILE;
        }

        /**
         * Stores the media id returned by the server, which the download, forward and preview
         * paths rely on. Only fileStatus changes here; chatStatus is left unchanged.
         */
        @Override
        public void onUploadSuccess(String mediaId) {
            chatMessage.mediaId = mediaId;
            chatMessage.fileStatus = FileStatus.SENDED;
            refreshView();
            saveFileRecord(chatMessage, false);
            refreshStatus();
        }

        /**
         * A message already marked Sended keeps both its statuses. For any other message, an error
         * becomes SEND_FAIL and a cancel becomes SEND_CANCEL, with chatStatus Not_Send. On a
         * non-cancel error, the upload is also cancelled in UploadManager. Redrawing, the receipt
         * update and saving happen only when shouldCallBack is true.
         */
        @Override
        public void onUploadFinished(int errorCode, String errorMsg, boolean shouldCallBack) {
            // -99 means the transfer was cancelled by the user
            if(errorCode != -99){
                ToastUtils.showToast(getResources().getString(R.string.upload_file_error));
                if (!MessageStatus.Sended.equals(chatMessage.chatStatus)) {
                    chatMessage.fileStatus = FileStatus.SEND_FAIL;
                }
                UploadManager.cancelUpload(getMsgId());
            } else{
                if (!MessageStatus.Sended.equals(chatMessage.chatStatus)) {
                    chatMessage.fileStatus = FileStatus.SEND_CANCEL;
                }
            }

            if (!MessageStatus.Sended.equals(chatMessage.chatStatus)) {
                chatMessage.chatStatus = MessageStatus.Not_Send;
            }

            if (shouldCallBack) {
                refreshView();
                ChatDataStore.getInstance().updateReceiptStatus(getKeyDeliveryId());
                refreshStatus();
            }
        }

        @Override
        public void onUploadProgress(double progress) {
            // The fractional progress is cut off, so 37.9 becomes 37.
            chatMessage.progress = (int) progress;
            refreshView();
        }
    }

    public class DownloadListener implements UploadManager.DownloadCallback {

        @Override
        public String getMsgId() {
            return getKeyDeliveryId();
        }

        /**
         * For a temporary download, the finished file replaces the old one and the status is not
         * touched. For a regular download, the status becomes DOWNLOADED with chatStatus Sended
         * and is saved. In both cases this listener removes itself, the file record is indexed as
         * downloaded, and the message is saved and announced again through refreshStatus.
         */
        @Override
        public void onSuccess() {
            if(isTmpDownloading) {
                // replace the existing file with the freshly downloaded temporary one
                isTmpDownloading = false;
                File file = new File(chatMessage.filePath);
                File tmpFile = new File(chatMessage.tmpDownloadPath);
                file.delete();
                tmpFile.renameTo(file);
            }

            if (FileStatus.DOWNLOADING.equals(chatMessage.fileStatus)) {
                // Recomputed with the same rule startDownloading used, so the stored path points
                // at the written file.
                chatMessage.filePath = getDownloadFilePath();
                chatMessage.fileStatus = FileStatus.DOWNLOADED;
                chatMessage.chatStatus = MessageStatus.Sended;
                saveChatMessage();
            }
            UploadManager.removeCallback(this);
            saveFileRecord(chatMessage, true);
            refreshView();
            refreshStatus();
        }

        @Override
        public void onFailure(int errorCode, String errorMsg, boolean shouldCallBack) {
            // -99 means the transfer was cancelled by the user
            if(errorCode != -99){
                ToastUtils.showToast(getResources().getString(R.string.download_file_fail));
            }
            if(isTmpDownloading) {
                isTmpDownloading = false;
            } else {
                // Status is rewritten while downloading or while chatStatus is Sending. A cancel,
                // code -99, returns to NOT_DOWNLOAD; any other error becomes DOWNLOAD_FAIL.
                boolean wasDownloading = FileStatus.DOWNLOADING.equals(chatMessage.fileStatus);
                if (wasDownloading || MessageStatus.Sending.equals(chatMessage.chatStatus)) {
                    if(errorCode == -99){
                        chatMessage.fileStatus = FileStatus.NOT_DOWNLOAD;
                    } else{
                        chatMessage.fileStatus = FileStatus.DOWNLOAD_FAIL;
                    }
                    if (MessageStatus.Sending.equals(chatMessage.chatStatus)) {
                        chatMessage.chatStatus = MessageStatus.Not_Send;
                    }
                }
                // The message is saved only if its status was DOWNLOADING before the branch
                // above.
                if (wasDownloading) {
                    saveChatMessage();
                }
            }

            UploadManager.removeCallback(this);
            if (shouldCallBack) {
                refreshView();
            }
        }

        /**
         * Unlike upload progress, each download progress step also notifies the chat list, as well
         * as redrawing this view.
         */
        @Override
        public void onProgress(double progress) {
            chatMessage.progress = (int) progress;
            notifyChatChanged();
            refreshView();
        }
    }
}
