/*
 * Shows one bing and its replies: a header with the sender, content, receivers, confirm count and
 * attachments, and under it a reply list with an input bar for text, mentions, voice, images,
 * files and dropbox items. onViewCreated finds the views, loads the bing named in the arguments,
 * then fetches stored replies, completes the confirmation and marks notices read. Every outgoing
 * reply joins the shared replyMessages list: either through sendMessage, which sends at once, or
 * through uploadAndAddReply, which first uploads a local file. The list is then re-sorted and
 * redrawn. Local broadcasts are registered in onCreate and removed in onDestroy; they add, remove
 * or redraw replies that other components change. Picker screens come back through
 * onActivityResult, which routes on the request codes 1 to 6 used by the launch calls.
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
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevan.cache.BingMessageCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.RequestCallback;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.ChatTargetType;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.bing.BingConfirmMessage;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.model.file.ImageFile;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingContentType;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingItem;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatusSettable;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MediaIdentifiable;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoPost;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.orgsettings.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;
import com.selnotro.atwork.infrastructure.utils.BitmapUtils;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.FileBytesStore;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.ManufacturerUtils;
import com.selnotro.atwork.infrastructure.utils.ShowListItemUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.encryption.FileCache;
import com.selnotro.atwork.layout.KeyboardRelativeLayout;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.manager.model.ContactRequest;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.bing.activity.BingReadUnreadActivity;
import com.selnotro.atwork.modules.bing.activity.ContactCommonListActivity;
import com.selnotro.atwork.modules.bing.adapter.BingAttachmentAdapter;
import com.selnotro.atwork.modules.bing.adapter.BingReplyListAdapter;
import com.selnotro.atwork.modules.bing.listener.BingAttachmentListener;
import com.selnotro.atwork.modules.bing.listener.BingMediaListener;
import com.selnotro.atwork.modules.bing.listener.VoicePlaybackListener;
import com.selnotro.atwork.modules.bing.listener.upload.ChatFileUploadTask;
import com.selnotro.atwork.modules.bing.listener.upload.ImageUploadTask;
import com.selnotro.atwork.modules.bing.listener.upload.VoiceUploadTask;
import com.selnotro.atwork.modules.bing.model.BingModel;
import com.selnotro.atwork.modules.bing.model.BingSelectMode;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;
import com.selnotro.atwork.modules.bing.util.BingMessageUtils;
import com.selnotro.atwork.modules.chat.component.ChatDetailInputView;
import com.selnotro.atwork.modules.chat.component.ChatMoreView;
import com.selnotro.atwork.modules.chat.component.InputType;
import com.selnotro.atwork.modules.chat.search.ChatSearchManager;
import com.selnotro.atwork.modules.chat.detail.FileStatusFragment;
import com.selnotro.atwork.modules.chat.detail.RecordDialogFragment;
import com.selnotro.atwork.modules.chat.listener.ChatDetailInputListener;
import com.selnotro.atwork.modules.chat.messaging.VoiceRecordPlayer;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.image.activity.ImagePreviewActivity;
import com.selnotro.atwork.modules.image.activity.ImageSelectActivity;
import com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.CameraUtil;
import com.selnotro.atwork.utils.DisplayNameUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.MediaImageLoader;
import com.selnotro.atwork.utils.ChatImageLoader;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ShowListUtils;
import com.selnotro.atwork.utils.TimeUtils;
import com.selnotro.atwork.utils.ToastUtils;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The header views are inflated apart from the fragment layout and handed to the reply adapter as
 * its header, so the bing content scrolls together with the replies instead of staying fixed above
 * them.
 */
public class BingDetailFragment extends BaseFragment {
    private ImageView backButton;
    private TextView titleView;
    private RecyclerView replyRecyclerView;
    private ChatDetailInputView inputView;
    private FrameLayout functionArea;
    private ChatMoreView chatMoreView;
    private View emojiconView;
    private View mHeaderView;
    private ImageView starView;
    private TextView timeView;
    private RelativeLayout receiverLayout;
    private TextView receiverLabel;
    private ImageView avatarView;
    private TextView bingTitleLabel;
    private TextView textView;
    private TextView voiceView;
    private TextView fromLabel;
    private TextView fromNameView;
    private TextView unreadView;
    private RecyclerView mediaRecyclerView;
    private BingAttachmentAdapter attachmentAdapter;
    private BingReplyListAdapter replyAdapter;
    private LoadingController loadingDialog;

    /**
     * Filled by CameraUtil.takePhoto when the camera opens and read back in handleCameraResult;
     * handleCapturedImage also falls back to it when the preview screen returns no path of its
     * own.
     */
    private String cameraImagePath;
    final private String imageMimeType = "image/*";

    /**
     * Added into the emoji container by bindViews through the child fragment manager; the two
     * listener fields below are built once here and handed out by the public getters.
     */
    private EmojiconsFragment emojiconFragment = new EmojiconsFragment();
    private final EmojiconGridFragment.OnEmojiconClickedListener emojiconItemListener = BingDetailEmojiSelectListener.create(this);
    private final EmojiconsFragment.OnEmojiconBackspaceClickedListener emojiconBackspaceListener = BingDetailEmojiClickListener.create(this);
    /**
     * One dialog instance is reused for every recording, so showLoading dismisses it first when it
     * is still added before showing it again.
     */
    final private RecordDialogFragment recordDialog = new RecordDialogFragment();
    private View maskLayer;
    private KeyboardRelativeLayout rootLayout;

    /**
     * Stays null until the first recording starts; showLoading replaces it on every new recording,
     * which is why clearInput and onStop check it for null.
     */
    private VoiceRecordPlayer audioRecorder;

    /**
     * Starts at -1 and is replaced by the stored height in loadBingModel and by
     * onKeyboardHeightChanged; computePanelHeight never uses a value below 230dp, so the -1 start
     * value simply falls back to that minimum.
     */
    private int keyboardHeight = -1;
    /**
     * Guards onKeyboardChange so that the more-input panel is prepared once per keyboard showing;
     * it goes back to false on the other change type.
     */
    private boolean keyboardShowing = false;
    /**
     * Set while a tapped reply's sender is being loaded in onReplyClick; cleared by
     * resetUserLoading and by a keyboard change of type -2.
     */
    private boolean userLoading = false;

    private BingModel bingModel;

    /**
     * Users mentioned in the text being typed, filled both by the contact picker result and by
     * appendAtMember; showTitle attaches them to the next text message and then clears them, and
     * onRefresh clears them as well.
     */
    private List<UserHandleInfo> atMembers = new ArrayList<>();

    private TextView noReplyView;
    private TextView responseCountView;
    private LinearLayout responseLayout;

    /**
     * The same list instance is given to BingReplyListAdapter, so every add, remove or sort here
     * shows up after notifyDataSetChanged without handing the adapter a new list. Duplicates are
     * kept out through contains, which relies on PostMessage equality.
     */
    private List<PostMessage> replyMessages = new ArrayList<>();
    private TranslateAnimation panelShowAnimation;
    private TranslateAnimation panelHideAnimation;

    /**
     * Set just before the mention picker opens; onStart uses it once to post a delayed refresh and
     * then clears it, so an ordinary restart posts nothing.
     */
    private boolean returningFromSelect = false;

    /***
     * 音频播放控制 标识
     */
    boolean audioPlaying = false;

    /**
     * Set by buildAtTexts when every bing member was picked; it makes showTitle rewrite the text
     * with KeyboardUtil.replaceAtAll and flag the message, and is reset after each send.
     */
    private boolean atAll = false;

    /**
     * Runs the AsyncTasks for images picked from the gallery, up to fifteen at once, so several
     * pictures can be read and compressed in parallel; the camera and file tasks use plain execute
     * instead. onDestroy shuts it down.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(15);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receivers are registered here and removed in onDestroy, so they stay active while the
        // fragment is stopped, as long as it exists.
        registerReceivers();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bing_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindViews must run before bindListeners, since the listeners are set on views that
        // bindViews looks up, header views included.
        bindViews(view);
        bindListeners();

        // loadBingModel returns false when the id from the arguments matches no stored bing; it
        // has then already shown a toast and finished, so none of the setup below runs.
        if (loadBingModel()) {
            initUi();
            fetchReplies();
            checkConfirm();
            BingMessageUtils.showWatermark(getActivity(), maskLayer);
            markRead();
            // Empties the shared selection holder, which handleContactResult reads later, so that
            // a mention pick starts with no leftovers from an earlier screen.
            UserSelectActivity.SelectedItemsHolder.getSelectedItems().clear();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (returningFromSelect) {
            // After coming back from the mention picker, a refresh is posted on the input view
            // with a 500 ms delay instead of running at once.
            inputView.postDelayed(BingDetailRefreshRunnable.create(this), 500L);
        }
        returningFromSelect = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping playback, saving the read state and asking for a full UI refresh run on every
        // stop, so other screens show the bing as read when this one leaves the foreground.
        VoiceRecordPlayer.stopPlaying();
        saveBingState();
        BingBroadcastSender.sendRefreshUiTotally();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
        // shutdown lets tasks that were already submitted run to the end but refuses new ones, so
        // picked images that are still being processed keep going.
        executor.shutdown();
    }
    private void markRead() {
        // Removes the pending notice kept for this bing's id.
        BingManager.getInstance().clearNoticeForMessageId(bingModel.mBingId);
    }

    private void checkConfirm() {
        // Only a bing that the user has not yet confirmed is completed on the server; success
        // needs nothing here, and a failure goes to ErrorHandler with its code.
        BingModel.ConfirmState state = bingModel.getConfirmState(getActivity());
        if (BingModel.ConfirmState.NOT_CONFIRMED == state) {
            BingManager.getInstance().completeBing(bingModel, new RequestCallback() {

                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode);
                }
            });
        } else if (BingModel.ConfirmState.CONFIRMED == state && ReadStatus.AbsolutelyRead != bingModel.mReadStatus) {
        }

        // Runs right after the request is issued, not from the callback, so the label shows the
        // model's counts as they stand when the screen opens.
        refreshConfirmStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes match the launch calls: 1 from CameraUtil.takePhoto, 5 from the camera
        // preview, 2 from the image picker, 3 from the file picker, 4 from the mention picker, and
        // 6 from the dropbox picker. Any other code is ignored.
        if (requestCode == 1) {
            // handle photo capture
            handleCameraResult(resultCode, data);
        } else if (requestCode == 5) {
            // handle photo send after preview
            handleCapturedImage(resultCode, data);
        } else if (requestCode == 2) {
            // handle photo selection
            handleImageResult(resultCode, data);
        } else if (requestCode == 3) {
            // handle file selection
            handleFileResult(resultCode, data);
        } else if (requestCode == 4) {
            // handle contact selection
            handleContactResult(resultCode, data);
        } else if (requestCode == 6) {
            // handle dropbox selection
            handleDropboxResult(resultCode, data);
        }
    }

    private void handleDropboxResult(int resultCode, Intent data) {
        // Only a successful result that carries data is used; a cancelled or empty result leaves
        // the dropbox selection as it is.
        if (resultCode == Activity.RESULT_OK && data != null) {
            List<PostMessage> messages = (ArrayList<PostMessage>)
                    data.getSerializableExtra("KEY_INTENT_SELECT_DROPBOX_SEND");

            if (!CollectionUtils.isEmpty(messages)) {
                for (PostMessage newMessage : messages) {
                    // Dropbox messages come back without an address, so each one is pointed at
                    // this bing, its domain and its org before it is sent.
                    newMessage.to = bingModel.mBingId;
                    newMessage.mToType = ChatType.Bing;
                    newMessage.mToDomain = bingModel.mBingDomainId;
                    newMessage.mOrgId = bingModel.mOrgCode;

                    sendMessage(newMessage);
                }

                // The static dropbox selection is cleared only after a non-empty list was sent; an
                // empty list leaves it untouched.
                DropboxBaseActivity.selectedFiles.clear();
            }
        }
    }

    private void handleFileResult(int resultCode, Intent data) {
        // Every result except a cancel is read as a list of picked files and each is sent as its
        // own file message.
        if (resultCode != Activity.RESULT_CANCELED) {
            ArrayList<FileItem> files = (ArrayList<FileItem>) data.getSerializableExtra("GET_FILE_LIST_FLAG");
            sendFiles(files);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void handleImageResult(int resultCode, Intent data) {
        // Runs before the result is checked, so the panels and keyboard close even when the picker
        // was cancelled.
        resetInputPanels();

        if (resultCode != Activity.RESULT_CANCELED && data != null) {
            List<ImageFile> files = (List<ImageFile>) data.getSerializableExtra("GET_IMAGE_LIST_FLAG");
            // Whether the picker's full-size option was chosen; false when the extra is absent.
            boolean fullSizeMode = data.getBooleanExtra("DATA_SELECT_FULL_MODE", false);

            if (!files.isEmpty()) {
                for (ImageFile file : files) {
                    if (null != file && !FileUtils.isIllegalPath(file.imagePath)) {
                        // Each picked image gets its own task on the shared executor:
                        // doInBackground builds the message and publishes it at once so it appears
                        // in the list, and onPostExecute then starts the upload.
                        new AsyncTask<Void, ImageChatMessage, ImageChatMessage>() {
                            @Override
                            protected void onPostExecute(ImageChatMessage imageMessage) {
                                onImageReady(imageMessage);
                            }

                            @Override
                            protected void onProgressUpdate(ImageChatMessage... values) {
                                publishImage(values);
                            }

                            @Override
                            protected ImageChatMessage doInBackground(Void... params) {
                                return prepareImage(params);
                            }

                            // Picks one of three builders: the GIF path for animated files, the
                            // re-encoding path for large files on the manufacturers that
                            // ManufacturerUtils flags, and the raw-bytes path for everything else.
                            protected ImageChatMessage prepareImage(Void... params) {
                                String originImgPath = file.imagePath;
                                //获取本地真实的图片路径
                                String newImgPath = FileCache.getInstance().getFilePath(originImgPath, false);

                                //如果是gif图片， 则使用GifDrawable进行读取
                                if (MediaImageLoader.isMovieFile(newImgPath)) {
                                    return buildGifMessage(newImgPath);
                                }

                                // On these devices a large file is decoded and recompressed rather
                                // than read whole.
                                if (ManufacturerUtils.isSpecialManufacturer() && FileUtils.isLargeFile(newImgPath)) {
                                    return buildImageMessageWithThumb(newImgPath, fullSizeMode);
                                }

                                return buildImageMessage(newImgPath, fullSizeMode);
                            }

                            @NonNull
                            private ImageChatMessage buildImageMessage(String newImgPath, boolean fullSizeMode) {
                                // The original bytes go into the message and into the original
                                // cache as they are; only the separate thumbnail bytes are used
                                // for the list image when full-size mode is off.
                                byte[] bufThumb;

                                // 原图
                                byte[] buf = FileUtils.readFileBytes(newImgPath);

                                // 缩略图
                                bufThumb = FileBytesStore.getThumbnailBytes(newImgPath);

                                ImageChatMessage imageMessage = buildImageChatMessage(buf, false);
                                // Published before the cache files are written, so the bubble
                                // appears while the writes and the upload preparation are still
                                // going on; deliveryId, set by the builder, is the key for both
                                // caches.
                                publishProgress(imageMessage);
                                //原图文件缓存
                                FileBytesStore.saveOriginalBytes(mActivity, imageMessage.deliveryId, buf);

                                //缩略图缓存
                                String thumbPath = FileBytesStore.saveThumbnailBytes(mActivity, imageMessage.deliveryId, bufThumb);

                                // 根据 原图 or 缩略图 设置显示
                                if (fullSizeMode) {
                                    ChatImageLoader.fillInfoFromFile(imageMessage, newImgPath);
                                    imageMessage.fullImgPath = newImgPath;

                                } else {
                                    ChatImageLoader.fillInfoFromFile(imageMessage, thumbPath);
                                }

                                return imageMessage;
                            }

                            @NonNull
                            private ImageChatMessage buildImageMessageWithThumb(String newImgPath, boolean fullSizeMode) {
                                byte[] byteArray;

                                // The first decode is recompressed as JPEG with
                                // AppConfig.IMAGE_COMPRESS_SIZE, and these bytes are both the
                                // message payload and the cached original.
                                Bitmap fullBitmap = FileBytesStore.decodeBitmap(newImgPath, true);
                                byteArray = BitmapUtils.bitmapToJpegBytes(fullBitmap, AppConfig.IMAGE_COMPRESS_SIZE);

                                ImageChatMessage imageMessage = buildImageChatMessage(byteArray, false);
                                publishProgress(imageMessage);

                                // The second decode becomes a PNG that compressThumbnail shrinks
                                // into the thumbnail cache.
                                Bitmap thumbBitmap = FileBytesStore.decodeBitmap(newImgPath, false);

                                byte[] thumbArray = FileBytesStore.compressThumbnail(BitmapUtils.bitmapToPng(thumbBitmap));

                                //缩略图缓存
                                String thumbPath = FileBytesStore.saveThumbnailBytes(mActivity, imageMessage.deliveryId, thumbArray);
                                // 原图文件缓存
                                FileBytesStore.saveOriginalBytes(mActivity, imageMessage.deliveryId, byteArray);

                                if (fullSizeMode) {
                                    ChatImageLoader.fillInfoFromFile(imageMessage, newImgPath);
                                    imageMessage.fullImgPath = newImgPath;

                                } else {
                                    ChatImageLoader.fillInfoFromFile(imageMessage, thumbPath);
                                }
                                // Both bitmaps are recycled only at the end, once every byte array
                                // that needs them has been produced.
                                thumbBitmap.recycle();
                                fullBitmap.recycle();
                                return imageMessage;
                            }

                            @NonNull
                            private ImageChatMessage buildGifMessage(String newImgPath) {
                                //gif使用第一帧图片做为缩略图
                                byte[] byteArray = null;

                                try {
                                    // Only frame 0 is decoded, and its JPEG bytes become the
                                    // message payload; both the drawable and the frame are
                                    // recycled right after.
                                    GifDrawable gifDrawable = new GifDrawable(newImgPath);
                                    Bitmap bitmap = gifDrawable.seekToFrameAndGet(0);
                                    byteArray = BitmapUtils.bitmapToJpegBytes(bitmap, AppConfig.IMAGE_COMPRESS_SIZE);
                                    gifDrawable.recycle();
                                    bitmap.recycle();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                ImageChatMessage imageMessage = buildImageChatMessage(byteArray, true);
                                publishProgress(imageMessage);

                                //缓存gif图片
                                byte[] buf = FileUtils.readFileBytes(newImgPath);
                                // For a GIF, the whole file is stored as the thumbnail and shown,
                                // and also stored as the original. If
                                // decoding throws IOException, byteArray stays null and the
                                // message is still built with it.
                                String thumbPath = FileBytesStore.saveThumbnailBytes(mActivity, imageMessage.deliveryId, buf);
                                FileBytesStore.saveOriginalBytes(mActivity, imageMessage.deliveryId, buf);
                                ChatImageLoader.fillInfoFromFile(imageMessage, thumbPath);
                                return imageMessage;
                            }

                            // Called from onProgressUpdate on the main thread; each task publishes
                            // exactly one message, so only values[0] is read and appended to the
                            // list.
                            protected void publishImage(ImageChatMessage... values) {
                                super.onProgressUpdate(values);
                                addReply(values[0]);
                            }

                            protected void onImageReady(ImageChatMessage imageMessage) {
                                // The three builders always return a message; the null check only
                                // protects against a task that produced nothing.
                                if (imageMessage != null) {
                                    // Full-size images go to the full-image bucket from their
                                    // source path; the rest are uploaded from the cached original
                                    // keyed by deliveryId. Both pass restart as true.
                                    String bucketName = imageMessage.isFullMode() ?
                                            UploadManager.TYPE_FULL_IMAGE : UploadManager.TYPE_IMAGE;
                                    String filePath = imageMessage.isFullMode() ? imageMessage.fullImgPath
                                            : FileBytesStore.getOriginalPath(mActivity, imageMessage.deliveryId);
                                    uploadAndAddReply(bucketName, filePath, imageMessage, true);
                                }
                            }
                        }.executeOnExecutor(executor, new Void[0]);
                    }

                }
            }
        }
    }

    private void handleCameraResult(int resultCode, Intent data) {
        // isAdded guards against a result that arrives after the fragment was detached, since
        // startActivityForResult below needs a live fragment.
        if (resultCode != Activity.RESULT_CANCELED && isAdded()) {
            List<ImageFile> files = new ArrayList<>();
            ImageFile file = new ImageFile();
            file.imagePath = cameraImagePath;
            files.add(file);

            // The photo is not sent yet: it opens in the camera preview mode, whose result comes
            // back with request code 5 and is handled by handleCapturedImage.
            Intent intent = ImagePreviewActivity.newIntent(getActivity(), ImagePreviewActivity.ImagePreviewMode.CAMERA);
            intent.putExtra("image_select_list", (Serializable) files);
            startActivityForResult(intent, 5);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void handleCapturedImage(int resultCode, Intent data) {


        if (resultCode != Activity.RESULT_CANCELED) {
            // The preview may return its own path in the extra; when that is empty the path stored
            // when the camera was opened is used.
            String imagePath = data.getStringExtra("data_img_path");
            if (StringUtils.isEmpty(imagePath)) {
                imagePath = cameraImagePath;
            }
            if (!FileUtils.isIllegalPath(imagePath)) {
                // Copied into a local variable that is never reassigned, so the anonymous task
                // below can capture it.
                String path = imagePath;
                // Run with plain execute, so the task uses AsyncTask's default executor and not
                // the fragment's pool.
                new AsyncTask<Void, ImageChatMessage, ImageChatMessage>() {
                    @Override
                    protected void onPostExecute(ImageChatMessage imageMessage) {
                        onImageReady(imageMessage);
                    }

                    @Override
                    protected void onProgressUpdate(ImageChatMessage... values) {
                        publishImage(values);
                    }

                    @Override
                    protected ImageChatMessage doInBackground(Void... params) {
                        return buildImage(params);
                    }

                    protected ImageChatMessage buildImage(Void... params) {
                        byte[] buf = null;
                        String newImagePath = FileCache.getInstance().getFilePath(path, false);
                        // The photo is always recompressed to JPEG here, with no full-size option;
                        // its decoded width and height are written into the message before it is
                        // published.
                        Bitmap bitmap = FileBytesStore.decodeBitmap(newImagePath, true);
                        buf = BitmapUtils.bitmapToJpegBytes(bitmap, AppConfig.IMAGE_COMPRESS_SIZE);
                        ImageChatMessage imageMessage = buildImageChatMessage(buf, false);
                        imageMessage.info.height = bitmap.getHeight();
                        imageMessage.info.width = bitmap.getWidth();
                        publishProgress(imageMessage);

                        // The thumbnail comes from a second decode turned into a compressed PNG;
                        // its cache path then fills in the message's image info.
                        byte[] thumbBuf = FileBytesStore.compressThumbnail(BitmapUtils.bitmapToPng(FileBytesStore.decodeBitmap(newImagePath, false)));

                        ChatImageLoader.fillInfoFromFile(imageMessage, FileBytesStore.saveThumbnailBytes(mActivity, imageMessage.deliveryId, thumbBuf));
                        //存储原图
                        FileBytesStore.saveOriginalBytes(mActivity, imageMessage.deliveryId, buf);

                        return imageMessage;
                    }

                    protected void publishImage(ImageChatMessage... values) {
                        super.onProgressUpdate(values);
                        addReply(values[0]);
                    }

                    protected void onImageReady(ImageChatMessage imageMessage) {

                        // Always uploads the cached original to the normal image bucket with
                        // restart false.
                        uploadAndAddReply(UploadManager.TYPE_IMAGE, FileBytesStore.getOriginalPath(mActivity, imageMessage.deliveryId), imageMessage, false);
                    }
                }.execute(new Void[0]);
            }
        }
    }

    private void handleContactResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_CANCELED && data != null) {
            // Picks are read from the static holder that onViewCreated cleared, not from the
            // intent; the intent only needs to be non-null.
            List<ShowListItem> showListItems = UserSelectActivity.SelectedItemsHolder.getSelectedItems();
            List<UserHandleInfo> userHandleInfos = ShowListItemUtils.toUserHandleInfoList(showListItems);
            if (!CollectionUtils.isEmpty(userHandleInfos)) {
                atMembers.addAll(userHandleInfos);
            }

            // replaceMode is switched on only when more than one person was picked.
            if (showListItems.size() > 1) {
                inputView.replaceMode = true;
            }

            List<String> texts = buildAtTexts(userHandleInfos);
            inputView.mentionShown = true;
            // The caret offset is moved forward by each token's length while the tokens are
            // inserted one by one as image spans.
            int selectionStart = inputView.getEmojiIconEditText().getSelectionStart();
            for (String atText : texts) {
                selectionStart += atText.length();
                SpannableString spanString = createAtSpan(KeyboardUtil.createAtBitmap(mActivity, atText), atText);
                inputView.insertSpannable(spanString);
            }

            inputView.resetInputState();
            // insertSpannable takes out the typed "@", so the caret at the end of the inserted text
            // is one before selectionStart. For example, with the cursor at 5 (after the "@") and
            // tokens "@Ann " (5) and "@Bo " (4), selectionStart becomes 14 and the selection is set
            // to 13.
            inputView.getEmojiIconEditText().setSelection(selectionStart - 1);
        }
    }

    private SpannableString createAtSpan(Bitmap atBitmap, String atText) {
        SpannableString spanString = new SpannableString(atText);
        if (atBitmap != null) {
            ImageSpan span = new ImageSpan(mActivity, atBitmap);
            spanString.setSpan(span, 0, atText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }

    private List<String> buildAtTexts(List<UserHandleInfo> userHandleInfos) {
        List<String> atTexts = new ArrayList<>(userHandleInfos.size());
        StringBuilder atTextBuilder = new StringBuilder();
        if (bingModel.mMemberList.size() == userHandleInfos.size()) {
            atTextBuilder.append("@" + AtworkApplication.getResourceString(R.string.at_all_group)).append(" ");
            atAll = true;
            atTexts.add(atTextBuilder.toString());
        } else {
            for (int index = 0; index < userHandleInfos.size(); index++) {
                atTextBuilder.append("@").append(userHandleInfos.get(index).mShowName).append(" ");
                atTexts.add(index, atTextBuilder.toString());
                // Empties the builder so the next token does not include the previous name.
                atTextBuilder.setLength(0);
            }
        }
        return atTexts;
    }

    private void bindViews(View view) {
        // The header is inflated first so that its views exist before bindListeners sets handlers
        // on avatarView, voiceView and the others.
        initHeaderViews();
        rootLayout = view.findViewById(R.id.root_view);
        maskLayer = view.findViewById(R.id.v_mask_layer);
        backButton = view.findViewById(R.id.title_bar_common_back);
        titleView = view.findViewById(R.id.title_bar_common_title);
        replyRecyclerView = view.findViewById(R.id.rv_reply);
        noReplyView = view.findViewById(R.id.tv_no_reply_yet);
        inputView = view.findViewById(R.id.chat_detail_input_include);
        functionArea = view.findViewById(R.id.fl_function_area);
        chatMoreView = view.findViewById(R.id.chat_detail_chat_more_view);
        emojiconView = view.findViewById(R.id.chat_detail_chat_emojicon);
        // The emoji container starts hidden; showEmojiPanel and hideWithAnimation switch it later,
        // and the emoji fragment is placed inside it right away.
        emojiconView.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction()
                .add(R.id.chat_detail_chat_emojicon, emojiconFragment)
                .commit();
        // Shown by deleteReply and dismissed when the undo-success broadcast arrives.
        loadingDialog = new LoadingController(getActivity());
    }

    private void initHeaderViews() {
        // Inflated with no parent because the reply adapter adds it as a header later.
        mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.component_header_bing_detail, null);
        avatarView = mHeaderView.findViewById(R.id.iv_avatar);
        bingTitleLabel = mHeaderView.findViewById(R.id.tv_bing_title_label);
        timeView = mHeaderView.findViewById(R.id.tv_time);
        fromLabel = mHeaderView.findViewById(R.id.tv_from_label);
        fromNameView = mHeaderView.findViewById(R.id.tv_from_name);
        unreadView = mHeaderView.findViewById(R.id.tv_unread);
        textView = mHeaderView.findViewById(R.id.tv_bing_text);
        voiceView = mHeaderView.findViewById(R.id.tv_bing_voice);
        starView = mHeaderView.findViewById(R.id.iv_star);
        receiverLayout = mHeaderView.findViewById(R.id.rl_receiver);
        receiverLabel = mHeaderView.findViewById(R.id.tv_receiver_label);
        responseLayout = mHeaderView.findViewById(R.id.ll_bing_response);
        responseCountView = mHeaderView.findViewById(R.id.tv_bing_response_count);
        mediaRecyclerView = mHeaderView.findViewById(R.id.rv_media);
    }

    /**
     * Runs only after loadBingModel succeeded; setupLists creates the two adapters that the
     * broadcast receivers later refresh.
     */
    private void initUi() {
        titleView.setText(R.string.detail);
        chatMoreView.setupForBing();
        refreshBingContent();
        setupLists();
    }

    /**
     * Handles the reply actions: light refreshes only redraw; a UI refresh updates the confirm
     * label, the header and the receiver text; new replies are merged in; undone replies are
     * removed; an undo success closes the loading dialog; the attachment refresh redraws the media
     * list.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_REFRESH_BING_REPLY_LIGHTLY".equals(action)) {
                replyAdapter.notifyDataSetChanged();

            } else if ("ACTION_SEND_REPLY_FAILED".equals(action)) {
                replyAdapter.notifyDataSetChanged();

            } else if ("ACTION_REFRESH_UI".equals(action)) {
                refreshConfirmStatus();
                refreshHeaderInfo();
                refreshReceiver();

            } else if ("ACTION_NEW_REPLY".equals(action)) {
                List<PostMessage> messages = (List<PostMessage>) intent.getSerializableExtra("DATA_MESSAGES");
                for (PostMessage message : messages) {
                    // Only messages addressed to this bing are added, and only when they are not
                    // already in the list, so a broadcast for another bing or a repeated one adds
                    // nothing.
                    if (message.to.equals(bingModel.mBingId)
                            && !replyMessages.contains(message)) {
                        replyMessages.add(message);
                    }
                }

                refreshReplyList(true);
                // The whole received list is passed on to be marked read, not only the messages
                // that were added above.
                BingManager.getInstance().markMessagesRead(AtworkApplication.appContext, bingModel, messages);
            } else if ("ACTION_UNDO_REPLY".equals(action)) {
                List<String> deliveryIds = intent.getStringArrayListExtra("DATA_MSG_ID_LIST");
                if (!CollectionUtils.isEmpty(deliveryIds)) {
                    // Matches are gathered first and removed afterwards, because removing from
                    // replyMessages inside the for-each loop would throw
                    // ConcurrentModificationException.
                    List<PostMessage> replyList = new ArrayList<>();
                    for (PostMessage message : replyMessages) {
                        if (deliveryIds.contains(message.deliveryId)) {
                            replyList.add(message);
                        }
                    }

                    replyMessages.removeAll(replyList);
                    // Removal does not change the order of the remaining replies, so the list is
                    // not re-sorted.
                    refreshReplyList(false);
                }
            } else if ("UNDO_REPLY_SEND_SUCCESSFULLY".equals(action)) {
                loadingDialog.dismiss();

            } else if ("ACTION_REFRESH_BING_ATTACH_LIGHTLY".equals(action)) {
                attachmentAdapter.notifyDataSetChanged();
            }
        }
    };
    private BroadcastReceiver voiceStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_STOP_VOICE_REPLY".equals(action)) {
                VoiceMessage voiceMessage = (VoiceMessage) intent.getSerializableExtra("DATA_MESSAGES");

                // The message named in the broadcast is marked as stopped and the whole list
                // redrawn so its voice icon switches back.
                voiceMessage.playing = false;
                replyAdapter.notifyDataSetChanged();
            }
        }
    };

    private void registerReceivers() {
        // Listens for the same actions that the static broadcast methods at the end of this class
        // send; all of them go through LocalBroadcastManager on the application context, so they
        // stay within this app.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REFRESH_BING_REPLY_LIGHTLY");
        intentFilter.addAction("ACTION_REFRESH_BING_ATTACH_LIGHTLY");
        intentFilter.addAction("ACTION_SEND_REPLY_FAILED");
        intentFilter.addAction("ACTION_REFRESH_UI");
        intentFilter.addAction("ACTION_NEW_REPLY");
        intentFilter.addAction("ACTION_UNDO_REPLY");
        intentFilter.addAction("UNDO_REPLY_SEND_SUCCESSFULLY");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(refreshReceiver, intentFilter);

        // Voice-stop gets its own receiver and filter, registered and unregistered alongside the
        // first one.
        IntentFilter voiceStopIntentFilter = new IntentFilter();
        voiceStopIntentFilter.addAction("ACTION_STOP_VOICE_REPLY");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(voiceStopReceiver, voiceStopIntentFilter);
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(voiceStopReceiver);
    }

    private void bindListeners() {
        // The view handlers are created through each listener's create(this), so each one is bound
        // to this fragment.
        avatarView.setOnClickListener(BingDetailAvatarClickListener.create(this));

        voiceView.setOnClickListener(BingDetailVoiceClickListener.create(this));

        unreadView.setOnClickListener(BingDetailReadUnreadClickListener.create(this));

        backButton.setOnClickListener(BingDetailBackClickListener.create(this));

        starView.setOnClickListener(BingDetailFavorClickListener.create(this));

        rootLayout.setOnKeyboardChangeListener(BingDetailKeyboardListener.create(this));
        rootLayout.setOnKeyBoardHeightListener(IndexChangeListener.create(this));

        // One UploadTaskHolder receives every input bar event: panel switching, voice recording,
        // text sending and mention picking.
        inputView.setChatDetailInputListener(new UploadTaskHolder());

        receiverLayout.setOnClickListener(BingDetailReceiverAreaClickListener.create(this));
        receiverLabel.setOnClickListener(BingDetailMemberAreaClickListener.create(this));

        chatMoreView.setChatMoreViewListener(new ChatMoreView.ChatMoreViewListener() {
            @Override
            public void onImageClick() {
                // Opens the gallery picker with the full-size option offered, filtered by the
                // image MIME type; the result returns with request code 2.
                Intent intent = ImageSelectActivity.createIntent(AtworkApplication.appContext);
                intent.putExtra("DATA_OPEN_FULL_MODE_SELECT", true);
                intent.setType(imageMimeType);
                startActivityForResult(intent, 2);
            }

            @Override
            public void onCameraClick() {
                // The camera is refused while a VoIP meeting is being handled, with a toast and no
                // permission request.
                if (VoipCallUtils.isHandlingVoipMeeting()) {
                    ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
                    return;
                }

                PermissionManager.getInstance().requestPermissions(BingDetailFragment.this,
                        new String[]{Manifest.permission.CAMERA},
                        new PermissionCallback() {
                            @Override
                            public void onAllPermissionsGranted() {
                                // Even with permission granted, a device without a camera only
                                // gets a toast; otherwise the photo path is stored for the request
                                // code 1 result.
                                if (!AtworkApplication.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                    ToastUtils.showToast(getResources().getString(R.string.CAN_NOT_FOUND_CAMERA));
                                } else {
                                    cameraImagePath = CameraUtil.takePhoto(BingDetailFragment.this, 1);
                                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                }
                            }

                            @Override
                            public void onPermissionDenied(String permission) {
                                KeyboardUtil.showPermissionDenied(getContext(), Manifest.permission.CAMERA);
                            }
                        });
            }

            @Override
            public void onFileClick() {
                // Opens the file picker in send mode; its list comes back with request code 3.
                Intent intent = FileSelectActivity.newIntent(AtworkApplication.appContext, FileSelectActivity.FileSelectMode.SEND, false);
                startActivityForResult(intent, 3);
            }

            @Override
            public void onContactClick() {

            }

            @Override
            public void onLocationClick() {
            }

            @Override
            public void onVideoClick() {
            }

            @Override
            public void onVoiceCallClick() {

            }

            @Override
            public void onDropboxClick() {
                // Opens the logged-in user's own dropbox in the configured domain in send mode;
                // the chosen items come back as messages with request code 6.
                Dropbox dropbox = new Dropbox();
                dropbox.mDomainId = AppConfig.DOMAIN_ID;
                dropbox.mSourceId = AccountManager.getInstance().getLoginUserId(mActivity);
                dropbox.sourceType = Dropbox.SourceType.User;

                Intent intent = SaveToDropboxActivity.newIntent(mActivity, dropbox, DropboxBaseActivity.Mode.Send, false);
                startActivityForResult(intent, 6);
            }

            @Override
            public void onCollectClick() {
            }

            @Override
            public void onSettingsClick() {
            }
        });
    }

    /**
     * Listens to the reply input: panels, the more panel, voice recording and sending text.
     */
    class UploadTaskHolder implements ChatDetailInputListener {
        @Override
        public void hideKeyboard() {

            // The reaction is posted with a 100 ms delay on a new Handler rather than run inside
            // the input callback.
            new Handler().postDelayed(UploadStartedRunnable.create(this), 100L);

        }

        void showMorePanelSafely(){
            // getActivity() is checked because this can run from delayed work after the fragment
            // has been detached, and showMorePanel needs the activity window.
            if(getActivity() != null) {
                showMorePanel();
            }
        }

        @Override
        public void scrollToBottom() {
            // This input callback opens the emoji panel.
            showEmojiPanel();
        }

        @Override
        public void refreshList() {

            // This input callback closes the function panels and brings back the keyboard.
            closePanels();
        }

        @Override
        public void clearInput() {
            // Runs when recording is cancelled from outside; it posts the UI part to the main
            // thread, then discards the recording and stops sampling if a recorder exists.
            LogUtil.e("Audio", "system cancel");
            new Handler().post(UploadFailedRunnable.create(this));

            if (audioRecorder != null) {
                audioRecorder.discardRecording();
                audioRecorder.cancelSampling();
            }
        }

        void dismissRecordDialog() {

            // dismissAllowingStateLoss avoids the exception that a plain dismiss raises after the
            // activity state has been saved.
            recordDialog.dismissAllowingStateLoss();
        }

        @Override
        public void showLoading() {
            Log.e("Audio", "record");
            // A dialog that is still added is dismissed before show, since showing a
            // DialogFragment that is already added throws.
            if (recordDialog.isAdded()) {
                Log.e("Audio", "dialog dismiss");
                recordDialog.dismiss();
            }
            recordDialog.show(getFragmentManager(), "RECORD");

            // A new recorder is made for each recording, and any voice that is playing is stopped
            // before recording starts.
            audioRecorder = new VoiceRecordPlayer();
            VoiceRecordPlayer.stopPlaying();
            audioRecorder.setRecordCallback(new UploadResultHolder());
            audioRecorder.startRecording();
        }

        /**
         * Results of a voice recording; they come on the recorder's thread and are handled on
         * the main thread.
         */
        class UploadResultHolder implements VoiceRecordPlayer.RecordCallback {
            @Override
            public void timeout() {
                // The recorder calls back off the main thread, so the timeout tip is moved to the
                // UI thread before the dialog and toast are touched.
                Log.e("Audio", "record time out");
                //改到主线程操作
                mActivity.runOnUiThread(ResultCompleteRunnable.create(this));

            }

            void showTimeoutTip() {
                recordDialog.dismiss();

                ToastUtils.showToast(getResources().getString(R.string.recored_timeout));
            }

            @Override
            public void onRecordFinished(final String path, final int duration) {
                //将post更改到主线程去做
                getActivity().runOnUiThread(TextCodeCallRunnable.create(this, path, duration));

            }

            void sendVoiceRecord(String path, int duration) {
                User from = AtworkApplication.getLoginUser();
                // Builds a voice message from the logged-in user to this bing, using the recorded
                // path and duration.
                VoiceMessage recordMessage = VoiceMessage.createVoice(mActivity,
                        path, duration, from, bingModel.mBingId,
                        ChatType.User, ChatType.Bing, bingModel.mBingDomainId,
                        MessageBodyType.Voice, null, null, false, -1L, -1L);
                //上传语音消息 发送到气泡消息
                uploadAndAddReply(UploadManager.TYPE_FILE, VoiceMessage.getAmrPath(mActivity, recordMessage.deliveryId), recordMessage, false);
            }

            @Override
            public void onRecordTooShort() {
                LogUtil.e("Audio", "record too short");
                // A too-short recording only changes the dialog state here; nothing is sent.
                recordDialog.setRecordStatus(RecordDialogFragment.RecordStatus.TOO_SHORT);
            }

            @Override
            public void onSilenceDetected() {
                LogUtil.e("Audio", "record failed");
                // Sampling stops at once on the recorder's thread; the failure dialog is shown
                // later on the UI thread.
                audioRecorder.cancelSampling();
                getActivity().runOnUiThread(ResultSuccessRunnable.create(this));
            }
            void showRecordFailedDialog() {
                // The app name is formatted into the no-permission tip; the dialog keeps only its
                // left button.
                String appName = getString(R.string.app_name);
                if (recordDialog.isAdded()) {
                    recordDialog.dismiss();
                }
                audioRecorder.discardRecording();
                new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.SIMPLE)
                        .setContentText(getString(R.string.tip_record_fail_no_auth, appName))
                        .hideRightButton()
                        .setLeftButtonTextRes(R.string.i_known)
                        .show();
            }
        }

        @Override
        public void onVoiceRecordEnd() {
            // The end of recording is handled 200 ms later on a new Handler.
            new Handler().postDelayed(UploadFinishedRunnable.create(this), 200L);
        }

        void stopRecordingAndDismiss() {
            // Does nothing when no recording was ever started, since audioRecorder is still null
            // then.
            if (audioRecorder != null) {
                audioRecorder.stopRecording();
                if (recordDialog.isAdded()) {
                    recordDialog.dismiss();
                }
            }
        }

        @Override
        public void onStart() {
            // This callback switches the record dialog to its cancel state, and onRecordResume
            // switches it back to recording.
            recordDialog.setRecordStatus(RecordDialogFragment.RecordStatus.CANCEL);
        }

        @Override
        public void onStop() {
            LogUtil.e("Audio", "record cancel");
            if (null == audioRecorder) {
                LogUtil.e("Audio", "mAudioRecord null");
            } else {
                //should discard the current recording
                audioRecorder.discardRecording();
                audioRecorder.cancelSampling();

                new Handler().postDelayed(UploadCanceledRunnable.create(this), 200L);
            }
        }

        void dismissRecordDialogIfAdded() {
            if (recordDialog.isAdded()) {
                recordDialog.dismiss();
            }
        }

        @Override
        public void notifyDataChanged() {
            // Moves the reaction to this event onto the UI thread.
            mActivity.runOnUiThread(UploadSucceededRunnable.create(this));
        }

        void discardRecordingAndDismiss() {
            audioRecorder.discardRecording();
            recordDialog.dismiss();
            if (recordDialog.isAdded()) {

            }
        }

        @Override
        public void showTitle(String text) {
            // When "all" was picked, the text is first rewritten by KeyboardUtil.replaceAtAll.
            if (atAll) {
                text = KeyboardUtil.replaceAtAll(text);
            }
            // The text message is addressed to this bing and carries the bing sender's id as its
            // last argument.
            TextChatMessage textMessage = TextChatMessage.newOutgoingMessage(AtworkApplication.appContext, text, bingModel.mBingId, bingModel.mBingDomainId,
                    ChatType.Bing, null, null, false, -1L, -1L, bingModel.mSenderId);
            // Mention data, with textType set to 1, is added only when at least one user was
            // mentioned; plain text keeps its default type.
            if (atMembers.size() > 0) {
                textMessage.textType = 1;
                textMessage.setAtUsers(atMembers);
                textMessage.setAtAll(atAll);
            }
            sendMessage(textMessage);
            // Mentions, the input and the all-members flag are reset after every send so the next
            // message starts clean.
            atMembers.clear();
            inputView.clearInput();
            atAll = false;
        }

        @Override
        public void onAtMemberClick() {
            // Flagged before the picker opens so that onStart schedules a refresh when it closes;
            // the pick returns with request code 4.
            returningFromSelect = true;
            Intent intent = ContactCommonListActivity.newIntent(getActivity(), BingSelectMode.SELECT,
                    ChatType.Bing, bingModel.mBingId, bingModel.mOrgCode);
            startActivityForResult(intent, 4);
        }

        @Override
        public void onRecordResume() {
            recordDialog.setRecordStatus(RecordDialogFragment.RecordStatus.RECORDING);
        }

        @Override
        public void onResetInput() {
            resetInputPanels();
        }

        @Override
        public void onInputStateChanged() {

        }

        @Override
        public boolean isAtBottom() {
            // Answers from the record dialog's state: true while its record view is active.
            return recordDialog.isRecordViewActive();
        }

        @Override
        public void onRefresh() {
            atMembers.clear();
        }
    }

    void onAvatarClick(View view) {
        // The sender's profile opens only if the fragment is still added when the user lookup
        // returns.
        UserManager.getInstance()
                .fetchUserById(getActivity(), bingModel.mSenderId, bingModel.mSenderDomainId,
                        new UserApi.UserCallback() {
                            @Override
                            public void onSuccess(@NonNull User user) {
                                if (isAdded()) {
                                    FragmentActivity activity = getActivity();
                                    activity.startActivity(PersonalInfoActivity.newIntent(activity, user));
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                ErrorHandler.handleError(errorCode, errorMsg);
                            }
                        });
    }

    void onVoiceClick(View view) {
        // Taps closer together than 500 ms are ignored; otherwise the tap toggles between stopping
        // and starting the bing's voice.
        if (!KeyboardUtil.isFastClick(500)) {
            if (audioPlaying) {
                audioPlaying = false;
                VoiceRecordPlayer.stopPlaying();

            } else {
                playAudio();
            }
        }
    }

    void onReadUnreadClick(View view) {
        // The read/unread screen opens on the Read view once everyone has confirmed, and on the
        // Unread view otherwise.
        ReadUnreadFilter.Value value = bingModel.isAllConfirmed() ? ReadUnreadFilter.Value.Read : ReadUnreadFilter.Value.Unread;
        startActivity(BingReadUnreadActivity.newIntent(getActivity(), bingModel.mBingId, value));
    }

    /**
     * Both getters return the single listener instances built when the fragment was created.
     */
    public EmojiconGridFragment.OnEmojiconClickedListener getEmojiconItemListener() {
        return emojiconItemListener;
    }

    public EmojiconsFragment.OnEmojiconBackspaceClickedListener getEmojiconBackspaceListener() {
        return emojiconBackspaceListener;
    }

    void onEmojiBackspace(View view) {
        EmojiconsFragment.backspace(inputView.getEmojiIconEditText());
    }

    void onEmojiInput(Emojicon emojicon) {

        EmojiconsFragment.input(inputView.getEmojiIconEditText(), emojicon);
    }

    void onBackClick(View view) {
        onBackPressed();
    }

    void onFavorClick(View view) {
        // The server is asked for the opposite of the current stick flag; the local flag, the star
        // icon and the list refresh change only after success.
        BingManager.getInstance().setStick(bingModel.mBingId,
                bingModel.mBingDomainId, !bingModel.mStick,
                new BingManager.SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        bingModel.mStick = !bingModel.mStick;
                        refreshFavorIcon();
                        BingBroadcastSender.sendRefreshUiAdapter();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(errorCode, errorMsg);
                    }
                });
    }

    void onKeyboardChange(int type) {
        // Type -3 prepares the more-input panel only while keyboardShowing is false and then sets
        // it; type -2 resets that flag and the user-loading flag. Any other type does nothing.
        if (type == -3) {
            if (!keyboardShowing) {
                showMoreInputPanel();
                keyboardShowing = true;
            }
        } else if (type == -2) {
            keyboardShowing = false;
            userLoading = false;
        }
    }

    void onKeyboardHeightChanged(int index) {

        // The height is both stored in settings and cached, so panels opened later, even on
        // another screen, match the keyboard.
        AppSettings.setKeyboardInputHeight(getActivity(), index);
        keyboardHeight = index;
    }

    void onReceiverAreaClick(View view) {
        openMemberList();
    }

    void onMemberAreaClick(View view) {
        openMemberList();
    }

    /**
     * The receiver label and the area around it open the same member list, in show-only mode.
     */
    private void openMemberList() {
        startActivity(ContactCommonListActivity.newIntent(getActivity(),
                BingSelectMode.SHOW, ChatType.Bing,
                bingModel.mBingId, bingModel.mOrgCode));
    }

    private void playAudio() {
        // Playback is refused during a VoIP meeting, the same rule the camera button follows.
        if (VoipCallUtils.isHandlingVoipMeeting()) {
            ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }

        // Wraps the bing's media id and its original message id so the player can treat the bing's
        // own voice like a reply.
        MediaIdentifiable playable = new MediaIdentifiable() {
            @Override
            public String getMediaId() {
                return bingModel.mMediaId;
            }

            @Override
            public String getDeliveryId() {
                return bingModel.mBingMessage.mOriginalMessageId;
            }
        };

        // Nothing plays while the media is still being uploaded; audioPlaying is set only when
        // playback actually starts and is reset in onPlaybackEnd.
        if (!UploadManager.isUploading(playable.getMediaId())) {
            audioPlaying = true;
            VoiceRecordPlayer.playBingMessage(getActivity(),
                    playable,
                    new BingDetailRefreshTask());
        }
    }

    /**
     * Follows the playback of the bing's own voice and switches its icon.
     */
    class BingDetailRefreshTask implements VoicePlaybackListener {
        @Override
        public void start() {
            // Posted onto voiceView so the icon change runs on the UI thread; the icon methods
            // check isAdded before touching resources.
            voiceView.post(BingDetailRefreshTaskRunnable.create(this));
        }

        void showStopIcon() {
            if (isAdded()) {
                voiceView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.mipmap.icon_bing_voice_stop), null, null, null);
            }
        }

        @Override
        public void onPlaybackEnd(MediaIdentifiable playable) {
            // The flag is reset right away so the next tap starts playback again; the icon swap is
            // posted.
            audioPlaying = false;
            voiceView.post(RefreshTaskRunnable.create(this));
        }

        void showPlayIcon() {
            if (isAdded()) {
                voiceView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.mipmap.icon_bing_voice_play), null, null, null);
            }
        }
    }

    private boolean loadBingModel() {
        // The keyboard height is read first, so panel sizes are known before the input view is
        // tied to this fragment.
        keyboardHeight = loadKeyboardHeight();

        Bundle bundle = getArguments();
        if (bundle != null) {
            String bingId = bundle.getString("DATA_BING_ROOM_ID");

            // A missing id or unknown bing leaves bingModel null; that case shows a toast,
            // finishes and returns false.
            bingModel = BingManager.getInstance().findBing(getActivity(), bingId);
            if (bingModel == null) {
                ToastUtils.showToast(R.string.bing_not_exists);
                finish();
                return false;
            }
        }

        // The input view is bound to this fragment only when loading did not fail.
        inputView.setFragment(this);

        return true;
    }

    private void setupLists() {
        // Links come first and file attachments after, in the order held by the model.
        List<BingItem> attachments = new ArrayList<>();
        attachments.addAll(bingModel.mLinkList);
        attachments.addAll(bingModel.mAttachList);
        attachmentAdapter = new BingAttachmentAdapter(getActivity(), attachments,
                bingModel.isSentByMe(getActivity()));

        attachmentAdapter.setAttachmentListener(new BingAttachmentListener() {
            @Override
            public void onHyperlinkClick(BingHyperlink hyperlink) {
                // The webview gets a chat message built from the link's url, cover, title and
                // summary along with the url and title.
                ChatMessage metaData = new ChatMessage();
                metaData.url = hyperlink.mUrl;
                metaData.mCoverUrl = hyperlink.mCoverUrl;
                metaData.title = hyperlink.mTitle;
                metaData.summary = hyperlink.mSummary;

                WebViewControlAction webViewAction = WebViewControlAction.newAction()
                        .setUrl(hyperlink.mUrl)
                        .setTitle(hyperlink.mTitle)
                        .setChatMessage(metaData);

                Intent linkIntent = WebViewActivity.createIntent(getActivity(), webViewAction);
                getActivity().startActivity(linkIntent);
            }

            @Override
            public void onImageAttachmentClick(BingAttachment attachment) {
                openAttachmentPreview(attachment);
            }

            @Override
            public void onFileAttachmentClick(BingAttachment attachment) {
                showFileStatusDialog(bingModel.mSourceId, attachment);
            }
        });

        // Vertical scrolling is turned off for the attachment list inside the header, so the outer
        // reply list does all the scrolling.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mediaRecyclerView.setLayoutManager(layoutManager);
        mediaRecyclerView.setAdapter(attachmentAdapter);

        // The adapter shares replyMessages and gets the header view, so the header sits at the top
        // of the reply list.
        replyAdapter = new BingReplyListAdapter(getActivity(), replyMessages, bingModel.mSourceId, BingReplyItemListener.create(this));
        replyAdapter.addHeaderView(mHeaderView);
        replyAdapter.setReSendListener(BingDetailMessageListener.create(this));
        replyAdapter.setMediaListener(new BingMediaListener() {
            @Override
            public void onImageClick(ImageChatMessage imageMessage) {
                openImagePreview(imageMessage);
            }

            @Override
            public void onFileClick(FileChatMessage fileMessage) {
                // File replies that are GIF or still images open in the image viewer, like image
                // replies; other files open the file status dialog.
                if (fileMessage.isGifImage() || fileMessage.isStaticImageType()) {
                    openImagePreview(fileMessage);

                } else {
                    showChatFileDialog(fileMessage);
                }

            }
        });

        replyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        replyRecyclerView.setAdapter(replyAdapter);
    }

    void onReplyClick(int position) {
        PostMessage reply = replyMessages.get(position);
        // A tap on your own reply offers deletion only when it is not a confirm message and has
        // been sent; a tap on someone else's reply loads that sender as a list item.
        if (User.isLoginUser(getActivity(), reply.from)) {
            if (!(reply instanceof BingConfirmMessage)) {
                if (MessageStatus.Sended == reply.chatStatus) {
                    confirmDeleteReply(reply);
                }
            }
        } else {
            // userLoading is raised and a runnable is posted to run after 2 seconds, while the
            // sender's item is loaded by org, domain and id.
            userLoading = true;
            new Handler().postDelayed(BingDetailLoadRunnable.create(this), 2000L);
            ShowListUtils.loadShowItem(getActivity(),
                    bingModel.mOrgCode,
                    reply.mFromDomain,
                    reply.from,
                    BingDetailShowItemCallback.create(this));
        }
    }

    void resetUserLoading() {
        userLoading = false;
    }

    void onSelectedItem(ShowListItem showListItem) {
        // A null item from the lookup is ignored; otherwise the person is inserted as a mention.
        if (showListItem != null) {

            appendAtMember(showListItem);
        }
    }

    void sendReply(PostMessage message) {
        // Used to send a reply again: the time, status and the user's avatar and name are
        // refreshed before the message is routed by type.
        message.deliveryTime = DateUtils.getCurrentTimeWithOffset();
        message.chatStatus = MessageStatus.Sending;
        message.mMyAvatar = AccountManager.getInstance().getLoginUserAvatar(AtworkApplication.appContext);
        message.mMyName = AccountManager.getInstance().getLoginUserName(AtworkApplication.appContext);
        dispatchSend(message);
    }

    private void confirmDeleteReply(PostMessage comment) {
        new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.SIMPLE)
                .setContentRes(R.string.delete_my_reply)
                .setRightButtonTextRes(R.string.delete).setPositiveListener(BingDetailPostResultCallback.create(this, comment))
                .show();
    }

    void deleteReply(PostMessage comment, DialogCallbacks postResultCallback) {
        // The loading dialog stays up until the undo-success broadcast; the reply leaves the list
        // only when the undo-reply broadcast names its deliveryId.
        loadingDialog.show();
        BingUndoPost undoPost = BingUndoPost.buildOutgoing(AtworkApplication.appContext, bingModel.mBingId, bingModel.mBingDomainId, comment.deliveryId);
        BingManager.getInstance().clearNoticeForEnvelope(undoPost);
        BingManager.getInstance().sendMessage(undoPost);
    }

    private void fetchReplies() {
        // Stored replies are loaded for this bing id; the callback is made by
        // BingDetailListCallback.create(this).
        BingManager.getInstance().loadMessages(getActivity(), bingModel.mBingId, BingDetailListCallback.create(this));
    }

    void appendReplies(List list) {
        // A loaded batch is added without a duplicate check, then sorted and redrawn, saved as
        // read, and other lists are asked to refresh.
        replyMessages.addAll(list);
        refreshReplyList(true);
        saveBingState();
        BingBroadcastSender.sendRefreshUiAdapter();
    }

    private void saveBingState() {
        // Guarded because onStop also runs when loading failed and bingModel was never set.
        if (bingModel != null) {
            BingManager.getInstance().clearBingFlags(bingModel.mBingId);
            ChatSearchManager.getInstance().clearChatHistory(bingModel.mBingId);
            BingManager.getInstance().markMessagesRead(AtworkApplication.appContext,
                    bingModel, replyMessages);
        }
    }

    /**
     * Reply order: the later delivery first (DateUtils.compareTimeMillis with the arguments
     * swapped).
     */
    static int comparePostsForAppend(PostMessage first, PostMessage second) {
        return DateUtils.compareTimeMillis(second.deliveryTime, first.deliveryTime);
    }

    /**
     * The image viewer's order, the same as the replies' so indexes follow the reply list.
     */
    static int comparePostsForRefresh(PostMessage first, PostMessage second) {
        return DateUtils.compareTimeMillis(second.deliveryTime, first.deliveryTime);
    }

    private void sortReplies() {
        // Sorts in place the same list the adapter holds, so the adapter needs only a redraw
        // afterwards.
        Collections.sort(replyMessages, BingDetailPostComparator.getComparator());
    }

    private void refreshBingContent() {
        if (bingModel != null) {
            refreshHeaderInfo();

            // Text bings show the text view and voice bings show the duration followed by a double
            // quote; other content types leave both views as they were laid out.
            if (BingContentType.TEXT == bingModel.mContentType) {
                textView.setVisibility(View.VISIBLE);
                voiceView.setVisibility(View.GONE);

                textView.setText(bingModel.mContent);
            } else if (BingContentType.VOICE == bingModel.mContentType) {
                textView.setVisibility(View.GONE);
                voiceView.setVisibility(View.VISIBLE);

                voiceView.setText(bingModel.mVoiceDuration + "\"");
            }

            // For a bing raised in a discussion, the "from" row appears only once the discussion's
            // name has been fetched; a failed fetch leaves it hidden.
            if (ChatTargetType.DISCUSSION == bingModel.mSourceType) {
                DiscussionManager.getInstance().fetchDiscussion(getActivity(), bingModel.mSourceId, new DiscussionApi.DiscussionGetCallback() {
                    @Override
                    public void onSuccess(@NonNull Discussion discussion) {
                        fromLabel.setVisibility(View.VISIBLE);
                        fromNameView.setVisibility(View.VISIBLE);
                        fromNameView.setText(discussion.mName);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(errorCode);
                    }
                });
            }

            timeView.setText(TimeUtils.getDetailedRelativeTime(getActivity(), bingModel.mCreateTime));

            refreshFavorIcon();
            refreshReceiver();
        }
    }

    private void refreshHeaderInfo() {
        // The avatar and title are drawn from the sender's id and domain, and the title uses the
        // received-bing format string.
        AvatarLoader.showUserAvatar(avatarView, bingModel.mSenderId, bingModel.mSenderDomainId, true, true);

        ContactRequest builder = ContactRequest.newRequest().
                setTextView(bingTitleLabel).
                setUserId(bingModel.mSenderId).
                setDomainId(bingModel.mSenderDomainId).
                setSourceId(bingModel.mSourceId).
                setFormat(getActivity().getString(R.string.bing_msg_receive_title));

        BingManager.getInstance().bindSenderView(builder);

    }

    private void refreshConfirmStatus() {
        // Shows the all-confirmed text, or the unconfirmed count formatted into the not-confirmed
        // string.
        if (bingModel.isAllConfirmed()) {
            unreadView.setText(R.string.bing_all_confirm);
        } else {
            unreadView.setText(getStrings(R.string.bing_not_confirm_sum, bingModel.getUnconfirmedCount()));
        }
    }

    private void refreshFavorIcon() {
        // The star icon follows mStick, which onFavorClick flips only after the server agreed.
        if (bingModel.mStick) {
            starView.setImageResource(R.mipmap.icon_bing_favor);

        } else {
            starView.setImageResource(R.mipmap.icon_bing_un_favor);
        }
    }

    public void refreshReceiver() {
        // No members clears the label; otherwise the first member's name is shown, and with more
        // than one member a suffix holding the count is appended. For example, three members give
        // the first name followed by the suffix formatted with 3.
        List<BingMember> members = bingModel.mMemberList;
        if (CollectionUtils.isEmpty(members)) {
            receiverLabel.setText("");

        } else {
            ContactRequest builder = ContactRequest.newRequest()
                    .setTextView(receiverLabel)
                    .setUserId(members.get(0).getId())
                    .setDomainId(members.get(0).getDomainId())
                    .setSourceId(bingModel.mSourceId);

            if (1 != members.size()) {
                builder.setFormat("%s" + AtworkApplication.getResourceString(R.string.bing_select_contact_suffix, members.size()));
            }

            DisplayNameUtils.showName(builder);
        }
    }

    private void showFileStatusDialog(String orgCode, FileStatusInfo attachment) {
        // The id passed as orgCode is the bing's source id; playback is stopped and the keyboard
        // hidden once the dialog is shown.
        FileStatusDialog fileDialog = new FileStatusDialog();
        fileDialog.setFileInfo(orgCode, attachment);
        fileDialog.setUpdateFileDataListener(BingDetailFileStatusListener.create(this));
        fileDialog.show(getChildFragmentManager(), "FILE_DIALOG");

        VoiceRecordPlayer.stopPlaying();
        KeyboardUtil.hideKeyboard(getActivity(), inputView.getEmojiIconEditText());
    }

    void onFileStatusChanged(FileStatusInfo file) {
        // A file change stores the whole bing message again through ChatSearchManager.
        ChatSearchManager.getInstance().saveBingMessage(AtworkApplication.appContext, bingModel.mBingMessage);
    }

    private void showChatFileDialog(FileChatMessage fileMessage) {
        FileStatusFragment fileDialog = new FileStatusFragment();
        // Reply files use the chat file dialog with the bing's source id, and opening it also
        // stops playback and hides the keyboard.
        fileDialog.setFileMessage(bingModel.mSourceId, fileMessage, null);
        fileDialog.show(getChildFragmentManager(), "FILE_DIALOG");

        VoiceRecordPlayer.stopPlaying();
        KeyboardUtil.hideKeyboard(getActivity(), inputView.getEmojiIconEditText());
    }

    private void openImagePreview(PostMessage message) {

        // The shared viewer list is rebuilt from the replies first, so the index below refers to
        // that list.
        fillChatImages();

        // The tapped message's position in the rebuilt list is passed as the starting image.
        int deliveryIndex = ImageSwitchInChatActivity.sImageMessages.indexOf(message);

        Intent intent = new Intent();
        intent.putExtra("image_count", deliveryIndex);
        intent.setClass(AtworkApplication.appContext, ImageSwitchInChatActivity.class);
        intent.putExtra("session", BingMessageUtils.buildTarget(bingModel));

        launchActivity(intent, false);
        KeyboardUtil.hideKeyboard(getActivity(), inputView.getEmojiIconEditText());
    }

    private void openAttachmentPreview(BingAttachment attachment) {
        fillAttachmentImages();

        int messageIndex = 0;
        // The attachment is found by comparing deliveryId with its URL, which fillAttachmentImages
        // set; when none matches, the index ends equal to the list size.
        for (PostMessage curMessage : ImageSwitchInChatActivity.sImageMessages) {
            if (curMessage.deliveryId.equals(attachment.getUrl())) {
                break;
            }
            messageIndex++;
        }

        Intent intent = new Intent();
        intent.putExtra("image_count", messageIndex);
        intent.setClass(AtworkApplication.appContext, ImageSwitchInChatActivity.class);
        intent.putExtra("session", BingMessageUtils.buildTarget(bingModel));
        // Attachment previews also pass the bing id, which reply previews do not.
        intent.putExtra("DATA_BING_ID", bingModel.mBingId);

        launchActivity(intent, false);
        KeyboardUtil.hideKeyboard(getActivity(), inputView.getEmojiIconEditText());
    }

    private void fillAttachmentImages() {
        // The shared static list is cleared first, so it holds only this bing's image attachments.
        ImageSwitchInChatActivity.sImageMessages.clear();
        for (BingAttachment attachment : bingModel.mAttachList) {
            if (attachment.isImageFile()) {
                ImageChatMessage sessionMessage = new ImageChatMessage();

                sessionMessage.mBodyType = MessageBodyType.Image;
                // The attachment URL serves as the delivery id, which is what
                // openAttachmentPreview searches for.
                sessionMessage.deliveryId = attachment.getUrl();
                sessionMessage.mediaId = attachment.mMediaId;
                sessionMessage.isGif = attachment.isGifFile();
                ImageSwitchInChatActivity.sImageMessages.add(sessionMessage);
            }
        }
    }

    private void fillChatImages() {
        ImageSwitchInChatActivity.sImageMessages.clear();
        for (PostMessage message : replyMessages) {
            // Image replies always qualify; file replies count only when they are GIF or still
            // images, the same rule the media listener uses.
            if (message instanceof ImageChatMessage || message instanceof FileChatMessage) {
                if (message instanceof FileChatMessage) {
                    if (((FileChatMessage) message).isGifImage() || ((FileChatMessage) message).isStaticImageType()) {
                        ImageSwitchInChatActivity.sImageMessages.add(message);
                    }
                } else {
                    ImageSwitchInChatActivity.sImageMessages.add(message);
                }
            }
        }

        Collections.sort(ImageSwitchInChatActivity.sImageMessages, NewBingPostComparator.getComparator());
    }

    private void appendAtMember(@NonNull ShowListItem member) {
        // A mention cannot go into voice mode, so the input is switched to text first.
        if (inputView.getChatInputType() == InputType.Voice) {
            inputView.setTextMode(true);
        }
        inputView.insertMode = true;
        // insertMode is held true only while the chip is inserted; the caret then goes right after
        // the token, for example from 3 to 8 for "@Ann ".
        int selectionStart = inputView.getEmojiIconEditText().getSelectionStart();
        StringBuilder atTextBuilder = new StringBuilder();
        atTextBuilder.append("@").append(member.getTitle()).append(" ");
        selectionStart += atTextBuilder.length();

        SpannableString spanString = createAtSpan(KeyboardUtil.createAtBitmap(mActivity, atTextBuilder.toString()), atTextBuilder.toString());
        inputView.insertSpannable(spanString);
        // The person is also recorded for the next text message, and the panels close so the
        // keyboard comes back.
        atMembers.add(ShowListItemUtils.toUserHandleInfo(member));
        closePanels();
        inputView.insertMode = false;
        inputView.getEmojiIconEditText().setSelection(selectionStart);
    }

    @Override
    protected boolean onBackPressed() {
        // The keyboard is hidden before the activity finishes; returning false reports that the
        // press was not consumed.
        hideSoftInput();
        finish();
        return false;
    }

    private void showMorePanel() {
        // Only when the more view is not already visible: the emoji panel slides away, the more
        // view is scheduled to appear, and the panel area opens.
        if (!chatMoreView.isShown()) {
            hideWithAnimation(chatMoreView, emojiconView);
            openPanel();
        }
    }

    public void hideWithAnimation(final View targetView, final View panelView) {
        // A panel that is already gone needs no animation, so the target is scheduled directly;
        // otherwise it slides down by its own height over 100 ms and is hidden before the target
        // is scheduled.
        if (View.GONE == panelView.getVisibility()) {
            postAfterHide(targetView);
        } else {
            panelHideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            panelHideAnimation.setDuration(100);
            panelHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    panelView.setVisibility(View.GONE);
                    postAfterHide(targetView);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            panelView.startAnimation(panelHideAnimation);

        }
    }

    public void postAfterHide(final View targetView) {
        // The target view is handled 100 ms after the hide, through a runnable made by
        // BingDetailViewRunnable.create(this, targetView).
        targetView.postDelayed(BingDetailViewRunnable.create(this, targetView), 100);
    }

    void showWithAnimation(final View panelView) {
        // The area and the panel become visible first; the panel then slides up from one full
        // height below to its place over 100 ms, starting on the next draw.
        functionArea.setVisibility(View.VISIBLE);
        panelView.setVisibility(View.VISIBLE);

        panelShowAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        panelShowAnimation.setDuration(100);
        panelView.setAnimation(panelShowAnimation);
    }

    private void openPanel() {
        // ADJUST_NOTHING is set before the keyboard is hidden so the window keeps its size and the
        // panel takes the keyboard's place without a jump.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setPanelHeight(computePanelHeight());
        functionArea.setVisibility(View.VISIBLE);
        hideSoftInput();
    }

    private void hideSoftInput() {
        KeyboardUtil.hideKeyboard(getActivity(), inputView.getEmojiIconEditText());
    }

    private void showEmojiPanel() {
        // The emoji height is refreshed every call; opening and swapping happen only when the
        // emoji view is not visible yet.
        emojiconView.getLayoutParams().height = computePanelHeight();
        if (!emojiconView.isShown()) {
            openPanel();
            hideWithAnimation(emojiconView, chatMoreView);
        }
    }

    private void showMoreInputPanel() {
        // When the more view is hidden, the window is told to keep the soft keyboard hidden; then
        // all panels close and the face button comes back.
        chatMoreView.getLayoutParams().height = computePanelHeight();
        if (!chatMoreView.isShown()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        hidePanels();
        inputView.showFaceButton();
    }

    private int computePanelHeight() {
        // At least 230dp, raised to the saved keyboard height when that is larger; for example
        // with 230dp = 690 px and a keyboard of 800 px the panel is 800 px, and with the -1 start
        // value it stays 690 px.
        int height = DensityUtils.dip2px(getActivity(), 230.0F);
        if (height <= keyboardHeight) {
            height = keyboardHeight;
        }

        return height;
    }

    private void setPanelHeight(int height) {
        // Only the function area and the more view are sized here; the emoji view gets its height
        // in showEmojiPanel.
        functionArea.getLayoutParams().height = height;
        chatMoreView.getLayoutParams().height = height;
    }

    private int loadKeyboardHeight() {

        return AppSettings.getKeyboardInputHeight(getActivity());
    }

    /**
     * 将功能区隐藏，不影响键盘
     */
    private void hidePanels() {
        functionArea.setVisibility(View.GONE);
        chatMoreView.setVisibility(View.GONE);
        emojiconView.setVisibility(View.GONE);
    }

    /**
     * 隐藏功能区功能，同时弹出键盘
     */
    final void closePanels() {
        // When panels are open, they are hidden and the area is kept at keyboard height so the
        // keyboard can slide into that space.
        if (functionArea.isShown()) {
            chatMoreView.setVisibility(View.GONE);
            emojiconView.setVisibility(View.GONE);
            setPanelHeight(keyboardHeight);
            functionArea.requestLayout();
        }
        KeyboardUtil.showKeyboard(getActivity(), inputView.getEmojiIconEditText());
        // After 300 ms the window goes back to resizing for the keyboard and the now empty area is
        // removed.
        new Handler().postDelayed(this::onKeyboardHidden, 300);
    }

    void onKeyboardHidden() {
        // isAdded is checked because the delayed call can arrive after the fragment has been
        // detached.
        if (isAdded()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            functionArea.setVisibility(View.GONE);
        }
    }

    private void resetInputPanels() {
        // Restores the face button, hides the keyboard and collapses every panel, with no
        // animation.
        inputView.showFaceButton();
        hideSoftInput();
        hidePanels();
    }

    private void markFileNotExist(PostMessage message) {
        // The message is marked as not sent, and so is its file status when it supports one;
        // callers return before adding it to the list.
        ToastUtils.showToast(getResources().getString(R.string.file_not_exists));
        message.chatStatus = MessageStatus.Not_Send;
        if (message instanceof FileStatusSettable) {
            ((FileStatusSettable) message).setFileStatus(FileStatus.NOT_SENT);
        }
    }

    private void sendMessage(PostMessage message) {
        // The reply appears and is cached before the network send, so it shows at once with its
        // current status.
        addReply(message);
        BingMessageCache.getInstance().addMessage(bingModel.mBingId, message);
        onReplySaved();

        BingManager.getInstance().sendMessage(message);
        hideSoftInput();
        resetInputPanels();
    }

    private void addReply(PostMessage message) {
        // A message already in the list is not added again, but the list is still sorted and
        // redrawn so a status change shows.
        if (!replyMessages.contains(message)) {
            replyMessages.add(message);
        }
        refreshReplyList(true);
    }

    private void uploadAndAddReply(String bucketName, String filePath, PostMessage message, boolean restart) {
        // An empty path or a missing file marks the message not sent and stops here, before it
        // joins the list or the cache.
        if (TextUtils.isEmpty(filePath)) {
            markFileNotExist(message);
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            markFileNotExist(message);
            return;
        }

        // Valid uploads appear, are cached and saved for search before the upload starts.
        addReply(message);
        onReplySaved();

        BingMessageCache.getInstance().addMessage(bingModel.mBingId, message);
        ChatSearchManager.getInstance().saveMessage(AtworkApplication.appContext,
                message);

        UploadManager uploadManager = new UploadManager(AtworkApplication.appContext);
        // 原图单独上传
        if (UploadManager.TYPE_FULL_IMAGE.equals(bucketName)) {
            uploadManager.uploadFullImage(getActivity(), message.deliveryId, filePath);
        } else {
            uploadManager.uploadFile(getActivity(), bucketName, message.deliveryId,
                    filePath, restart, BingDetailApiCallback.getInstance());
        }

        // A progress task is also registered for the message type; each register method adds it
        // only while the status is SENDING and no task exists yet for that deliveryId.
        if (message instanceof VoiceMessage) {
            uploadVoice((VoiceMessage) message);
        } else if (message instanceof ImageChatMessage) {
            uploadImage((ImageChatMessage) message);
        } else if (message instanceof FileChatMessage) {
            uploadFile((FileChatMessage) message);
        }

        hideSoftInput();
        resetInputPanels();
    }

    private void onReplySaved() {

    }

    private void refreshReplyList(boolean sort) {
        // With no replies the placeholder shows, the count row hides, and the list's ABOVE rule
        // anchor is set to -1 instead of the input area.
        if (CollectionUtils.isEmpty(replyMessages)) {
            noReplyView.setVisibility(View.VISIBLE);
            replyRecyclerView.setVisibility(View.VISIBLE);
            responseLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) replyRecyclerView.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, -1);
            replyRecyclerView.setLayoutParams(params);

        } else {
            // Sorting is optional because removals keep the order.
            if (sort) {
                sortReplies();
            }

            replyAdapter.notifyDataSetChanged();
            replyRecyclerView.setVisibility(View.VISIBLE);
            noReplyView.setVisibility(View.GONE);
            responseLayout.setVisibility(View.VISIBLE);
            // The count row shows the number of replies, turned into text by concatenation.
            responseCountView.setText("" + replyMessages.size());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) replyRecyclerView.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.chat_detail_input_area);
            replyRecyclerView.setLayoutParams(params);

        }
    }

    private void dispatchSend(PostMessage message) {
        // Text goes out at once; a voice message is uploaded from the AMR file found by its
        // deliveryId.
        if (message instanceof TextChatMessage) {
            sendMessage(message);

        } else if (message instanceof VoiceMessage) {
            VoiceMessage voiceMessage = (VoiceMessage) message;
            voiceMessage.fileStatus = FileStatus.SENDING;

            String audioPath = VoiceMessage.getAmrPath(mActivity, voiceMessage.deliveryId);
            uploadAndAddReply(UploadManager.TYPE_FILE, audioPath, voiceMessage, false);

        } else if (message instanceof ImageChatMessage) {
            ImageChatMessage imageMessage = (ImageChatMessage) message;

            // An image with no media id yet is uploaded from the cached original, starting at
            // progress 0; one that already has a media id is only marked sent and sent again.
            if (StringUtils.isEmpty(imageMessage.mediaId)) {
                imageMessage.fileStatus = FileStatus.SENDING;
                imageMessage.progress = 0;
                String bucketName = imageMessage.isFullMode() ?
                        UploadManager.TYPE_FULL_IMAGE : UploadManager.TYPE_IMAGE;

                uploadAndAddReply(bucketName,
                        FileBytesStore.getOriginalPath(mActivity, imageMessage.deliveryId), imageMessage, false);
            } else {
                imageMessage.fileStatus = FileStatus.SENDED;
                sendMessage(imageMessage);
            }

        } else if (message instanceof FileChatMessage) {
            FileChatMessage fileMessage = (FileChatMessage) message;

            // Files follow the same rule as images, but the upload reads the message's own file
            // path and always uses the file bucket.
            if (StringUtils.isEmpty(fileMessage.mediaId)) {
                fileMessage.fileStatus = FileStatus.SENDING;
                fileMessage.progress = 0;
                String fileLocalPath = fileMessage.filePath;
                uploadAndAddReply(UploadManager.TYPE_FILE, fileLocalPath, fileMessage, false);
            } else {
                fileMessage.fileStatus = FileStatus.SENDED;
                sendMessage(fileMessage);
            }
        } else {
            // Other message types are not sent again; the list is only redrawn.
            replyAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void sendFiles(List<FileItem> files) {
        // Each file gets its own task on AsyncTask's default executor.
        for (FileItem fileItem : files) {
            new AsyncTask<Void, Void, FileChatMessage>() {

                @Override
                protected void onPostExecute(FileChatMessage fileMessage) {
                    onFileReady(fileMessage);
                }

                @Override
                protected FileChatMessage doInBackground(Void... params) {

                    return buildFileMessage(params);
                }

                protected FileChatMessage buildFileMessage(Void... params) {

                    // When the domain enables file expiry, the expiry is the time that many days
                    // ahead; otherwise it is -1.
                    long vid = DomainSettingsManager.getInstance().isFileExpireEnabled() ?
                            DateUtils.getDayMillisAfter(DomainSettingsManager.getInstance().getFileExpireDays()) : -1L;
                    User from = AtworkApplication.getLoginUser();
                    FileChatMessage fileMessage = FileChatMessage.newOutgoingMessage(fileItem,
                            from, bingModel.mBingId, ChatType.User, ChatType.Bing,
                            bingModel.mBingDomainId, MessageBodyType.File, null, null, vid, bingModel.mSenderId);
                    return fileMessage;
                }

                protected void onFileReady(FileChatMessage fileMessage) {
                    if (fileMessage != null) {
                        // The upload reads the picked file's path, not a cached copy, with restart
                        // true.
                        uploadAndAddReply(UploadManager.TYPE_FILE, fileItem.filePath, fileMessage, true);
                    }
                }
            }.execute(new Void[0]);
        }
    }

    private ImageChatMessage buildImageChatMessage(byte[] buf, boolean isGif) {
        // Every image reply is from the logged-in user to this bing, with the bing sender's id as
        // the last argument.
        User from = AtworkApplication.getLoginUser();
        return ImageChatMessage.newOutgoingMessage(AtworkApplication.appContext, buf, from, bingModel.mBingId, ChatType.Bing, bingModel.mBingDomainId, isGif,
                MessageBodyType.Image, null, null, false, -1L, -1L, bingModel.mSenderId);
    }

    public void uploadVoice(VoiceMessage aMessage) {
        // The progress task is added only once per deliveryId and only while the file is still
        // SENDING.
        if (FileStatus.SENDING.equals(aMessage.fileStatus)
                && UploadManager.findCallback(aMessage.deliveryId,
                UploadManager.UploadType.VOICE) == null) {
            UploadManager.addCallback(new VoiceUploadTask(aMessage));
        }
    }

    public void uploadFile(FileChatMessage message) {
        if (FileStatus.SENDING.equals(message.fileStatus)
                && UploadManager.findCallback(message.deliveryId, UploadManager.UploadType.CHAT_FILE) == null) {
            UploadManager.addCallback(new ChatFileUploadTask(message));
        }
    }

    private void uploadImage(ImageChatMessage imageMessage) {
        if (FileStatus.SENDING.equals(imageMessage.fileStatus)
                && UploadManager.findCallback(imageMessage.deliveryId, UploadManager.UploadType.CHAT_IMAGE) == null) {
            UploadManager.addCallback(new ImageUploadTask(imageMessage));
        }
    }

    public static void broadcastStopVoice(VoiceMessage voiceMessage) {
        // Each static sender below emits one of the actions the receivers registered in onCreate
        // listen for.
        Intent intent = new Intent("ACTION_STOP_VOICE_REPLY");
        intent.putExtra("DATA_MESSAGES", voiceMessage);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    public static void broadcastRefreshUi() {
        Intent intent = new Intent("ACTION_REFRESH_UI");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }
    public static void broadcastAttachRefresh() {
        Intent intent = new Intent("ACTION_REFRESH_BING_ATTACH_LIGHTLY");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }
    public static void broadcastUndoReply(List<String> deliveryIds) {
        Intent intent = new Intent("ACTION_UNDO_REPLY");
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException.
        intent.putStringArrayListExtra("DATA_MSG_ID_LIST", (ArrayList<String>) deliveryIds);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    public static void broadcastUndoSuccess() {
        Intent intent = new Intent("UNDO_REPLY_SEND_SUCCESSFULLY");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    public static void broadcastNewReply(List<PostMessage> bingMessages) {
        Intent intent = new Intent("ACTION_NEW_REPLY");
        // The list is stored as Serializable; the receiver keeps only messages addressed to its
        // own bing.
        intent.putExtra("DATA_MESSAGES", (Serializable) bingMessages);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }
}
