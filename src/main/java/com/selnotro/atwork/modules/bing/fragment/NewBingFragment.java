/*
 * A screen for composing a bing: the user picks recipients, writes text or records a voice clip,
 * and may add up to five attachments and five hyperlinks before sending them together through
 * BingManager. Pickers and the camera return through onActivityResult under request codes 1 to 6,
 * and the handlers append to the shared bingItems list, which the media adapter renders. Local
 * files upload under a random message id, and their callback updates the attachment in place. That
 * callback, like hyperlinks added from elsewhere, reaches the screen as local broadcasts, which
 * the receiver registered in onCreate turns into list refreshes. Sending first rejects pending
 * uploads, then empty content, then an empty recipient list.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.RequestCallback;
import com.selnotro.atwork.api.sdk.bing2.BingBody;
import com.selnotro.atwork.api.sdk.bing2.BingMessage;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.cordova.plugin.model.ChooseFilesRequest;
import com.selnotro.atwork.cordova.plugin.model.ChooseImagesRequest;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.model.ChatTargetType;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.model.file.ImageFile;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.ShowListItemUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.encryption.FileCache;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.bing.activity.BingListActivity;
import com.selnotro.atwork.modules.bing.adapter.BingNewMediaAttachAdapter;
import com.selnotro.atwork.modules.bing.component.BingNewVoiceRecordView;
import com.selnotro.atwork.modules.bing.component.LinkTranslateDialogFragment;
import com.selnotro.atwork.modules.bing.listener.BingAttachmentListener;
import com.selnotro.atwork.modules.chat.component.AttachPopDialog;
import com.selnotro.atwork.modules.chat.listener.ChatInputListener;
import com.selnotro.atwork.modules.chat.messaging.VoiceRecordPlayer;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.image.activity.ImagePreviewActivity;
import com.selnotro.atwork.modules.image.activity.ImageSelectActivity;
import com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity;
import com.selnotro.atwork.modules.voip.history.VoipHistoryFragment;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.CameraUtil;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * The fragment keeps all draft state in its own fields and rebuilds nothing from saved instance
 * state; views are bound in onViewCreated and the receiver lives from onCreate to onDestroy.
 */
public class NewBingFragment extends BaseFragment {
    private static final String TAG = VoipHistoryFragment.class.getSimpleName();

    private ImageView titleBarBackButton;
    private TextView titleText;
    private TextView titleBarRightText;

    private NestedScrollView scrollWrap;

    private TextView textInputModeView;
    private TextView audioInputModeView;
    private EditText inputEdit;
    private BingNewVoiceRecordView voiceRecordView;

    private TextView receiverLabel;
    private RelativeLayout receiverLayout;
    private ImageView linkButton;
    private ImageView attachmentButton;

    private RecyclerView mediaRecycler;
    private BingNewMediaAttachAdapter mediaAdapter;

    /**
     * MIME filter set on the image picker intent so that only images are offered.
     */
    private final String imageMimeType = "image/*";

    /**
     * Selects the input mode; true means text from inputEdit, false means the recorded voice clip.
     * It decides what counts as content, which body fields are filled and the message type.
     */
    private boolean textMode = true;
    /**
     * Source of the bing, read from the fragment arguments; its sourceType picks between
     * discussion and user recipients, and its id is also handed to the file dialog.
     */
    private BingSourceInfo sourceInfo = null;
    /**
     * Chosen recipients, shown through the receiver label and converted to bing members on send;
     * the logged-in user is removed from the initial selection.
     */
    private List<ShowListItem> selectedMembers = new ArrayList<>();
    /**
     * Mixed list of BingHyperlink and BingAttachment items; the adapter is built on this same
     * list, so adding to it and then calling refreshList is enough to show new items.
     */
    private List<BingItem> bingItems = new ArrayList<>();
    /**
     * Path returned by the camera helper, kept between the capture result (code 2) and the preview
     * result (code 3), which falls back to it when the preview returns no path.
     */
    private String cameraImagePath;

    /**
     * Length of the finished recording as reported by the recorder; reset to 0 when the clip is
     * discarded.
     */
    private int voiceDuration = 0;
    /**
     * Path of the finished voice clip; an empty or null value means no clip exists, which makes
     * hasContent false in voice mode.
     */
    private String voicePath;
    /**
     * A new recorder is created for every recording, so this holds only the most recent one and
     * stays null until the first recording starts.
     */
    private VoiceRecordPlayer voiceRecorder;

    /**
     * Redraws every row, because callers change items in place or append several at once and no
     * position is tracked.
     */
    private void refreshList() {
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * Listens for local broadcasts so that code holding no reference to this fragment, such as the
     * static upload callback, can still update the list.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION_REFRESH_DATA carries new hyperlinks, which are appended to bingItems before
            // the redraw.
            if ("ACTION_REFRESH_DATA".equals(action)) {
                ArrayList<BingHyperlink> data = intent.getParcelableArrayListExtra("DATA_BING_HYPERLINKS");
                bingItems.addAll(data);
                refreshList();
            } else if ("ACTION_REFRESH_LIGHTLY".equals(action)) {
                refreshList();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onViewCreated keeps the receiver alive for the whole
        // fragment lifetime, matching the unregister in onDestroy.
        registerRefreshReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_bing, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound first because the listeners, the adapter setup and the title bar all
        // dereference them.
        bindViews(view);
        bindListeners();
        // initData must run before initTitleBar: it loads the selected members and builds the
        // adapter, and the title bar then reads the members for the receiver label.
        initData();
        initTitleBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops any voice playback started from the record view.
        VoiceRecordPlayer.stopPlaying();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so no refresh reaches the list after
        // destruction.
        unregisterRefreshReceiver();

        // The final cleanup runs on the shared thread pool rather than on the main thread.
        ThreadPool.getExecutor().execute(TaskRunnable.create(this));
    }

    /**
     * 中途退出停止录音
     */
    void stopVoiceRecording() {
        // A discard only applies while the record view reports RECORDING and a recorder has been
        // created; in every other state nothing is in progress.
        if (BingNewVoiceRecordView.RecordState.RECORDING == voiceRecordView.getStatus()) {
            if (voiceRecorder != null) {
                voiceRecorder.discardRecording();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed picker returns here with nothing, so no handler below ever sees a
        // non-OK result.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        // 处理成员选择结果
        if (1 == requestCode) {
            handleUserSelectResult();
        } else if (2 == requestCode) {
            // 拍照返回, 打开预览
            openCameraPreview();
        } else if (3 == requestCode) {
            // 处理拍照预览结果
            handleCameraResult(data);
        } else if (4 == requestCode) {
            // 处理图片选择结果
            handleImageResult(data);
        } else if (5 == requestCode) {
            // 处理文件选择结果
            handleFileResult(data);
        } else if (6 == requestCode) {
            // 处理网盘选择结果
            handleDropboxResult(data);
        }
    }

    /**
     * Turns dropbox files into attachments that are already on the server: each one gets status
     * SENDED and the file's mediaId, so no upload starts.
     */
    private void handleDropboxResult(Intent data) {
        if (data != null) {
            // The extra is read as a list of PostMessage, and each entry is then cast to
            // FileChatMessage to read its name, size and media id.
            List<PostMessage> selectedItems = (ArrayList<PostMessage>) data.getSerializableExtra("KEY_INTENT_SELECT_DROPBOX_SEND");
            if (!CollectionUtils.isEmpty(selectedItems)) {
                for (PostMessage selected : selectedItems) {
                    FileChatMessage postMsg = (FileChatMessage) selected;

                    BingAttachment attachment = new BingAttachment();
                    // SENDED keeps hasUploadingAttachment from blocking the send for these files.
                    attachment.mDownloadStatus = FileStatus.SENDED;
                    attachment.mProgress = 0;
                    attachment.mName = postMsg.name;
                    attachment.mSize = postMsg.size;
                    // The file type is derived from the file name, so an extension-less name gets
                    // whatever type FileItem returns for it.
                    attachment.mFileType = FileItem.getFileType(attachment.mName).toString();
                    attachment.mMediaId = postMsg.mediaId;
                    bingItems.add(attachment);
                    refreshList();
                }

                // The dropbox screen's static selection is cleared only after a non-empty result,
                // so the next dropbox pick starts empty.
                DropboxBaseActivity.selectedFiles.clear();
            }
        }

    }

    /**
     * Splits picked files into online and local ones: online files become attachments marked
     * SENDED under their existing media id, local files go through addFileAttachment and are
     * uploaded.
     */
    private void handleFileResult(Intent data) {
        ArrayList<FileItem> selected = (ArrayList<FileItem>) data.getSerializableExtra("GET_FILE_LIST_FLAG");

        for (FileItem file : selected) {
            // A non-empty media id marks a file the server already holds.
            if (!StringUtils.isEmpty(file.getMediaId())) {
                // 在线文件, 无需上传
                BingAttachment attachment = BingAttachment.fromLocalPath(file.filePath);
                attachment.mMediaId = file.getMediaId();
                attachment.mDownloadStatus = FileStatus.SENDED;
                bingItems.add(attachment);
                refreshList();
            } else {
                // Local file: added to the list and uploaded, starting a progress callback.
                addFileAttachment(file.filePath);
            }
        }
    }

    /**
     * Adds every picked image that still exists on disk as an uploading attachment; null entries
     * and missing files are skipped without a message.
     */
    private void handleImageResult(Intent data) {
        List<ImageFile> selected = (List<ImageFile>) data.getSerializableExtra("GET_IMAGE_LIST_FLAG");

        if (!CollectionUtils.isEmpty(selected)) {
            for (ImageFile image : selected) {
                if (null == image || !FileUtils.isFileExist(image.imagePath)) {
                    continue;
                }

                String path = image.imagePath;
                // The path is looked up in the file cache with false as the second argument before
                // the upload uses it.
                path = FileCache.getInstance().getFilePath(path, false);
                addFileAttachment(path);
            }
        }
    }

    /**
     * Handles the camera preview result (code 3): the preview's returned path wins, and the path
     * kept from capture is the fallback.
     */
    private void handleCameraResult(Intent data) {
        String imagePath = data.getStringExtra("data_img_path");
        // An empty extra means the preview returned no path, so the capture path from openCamera
        // is used.
        if (StringUtils.isEmpty(imagePath)) {
            imagePath = cameraImagePath;
        }

        // If neither path points to an existing file, nothing is added.
        if (!FileUtils.isFileExist(imagePath)) {
            return;
        }

        addFileAttachment(imagePath);
    }

    /**
     * Second step of the camera flow: after capture (code 2) the single photo opens in the preview
     * screen in CAMERA mode, whose result comes back as code 3.
     */
    private void openCameraPreview() {
        List<ImageFile> imageFiles = new ArrayList<>();

        ImageFile imageFile = new ImageFile();
        imageFile.imagePath = cameraImagePath;
        imageFiles.add(imageFile);

        // The list is cast to Serializable because the intent extra needs it; the preview gets a
        // one-element list.
        Intent intent = ImagePreviewActivity.newIntent(getActivity(), ImagePreviewActivity.ImagePreviewMode.CAMERA);
        intent.putExtra("image_select_list", (Serializable) imageFiles);
        startActivityForResult(intent, 3);
    }

    /**
     * Replaces the whole selection with the picker's result, which is held in UserSelectActivity's
     * static holder rather than in the result intent.
     */
    private void handleUserSelectResult() {
        List<ShowListItem> items = UserSelectActivity.SelectedItemsHolder.getSelectedItems();
        selectedMembers.clear();
        // Copying must happen before the clear below, since the holder's list is the one being
        // cleared; clearing first would leave no recipients.
        selectedMembers.addAll(items);
        refreshReceiverLabel();
        // Clearing the static holder keeps this pick from leaking into the next member selection.
        UserSelectActivity.SelectedItemsHolder.getSelectedItems().clear();
    }

    /**
     * Shows the new local attachment at once, then starts its upload; progress and completion
     * later change the same object and trigger lightweight refreshes.
     */
    private void addFileAttachment(String path) {
        BingAttachment attachment = BingAttachment.fromLocalPath(path);
        bingItems.add(attachment);
        refreshList();
        uploadAttachment(attachment);
    }

    /**
     * Each upload, including a resend, gets a fresh random id, which keys both the upload and its
     * callback.
     */
    private void uploadAttachment(BingAttachment attachment) {
        UploadManager uploadManager = new UploadManager(AtworkApplication.appContext);
        // The id is stored as the attachment's local media id so the attachment can be matched to
        // its upload.
        String msgId = UUID.randomUUID().toString();

        attachment.mLocalMediaId = msgId;
        // The upload is started before the progress callback is bound, with true as the fifth
        // argument and a shared API callback instance.
        uploadManager.uploadFile(getActivity(), UploadManager.UPLOAD_CATEGORY, msgId, attachment.mPath, true, NewBingApiCallback.getInstance());
        bindUploadCallback(attachment, msgId);
    }

    /**
     * Static, so the callback keeps references to the attachment and the id only, not to the
     * fragment; the UI learns of changes through broadcasts.
     */
    private static void bindUploadCallback(BingAttachment attachment, String msgId) {
        UploadManager.UploadCallback uploadCallback = UploadManager.findCallback(msgId, UploadManager.UploadType.COMMON_FILE);
        // If a COMMON_FILE callback is already registered under this id, it is kept and no second
        // one is added.
        if (uploadCallback != null) {
            return;
        }

        uploadCallback = new UploadManager.UploadCallback() {
            @Override
            public String getMsgId() {
                return msgId;
            }

            @Override
            public UploadManager.UploadType getUploadType() {
                return UploadManager.UploadType.COMMON_FILE;
            }

            @Override
            public void onUploadSuccess(String response) {
                // Each terminal callback unregisters itself first, so no further events reach this
                // attachment.
                UploadManager.removeCallback(this);
                attachment.mMediaId = response;
                attachment.mDownloadStatus = FileStatus.SENDED;
                broadcastRefreshLightly();
            }

            @Override
            public void onUploadFinished(int statusCode, String errorMsg, boolean serverError) {
                UploadManager.removeCallback(this);
                // Every status code other than -99 shows an upload error toast and cancels the
                // upload by its id; -99 skips both.
                if (statusCode != -99) {
                    ToastUtils.showToast(R.string.upload_file_error);
                    UploadManager.cancelUpload(getMsgId());
                }
                // Either way the attachment is marked SEND_FAIL, which ends its SENDING state so a
                // send is no longer blocked.
                attachment.mDownloadStatus = FileStatus.SEND_FAIL;
                broadcastRefreshLightly();
            }

            @Override
            public void onUploadProgress(double progress) {
                // The progress is truncated to an int; for example 42.7 becomes 42.
                attachment.mProgress = (int) progress;
                broadcastRefreshLightly();
                FileStatusDialog.refreshStatus();
            }
        };

        // Registered globally with the upload manager, so the callback outlives a fragment that is
        // closed mid-upload.
        UploadManager.addCallback(uploadCallback);
    }

    /**
     * Both actions must be listed here; a broadcast with any other action does not reach
     * refreshReceiver.
     */
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_REFRESH_DATA");
        filter.addAction("ACTION_REFRESH_LIGHTLY");

        // Uses the application context, so registration does not depend on the hosting activity.
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(refreshReceiver, filter);
    }

    /**
     * Must run with the same LocalBroadcastManager instance, which the application context
     * guarantees.
     */
    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(refreshReceiver);
    }

    /**
     * Looks up every view this fragment touches; all other setup assumes these fields are set.
     */
    private void bindViews(View view) {
        scrollWrap = view.findViewById(R.id.nsw_wrap);
        titleBarBackButton = view.findViewById(R.id.title_bar_common_back);
        titleText = view.findViewById(R.id.title_bar_common_title);
        titleBarRightText = view.findViewById(R.id.title_bar_common_right_text);

        textInputModeView = view.findViewById(R.id.tv_text_input_mode);
        audioInputModeView = view.findViewById(R.id.tv_audio_input_mode);
        inputEdit = view.findViewById(R.id.et_input);
        voiceRecordView = view.findViewById(R.id.v_audio_record);

        receiverLabel = view.findViewById(R.id.tv_receiver_label);
        receiverLayout = view.findViewById(R.id.rl_receiver);
        linkButton = view.findViewById(R.id.iv_link);
        attachmentButton = view.findViewById(R.id.iv_attachment);

        mediaRecycler = view.findViewById(R.id.rv_media);
    }

    /**
     * Routes every control to a fragment method through small listener objects created with this
     * fragment.
     */
    @SuppressLint("StaticFieldLeak")
    private void bindListeners() {

        // 消费录音区域的点击, 不做处理
        voiceRecordView.setOnClickListener(NewBingVoiceRecordClickListener.getInstance());

        // Touching the scroll area hides the keyboard.
        scrollWrap.setOnTouchListener(NewBingHideKeyboardTouchListener.create(this));
        titleBarRightText.setOnClickListener(NewBingSendClickListener.createSend(this));

        titleBarBackButton.setOnClickListener(NewBingBackClickListener.create(this));
        textInputModeView.setOnClickListener(NewBingTextModeClickListener.create(this));
        audioInputModeView.setOnClickListener(NewBingVoiceModeClickListener.create(this));
        receiverLayout.setOnClickListener(NewBingSelectMembersClickListener.create(this));

        linkButton.setOnClickListener(NewBingShowClickListener.create(this));
        attachmentButton.setOnClickListener(NewBingSendClickListener.create(this));
        voiceRecordView.setMainClickListener(NewBingSearchClickListener.create(this));
        voiceRecordView.setDeleteClickListener(NewBingMenuClickListener.create(this));

        // The send button colour depends on the text, so it is refreshed on every change; the
        // other two callbacks are empty.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The input's touch listener also receives this fragment.
        inputEdit.setOnTouchListener(NewBingTouchListener.create(this));
    }

    /**
     * Clicks on the recording area are consumed and need no handling.
     */
    static void handleClick(View view) {
    }

    /**
     * Returns false so the touch still reaches the scroll view and scrolling keeps working.
     */
    boolean hideKeyboardOnTouch(View view, MotionEvent motionEvent) {
        hideKeyboard();
        return false;
    }

    /**
     * The checks run in a fixed order: pending uploads first, then content, then recipients; only
     * the first failing check reacts, and missing content returns silently without a toast.
     */
    void onSendClick(View view) {
        // A SENDING attachment has no media id yet, so sending now would leave it out.
        if (hasUploadingAttachment()) {
            toast(R.string.bing_attach_uploading_warning);
            return;
        }

        if (!hasContent()) {
            return;
        }

        // With content present but no recipients the user gets a toast instead.
        if (CollectionUtils.isEmpty(selectedMembers)) {
            toast(R.string.bing_members_empty);
            return;
        }

        sendBing();
    }

    void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Switching to text mode updates the tabs and the send button, then opens the keyboard on the
     * input.
     */
    void onTextModeClick(View view) {
        textMode = true;
        refreshInputModeTabs();
        showKeyboard();
    }

    /**
     * Voice mode hides the keyboard and scrolls back to the top so the record view, which replaces
     * the input, is visible.
     */
    void onVoiceModeClick(View view) {
        textMode = false;
        refreshInputModeTabs();
        hideKeyboard();
        // Scrolls to the top of the wrapper.
        scrollWrap.scrollTo(0, 0);
    }

    /**
     * Opens a member picker whose result comes back as request code 1; both paths pass the current
     * selection so the picker starts from it.
     */
    void onSelectMembersClick(View view) {
        Intent intent;

        // A discussion source limits the choice to that discussion's members, identified by
        // sourceInfo.mId; other sources use the general user picker tagged with TAG.
        if (ChatTargetType.DISCUSSION == sourceInfo.sourceType) {
            intent = DiscussionMemberSelectActivity.newIntent(getActivity(), selectedMembers, true, sourceInfo.mId, 3);
            startActivityForResult(intent, 1);
        } else {
            intent = UserSelectActivity.createSelectListIntent(mActivity, selectedMembers,TAG);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Refuses a sixth hyperlink before the link dialog opens.
     */
    void onLinkClick(View view) {
        // Limit check: with 5 links already in bingItems, 5 <= 5 shows the tip; with 4 the dialog
        // opens.
        if (5 <= countLinks()) {
            ToastUtils.showToast(R.string.bing_link_max_tip);
            return;
        }
        new LinkTranslateDialogFragment().show(getChildFragmentManager(), "LinkTranslatePop");
    }

    /**
     * Refuses a sixth attachment before the attach menu opens, so the pickers always start with at
     * least one free slot.
     */
    void onAttachClick(View view) {
        if (5 <= countAttachments()) {
            ToastUtils.showToast(R.string.bing_attachment_max_tip);
            return;
        }

        showAttachDialog();
    }

    /**
     * Drives the record view as a state machine: STILL starts recording after the audio
     * permission, RECORDING stops it, DONE plays the clip, PLAYING stops playback.
     */
    void onVoiceClick(View view) {
        // Clicks the helper reports as too fast, given 1000 as the interval, are dropped so that
        // one tap cannot both start and stop.
        if (KeyboardUtil.isFastClick(1000)) {
            return;
        }

        // While a voice call meeting is being handled, the microphone is not touched and a toast
        // explains why.
        if (VoipCallUtils.isHandlingVoipMeeting()) {
            ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }

        // The state is read once, so exactly one branch runs per click.
        BingNewVoiceRecordView.RecordState state = voiceRecordView.getStatus();
        // Recording starts only from the permission callback, so a denial leaves the view in STILL
        // and shows the denied message instead.
        if (BingNewVoiceRecordView.RecordState.STILL == state) {
            PermissionManager.getInstance()
                    .requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                        @Override
                        public void onAllPermissionsGranted() {
                            startVoiceRecording();
                        }

                        @Override
                        public void onPermissionDenied(String name) {
                            KeyboardUtil.showPermissionDenied(NewBingFragment.this.getContext(), name);
                        }
                    });
        } else if (BingNewVoiceRecordView.RecordState.RECORDING == state) {
            // Stopping does not update the view directly; the result comes back through the
            // NewBingUpdateTask set on this recorder.
            voiceRecorder.stopRecording();
        } else if (BingNewVoiceRecordView.RecordState.DONE == state) {
            // The view switches to playing before playback starts, and NewBingTask is told when
            // playback ends.
            voiceRecordView.play();
            VoiceRecordPlayer.playLocalVoice(getActivity(), voicePath, new NewBingTask());
        } else if (BingNewVoiceRecordView.RecordState.PLAYING == state) {
            // The view is stopped along with the shared player.
            voiceRecordView.onStop();
            VoiceRecordPlayer.stopPlaying();
        }
    }

    /**
     * Listens to the playback of the recorded voice: when playback ends, the record view stops.
     */
    class NewBingTask implements ChatInputListener {
        @Override
        public void onInputFocus() {

        }

        @Override
        public void onInputBlur() {
            // The work is posted onto the record view's message queue instead of running directly
            // in the callback.
            voiceRecordView.post(NewBingTaskRunnable.create(this));
        }

        /**
         * Stops the record view only while a clip path exists, so a callback after the clip is
         * discarded does nothing.
         */
        void stopPlaybackIfNeeded() {
            if (!StringUtils.isEmpty(voicePath)) {
                voiceRecordView.onStop();
            }
        }
    }

    /**
     * Discards the current clip: clears the path and duration, resets the record view, stops
     * playback, refreshes the send button and deletes the file in the background.
     */
    void onVoiceSendClick(View view) {
        // The path is captured before it is cleared, because the background delete runs after
        // voicePath is already empty.
        final String pathToDelete = voicePath;
        voicePath = "";
        voiceDuration = 0;
        voiceRecordView.reset();
        VoiceRecordPlayer.stopPlaying();
        refreshSendButton();

        // The delete runs on the shared thread pool to keep file I/O off the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                FileUtils.deleteFile(pathToDelete);
                return null;
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * While a finger is down, asks the scroll wrapper's parents not to intercept touches, and
     * releases that request on ACTION_UP.
     */
    boolean onScrollTouch(View view, MotionEvent event) {
        scrollWrap.requestDisallowInterceptTouchEvent(true);
        // Masking with ACTION_MASK removes the pointer index bits, so multi-touch events still
        // compare correctly.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                scrollWrap.requestDisallowInterceptTouchEvent(false);
                break;
        }

        // Returning false leaves the event unconsumed so the view still handles it normally.
        return false;
    }

    /**
     * The callback is attached before recording starts so no result is missed; the view switches
     * to its recording state right after.
     */
    private void startVoiceRecording() {
        voiceRecorder = new VoiceRecordPlayer();
        voiceRecorder.setRecordCallback(new NewBingUpdateTask());

        voiceRecorder.startRecording();
        voiceRecordView.startRecording();
    }

    /**
     * Results of a voice recording; they come on the recorder's thread and are handled on the
     * main thread.
     */
    class NewBingUpdateTask implements VoiceRecordPlayer.RecordCallback {
        @Override
        public void onRecordFinished(final String path, final int duration) {
            // Results arrive off the main thread and are moved there before any view is touched.
            getActivity().runOnUiThread(NewBingUpdateRunnable.create(this, duration, path));
        }

        /**
         * Stores the clip, its path passed through VoiceMessage.getAmrPath, and its duration; the
         * view shows the finished clip and the send button updates because content now exists.
         */
        void updateRecording(int duration, String path) {
            voiceDuration = duration;
            // The path kept is the one returned by getAmrPath, not the raw recorder path, and it
            // is used for playback, sending and deletion.
            voicePath = VoiceMessage.getAmrPath(AtworkApplication.appContext, path);
            voiceRecordView.showDone(duration);
            refreshSendButton();
        }

        @Override
        public void onRecordTooShort() {
            // A clip judged too short also reaches the view on the main thread.
            getActivity().runOnUiThread(NewBingUpdateCompleteRunnable.create(this));
        }

        /**
         * The view leaves its recording state and a toast explains why no clip was kept.
         */
        void showRecordTooShort() {
            voiceRecordView.onStopRecording();
            ToastUtils.showToast(R.string.recored_too_short);
        }

        @Override
        public void timeout() {

        }

        @Override
        public void onSilenceDetected() {
            // Sampling is cancelled on the recorder's thread before the main-thread step runs.
            voiceRecorder.cancelSampling();
            getActivity().runOnUiThread(NewBingUpdateRefreshRunnable.create(this));
        }

        /**
         * Discards the recording, stops the view and shows a one-button dialog naming the app as
         * lacking recording permission.
         */
        void showNoAuthorityDialog() {
            String appName = getString(R.string.app_name);
            // The recording is discarded, so no partial clip remains.
            voiceRecorder.discardRecording();
            voiceRecordView.onStopPlaying();

            new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.SIMPLE)
                    .setContentText(getString(R.string.tip_record_fail_no_auth, appName))
                    .hideRightButton()
                    .setLeftButtonTextRes(R.string.i_known)
                    .show();
        }
    }

    /**
     * Builds the bing from the current state and sends it: sender fields come from the logged-in
     * account, members from the selection, and hyperlinks and attachments are filtered out of
     * bingItems.
     */
    private void sendBing() {
        // 创建消息
        BingMessage bingMessage = BingMessage.create()
                .setFrom(AccountManager.getInstance().getLoginUserId(getActivity()))
                .setFromDomain(AppConfig.DOMAIN_ID)
                .setFromType("USER")

                .setMembers(ShowListItemUtils.toBingMemberList(selectedMembers))

                .setHyperlinks(BingManager.getInstance().filterHyperlinks(bingItems))
                .setAttachments(BingManager.getInstance().filterAttachments(bingItems))
                .setRead(textMode);

        // The body carries the sender's name and avatar along with the text or the voice data.
        BingBody body = BingBody.create()
                .setMyName(AccountManager.getInstance().getLoginUserName(getActivity()))
                .setMyAvatar(AccountManager.getInstance().getLoginUserAvatar(getActivity()));

        // Text mode sends the input text as BING_TEXT; voice mode sends the clip's duration and
        // local path as BING_VOICE.
        if (textMode) {
            body.setContent(inputEdit.getText().toString());
            bingMessage.setType("BING_TEXT");
        } else {
            body.setDuration(voiceDuration);
            body.setLocalPath(voicePath);
            bingMessage.setType("BING_VOICE");
        }

        bingMessage.setBody(body);

        // A discussion source addresses the discussion by id and domain; any other source is sent
        // with toType USER and no to field.
        if (ChatTargetType.DISCUSSION == sourceInfo.sourceType) {
            bingMessage.setToType("DISCUSSION")
                    .setTo(sourceInfo.mId)
                    .setToDomain(sourceInfo.mDomainId);
        } else {
            bingMessage.setToType("USER");
        }

        hideKeyboard();

        // 显示loadding
        final LoadingController loading = new LoadingController(getActivity());
        // A loading indicator covers the screen until the callback arrives.
        loading.show();

        // 发送Bing消息
        BingManager.getInstance().uploadAndSend(getActivity(), bingMessage, new RequestCallback() {
            @Override
            public void onSuccess() {
                // The success toast shows even when the fragment is no longer attached.
                ToastUtils.showToast(getStrings(R.string.send_success));
                // The loader is dismissed and the unread count loaded only while the fragment is
                // still attached.
                if (isAdded()) {
                    loading.dismiss();

                    BingManager.getInstance().loadUnreadCount(NewBingValueCallback.create(NewBingFragment.this));

                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On failure the error goes to the shared handler and the loader is dismissed; the
                // draft stays so the user can retry.
                ErrorHandler.handleError(errorCode, errorMsg);
                loading.dismiss();
            }
        });
    }

    /**
     * After sending, the bing list opens; on its New tab when there are unread bings.
     */
    void navigateToBingList(Integer exist) {
        Intent intent = BingListActivity.createIntent(getActivity(), exist > 0);
        startActivity(intent);
        finish();
    }

    /**
     * Sets the title and the send label, then syncs the send colour, the mode tabs and the
     * receiver label with the state loaded by initData.
     */
    private void initTitleBar() {
        titleText.setText(R.string.new_bing);
        titleBarRightText.setText(R.string.button_send);
        // The send label's colour is refreshed immediately after its text is set.
        refreshSendButton();
        titleBarRightText.setVisibility(View.VISIBLE);

        refreshInputModeTabs();
        refreshReceiverLabel();
    }

    /**
     * Recomputes the label from selectedMembers, so it has to be called after every change to the
     * selection.
     */
    private void refreshReceiverLabel() {
        receiverLabel.setText(buildReceiverText());
    }

    /**
     * Reads the source and the initial members from the arguments, then builds the media list.
     */
    private void initData() {

        // 获取页面参数
        Bundle bundle = getArguments();
        // With no arguments, sourceInfo stays null and the selection stays empty.
        if (null != bundle) {
            sourceInfo = bundle.getParcelable("DATA_BING_SOURCE_INFO");
            // This raw local list shadows the field; its items are appended to the field below.
            ArrayList selectedMembers = bundle.getParcelableArrayList("DATA_BING_SELECT_MEMBERS");
            if (!CollectionUtils.isEmpty(selectedMembers)) {
                this.selectedMembers.addAll(selectedMembers);
            }
            // The logged-in user is removed so the sender cannot end up among the recipients.
            removeCurrentUserFromSelection();
        }

        // 媒体选择列表初始化
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            // The recycler never scrolls on its own; the outer NestedScrollView scrolls the whole
            // form.
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // The adapter receives the fragment's own bingItems list, so every change to it shows
        // after a refresh.
        mediaAdapter = new BingNewMediaAttachAdapter(getActivity(), bingItems);
        mediaAdapter.setItemActionListener(new BingAttachmentListener() {
            @Override
            public void onHyperlinkClick(BingHyperlink hyperlink) {
                // Copies the link's fields into a chat message so the web view screen gets the
                // link's url, cover, title and summary along with the url and title it opens.
                ChatMessage message = new ChatMessage();
                message.url = hyperlink.mUrl;
                message.mCoverUrl = hyperlink.mCoverUrl;
                message.title = hyperlink.mTitle;
                message.summary = hyperlink.mSummary;
                WebViewControlAction webViewControlAction = WebViewControlAction
                        .newAction()
                        .setUrl(hyperlink.mUrl)
                        .setTitle(hyperlink.mTitle)
                        .setChatMessage(message);
                Intent intent = WebViewActivity.createIntent(getActivity(), webViewControlAction);
                getActivity().startActivity(intent);
            }

            @Override
            public void onImageAttachmentClick(BingAttachment attachment) {
                openAttachmentPreview(attachment);
            }

            @Override
            public void onFileAttachmentClick(BingAttachment attachment) {
                // File attachments open the file status sheet with the bing source's id.
                showFileDialog(NewBingFragment.this.sourceInfo.mId, attachment);
            }
        });
        // The adapter's send listener wraps this fragment.
        mediaAdapter.setSendListener(com.selnotro.atwork.modules.bing.fragment.BingAttachmentListener.create(this));

        // The layout manager is set before the adapter.
        mediaRecycler.setLayoutManager(layoutManager);
        mediaRecycler.setAdapter(mediaAdapter);
    }

    /**
     * Marks the attachment SENDING again, so sending is blocked until the new upload ends, then
     * uploads it under a new id.
     */
    void resendAttachment(BingAttachment attachment) {
        // Setting SENDING first means hasUploadingAttachment reports it even before the first
        // progress event.
        attachment.mDownloadStatus = FileStatus.SENDING;
        uploadAttachment(attachment);
    }

    /**
     * Removes at most one entry: the first item whose id the app reports as the logged-in user.
     */
    private void removeCurrentUserFromSelection() {
        ShowListItem currentUser = null;
        for (ShowListItem item : selectedMembers) {
            if (User.isLoginUser(AtworkApplication.appContext, item.getId())) {
                currentUser = item;
                // Stops at the first match, so a duplicate entry for the same user would stay.
                break;
            }
        }

        if (null != currentUser) {
            selectedMembers.remove(currentUser);
        }
    }

    /**
     * 刷新  文本输入区 语音输入区 的状态
     */
    private void refreshInputModeTabs() {
        // Highlights the active tab with its selected icon and blue text, greys the other, and
        // shows either the text input or the record view, never both.
        final Drawable drawable;
        if (textMode) {
            drawable = ContextCompat.getDrawable(getActivity(), R.mipmap.bing_text_input_selected);
            textInputModeView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            textInputModeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_blue_bg));

            final Drawable drawableAudio = ContextCompat.getDrawable(getActivity(), R.mipmap.bing_audio_input_unselected);
            audioInputModeView.setCompoundDrawablesWithIntrinsicBounds(null, drawableAudio, null, null);
            audioInputModeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_text_color_999));


            inputEdit.setVisibility(View.VISIBLE);
            voiceRecordView.setVisibility(View.GONE);
        } else {
            drawable = ContextCompat.getDrawable(getActivity(), R.mipmap.bing_audio_input_selected);
            audioInputModeView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            audioInputModeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_blue_bg));

            final Drawable drawableText = ContextCompat.getDrawable(getActivity(), R.mipmap.bing_text_input_unselected);
            textInputModeView.setCompoundDrawablesWithIntrinsicBounds(null, drawableText, null, null);
            textInputModeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_text_color_999));

            voiceRecordView.setVisibility(View.VISIBLE);
            inputEdit.setVisibility(View.GONE);
        }

        // The send colour depends on the mode, because hasContent checks text in one mode and the
        // clip in the other.
        refreshSendButton();
    }

    /**
     * 显示键盘
     */
    private void showKeyboard() {
        inputEdit.requestFocus();
        KeyboardUtil.showKeyboard(getActivity(), inputEdit);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(getActivity(), inputEdit);
    }

    /**
     * Builds the receiver text: empty for no members, the only member's title for one, otherwise
     * the first title plus a suffix formatted with the total count.
     */
    private String buildReceiverText() {
        if (CollectionUtils.isEmpty(selectedMembers)) {
            return "";
        }

        // Worked example: three selected members give the first member's title followed by the
        // suffix filled with 3.
        if (1 == selectedMembers.size()) {
            return selectedMembers.get(0).getParticipantTitle();
        } else {
            String name = selectedMembers.get(0).getParticipantTitle();
            // String.format fills the localized suffix with the size.
            return name + String.format(getString(R.string.bing_select_contact_suffix), selectedMembers.size());
        }
    }


    @Override
    protected boolean onBackPressed() {
        hideKeyboard();
        finish();
        // Returns false after finishing the screen.
        return false;
    }

    /**
     * Offers camera, image and file, plus dropbox when enabled; the chosen label comes back to
     * onAttachMenuItem.
     */
    private void showAttachDialog() {
        List<String> items = new ArrayList<>();
        items.add(getStrings(R.string.label_camera_chat_pop));
        items.add(getStrings(R.string.label_image_chat_pop));
        items.add(getStrings(R.string.label_file_chat_pop));
        // Dropbox is listed only when the app config enables it.
        if (AppConfig.DROPBOX_ENABLED) {
            items.add(getStrings(R.string.dropbox));
        }

        AttachPopDialog attachPopDialog = new AttachPopDialog();
        Bundle bundle = new Bundle();
        ArrayList<String> itemList = new ArrayList<>();
        itemList.addAll(items);
        bundle.putStringArrayList("DATA_ITEMS_LIST", itemList);
        attachPopDialog.setArguments(bundle);
        // The dialog's callback wraps this fragment and reports the chosen item.
        attachPopDialog.setCallback(TextInputListener.create(this));

        // The dialog is shown only while the fragment still has an activity.
        if (getActivity() != null) {
            attachPopDialog.show(getChildFragmentManager(), "TEXT_POP_DIALOG");
        }
    }

    /**
     * Matches the chosen item against the same localized labels used to build the menu; an
     * unmatched text does nothing.
     */
    void onAttachMenuItem(String item) {
        if (getStrings(R.string.label_camera_chat_pop).equals(item)) {
            openCamera();
        } else if (getStrings(R.string.label_image_chat_pop).equals(item)) {
            openImagePicker();
        } else if (getStrings(R.string.label_file_chat_pop).equals(item)) {
            openFilePicker();
        } else if (getStrings(R.string.dropbox).equals(item)) {
            openDropbox();
        }
    }

    /**
     * Starts a capture unless a voice call meeting is being handled; after the camera permission,
     * a device without a camera feature gets a toast and no capture.
     */
    private void openCamera() {
        if (VoipCallUtils.isHandlingVoipMeeting()) {
            ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
        } else {
            PermissionManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                @Override
                public void onAllPermissionsGranted() {
                    // The hardware check comes after the permission grant, so a missing camera is
                    // reported only to users who allowed access.
                    if (!AtworkApplication.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        ToastUtils.showToast(getResources().getString(R.string.CAN_NOT_FOUND_CAMERA));
                        return;
                    }
                    // The capture result comes back as request code 2; the returned path is kept
                    // for the preview step and as a fallback.
                    cameraImagePath = CameraUtil.takePhoto(NewBingFragment.this, 2);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }

                @Override
                public void onPermissionDenied(String name) {
                    KeyboardUtil.showPermissionDenied(NewBingFragment.this.getContext(), Manifest.permission.CAMERA);
                }
            });
        }
    }

    /**
     * The picker is limited to the free attachment slots and allows multiple selection only when
     * more than one slot is free.
     */
    private void openImagePicker() {
        Intent intent = ImageSelectActivity.createIntent(AtworkApplication.appContext);
        intent.putExtra("DATA_OPEN_FULL_MODE_SELECT", false);
        // Restricts the picker to images.
        intent.setType(imageMimeType);

        ChooseFilesRequest.FileLimit fileLimit = new ChooseFilesRequest.FileLimit();
        // Worked example: with 3 attachments, 2 slots remain and multiple is true; with 4, one
        // remains and multiple is false.
        fileLimit.maxSelectCount = remainingAttachmentSlots();

        ChooseImagesRequest request = new ChooseImagesRequest();
        request.fileLimit = fileLimit;
        // Multiple selection is enabled only when more than one slot is free.
        request.multiple = 1 < request.fileLimit.maxSelectCount;

        intent.putExtra("data_choose_image_request", request);
        startActivityForResult(intent, 4);
    }

    /**
     * Opens the logged-in user's own dropbox in this app's domain in Send mode; the selection
     * comes back as request code 6.
     */
    private void openDropbox() {
        Dropbox dropbox = new Dropbox();
        dropbox.mDomainId = AppConfig.DOMAIN_ID;
        // The dropbox is the current user's, inside the configured domain.
        dropbox.mSourceId = AccountManager.getInstance().getLoginUserId(mActivity);
        dropbox.sourceType = Dropbox.SourceType.User;

        Intent intent = SaveToDropboxActivity.newIntent(mActivity, dropbox, DropboxBaseActivity.Mode.Send, false);

        // The picker may return at most as many files as there are free slots.
        intent.putExtra("KEY_INTENT_SELECT_MAX", remainingAttachmentSlots());
        startActivityForResult(intent, 6);
    }

    /**
     * File counterpart of openImagePicker, using the same slot limit and the same rule for
     * multiple selection; results come back as request code 5.
     */
    private void openFilePicker() {
        ChooseFilesRequest.FileLimit fileLimit = new ChooseFilesRequest.FileLimit();
        // The maximum equals the free slots, which onAttachClick keeps at one or more.
        fileLimit.maxSelectCount = remainingAttachmentSlots();

        ChooseFilesRequest request = new ChooseFilesRequest();
        request.fileLimit = fileLimit;
        request.multiple = 1 < request.fileLimit.maxSelectCount;

        Intent intent = FileSelectActivity.newIntent(AtworkApplication.appContext, FileSelectActivity.FileSelectMode.SEND, false);
        intent.putExtra("data_choose_files_request", request);
        startActivityForResult(intent, 5);
    }

    /**
     * Wraps a single hyperlink in a list and broadcasts it like a batch.
     */
    public static void broadcastHyperlink(BingHyperlink hyperlink) {
        broadcastHyperlinks(CollectionUtils.toList(hyperlink));
    }

    /**
     * Static so that code holding no fragment reference can add links; the receiver appends them
     * to bingItems.
     */
    public static void broadcastHyperlinks(List<BingHyperlink> hyperlinks) {
        Intent intent = new Intent("ACTION_REFRESH_DATA");
        // The list is cast to ArrayList because the intent extra needs one.
        intent.putParcelableArrayListExtra("DATA_BING_HYPERLINKS", (ArrayList<? extends Parcelable>) hyperlinks);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    /**
     * Asks the receiver for a redraw only, after items changed in place.
     */
    public static void broadcastRefreshLightly() {
        Intent intent = new Intent("ACTION_REFRESH_LIGHTLY");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    /**
     * Counts the hyperlink entries in bingItems; this is checked against the limit of 5.
     */
    public int countLinks() {
        int links = 0;
        for (BingItem item : bingItems) {
            if (item instanceof BingHyperlink) {
                links++;
            }
        }

        return links;
    }

    /**
     * Counts every attachment, whatever its upload status, so failed ones still use a slot.
     */
    public int countAttachments() {
        int attachments = 0;
        for (BingItem item : bingItems) {
            if (item instanceof BingAttachment) {
                attachments++;
            }
        }

        return attachments;
    }

    /**
     * Returns only the attachments that isImageFile accepts, in list order; this is the set the
     * image viewer pages through.
     */
    public List<BingAttachment> getSendableAttachments() {
        List<BingAttachment> attachments = new ArrayList<>();

        for (BingItem item : bingItems) {
            if (!(item instanceof BingAttachment)) {
                continue;
            }

            BingAttachment attachment = (BingAttachment) item;
            // Non-image attachments are skipped.
            if (attachment.isImageFile()) {
                attachments.add(attachment);
            }
        }

        return attachments;
    }

    /**
     * Free attachment slots out of 5; for example 2 attachments leave 3.
     */
    private int remainingAttachmentSlots() {
        return 5 - countAttachments();
    }

    /**
     * Returns true as soon as one attachment is still SENDING; hyperlinks are ignored.
     */
    public boolean hasUploadingAttachment() {
        for (BingItem item : bingItems) {
            if (!(item instanceof BingAttachment)) {
                continue;
            }

            BingAttachment attachment = (BingAttachment) item;
            // Only SENDING counts; SENDED and SEND_FAIL never block a send.
            if (FileStatus.SENDING == attachment.mDownloadStatus) {
                return true;
            }
        }

        return false;
    }

    /**
     * Attachments and links never count as content: text mode needs non-empty input text and voice
     * mode needs a clip path.
     */
    public boolean hasContent() {
        boolean hasContent = true;
        if (textMode) {
            if (StringUtils.isEmpty(inputEdit.getText().toString())) {
                hasContent = false;
            }
        } else {
            if (StringUtils.isEmpty(voicePath)) {
                hasContent = false;
            }
        }
        return hasContent;
    }

    /**
     * Shows the send label dark when there is content and grey otherwise; it stays clickable
     * either way, because onSendClick repeats the check.
     */
    public void refreshSendButton() {
        if (hasContent()) {
            titleBarRightText.setTextColor(getResources().getColor(R.color.common_item_black));
        } else {
            titleBarRightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
        }
    }

    /**
     * Opens the image viewer at the tapped image: the viewer's static list is rebuilt, and the
     * attachment's position in it is found by url.
     */
    private void openAttachmentPreview(BingAttachment currentAttachment) {
        fillImageSwitchList();

        int imagePos = 0;

        // Walks the list and stops at the entry whose deliveryId equals the attachment url; for
        // the second of three images the position is 1.
        for (PostMessage postMessage : ImageSwitchInChatActivity.sImageMessages) {
            // If nothing matches, the loop runs to the end and the position equals the list size.
            if (postMessage.deliveryId.equals(currentAttachment.getUrl())) {
                break;
            }

            imagePos++;
        }

        Intent intent = new Intent();
        // The position is passed under the key "image_count".
        intent.putExtra("image_count", imagePos);
        intent.setClass(AtworkApplication.appContext, ImageSwitchInChatActivity.class);
        launchActivity(intent, false);

        KeyboardUtil.hideKeyboard(getActivity(), inputEdit);
    }

    /**
     * Rebuilds ImageSwitchInChatActivity's static list from the image attachments; each entry gets
     * the attachment url as deliveryId, so the viewer and openAttachmentPreview match by url.
     */
    private void fillImageSwitchList() {
        // The list is static and shared, so it is cleared before it is filled to drop images from
        // an earlier screen.
        ImageSwitchInChatActivity.sImageMessages.clear();

        List<BingAttachment> attachments = getSendableAttachments();
        for (BingAttachment attachment : attachments) {
            // Only entries that isImageFile accepts become Image messages, with their gif flag
            // copied.
            if (attachment.isImageFile()) {
                ImageChatMessage imageChatMessage = new ImageChatMessage();
                imageChatMessage.mBodyType = MessageBodyType.Image;
                imageChatMessage.deliveryId = attachment.getUrl();
                imageChatMessage.mediaId = attachment.mMediaId;
                imageChatMessage.isGif = attachment.isGifFile();
                ImageSwitchInChatActivity.sImageMessages.add(imageChatMessage);
            }
        }
    }

    /**
     * A status change of an attachment in the file sheet needs no handling here.
     */
    static void handleFileStatus(FileStatusInfo fileStatusInfo) {
    }

    /**
     * Shows the file status sheet for the tapped attachment, tagged FILE_DIALOG.
     */
    private void showFileDialog(String sourceId, FileStatusInfo fileStatusInfo) {
        FileStatusDialog fileStatusDialog = new FileStatusDialog();
        fileStatusDialog.setFileInfo(sourceId, fileStatusInfo);
        // 文件状态更新时无需处理
        fileStatusDialog.setUpdateFileDataListener(NewBingFileStatusForwarder.getInstance());
        fileStatusDialog.show(getChildFragmentManager(), "FILE_DIALOG");
        // Voice playback stops and the keyboard closes while the sheet is shown.
        VoiceRecordPlayer.stopPlaying();
        KeyboardUtil.hideKeyboard(getActivity(), inputEdit);
    }
}
