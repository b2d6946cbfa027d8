/*
 * Shows chat media messages (still images, image files, GIFs and movies) as a full-screen
 * swipeable pager, one page per message passed in the fragment arguments. Each page is filled from
 * local files, cached bitmaps or thumbnails, and a download through UploadManager is started when
 * the file is missing. All touches go through one listener that feeds a gesture detector and a
 * pinch detector, then hands the event to the pager unless the current image overflows both side
 * edges. Full-image download progress is kept per deliveryId so the bottom bar can show it again
 * after paging back, and onDestroy cancels those downloads. A long press decodes a QR code off the
 * main thread and offers forward, QR-handling and save-to-gallery actions.
 */
package com.selnotro.atwork.modules.image.actions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevan.cache.BitmapCache;
import com.velbevan.db.service.repository.MediaIndexer;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.model.DownloadType;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.AppConstants;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.event.EventPost;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.utils.ByteArrayUtils;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.BitmapUtils;
import com.selnotro.atwork.infrastructure.utils.FileBytesStore;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.encryption.FileCache;
import com.selnotro.atwork.infrastructure.utils.file.Base64Bytes;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.bing.fragment.BingDetailFragment;
import com.selnotro.atwork.modules.bing.model.BingModel;
import com.selnotro.atwork.modules.chat.component.AttachPopDialog;
import com.selnotro.atwork.modules.chat.component.MoviePlayerView;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.modules.chat.messaging.ChatHelper;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.selnotro.atwork.modules.chat.search.ChatSearchManager;
import android.support.v4.view.PagerAdapter;
import com.selnotro.atwork.modules.file.component.ItemLargeDetailViewPager;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.component.ContactHeadViewHolder;
import com.selnotro.atwork.modules.image.component.GestureDetectorWrapper;
import com.selnotro.atwork.modules.image.component.ItemEnlargeImageView;
import com.selnotro.atwork.modules.image.component.ScaleGestureHelper;
import com.selnotro.atwork.modules.qrcode.activity.ScanResultActivity;
import com.selnotro.atwork.modules.qrcode.handler.QrCodeHandler;
import com.selnotro.atwork.qrcode.core.decode.QrCodeLoader;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.MediaImageLoader;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.atwork.utils.watermark.ColleagueInfoUtils;
import com.selnotro.watermark.util.WatermarkRenderer;
import com.melletix.k9.activity.setup.DisplayUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import pl.droidsonroids.gif.GifDrawable;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ImageViewerFragment extends BaseFragment {
    private static final String TAG = ImageViewerFragment.class.getSimpleName();
    /**
     * Messages shown by the pager, read from the "image_data" argument; a message's index in this
     * list is its page position.
     */
    private List<PostMessage> imageData;
    private ItemLargeDetailViewPager viewPager;
    /**
     * Size of imageData when the pager is set up; it is the denominator of the "n/total" counter.
     */
    private int totalCount;
    private TextView counterView;
    private View watermarkBg;
    private ChatSession session;
    private QrCodeLoader qrDecoder;
    /**
     * Constant true, so the reset of scaling after a pinch always waits 1000 ms rather than 0.
     */
    private final boolean alwaysVisible = true;
    private LoadingController loadingDialog;
    /**
     * Page shown first, read from the "image_count" argument.
     */
    private int startIndex = 0;
    private ImageViewerPagerAdapter adapter;
    /**
     * Watermark text colour with alpha 20 of 255, about 8% opaque.
     */
    private int watermarkColor;

    /**
     * Pinch-zoom detector; it is only created on SDK 7 and above, and onImageTouch checks the same
     * condition before using it.
     */
    private ScaleGestureHelper scaleDetector;
    private GestureDetectorWrapper gestureDetector;
    /**
     * Labels of the long-press menu; cleared and rebuilt on each press and passed to the dialog as
     * "DATA_ITEMS_LIST".
     */
    private ArrayList<String> menuItems = new ArrayList<>();
    /**
     * Id from "DATA_BING_ID"; when it is non-empty, saving an image message also marks the
     * matching bing attachment as downloaded.
     */
    private String mBingId;
    /**
     * When true, onScroll and onDoubleTap do nothing and return false.
     */
    private boolean mPaused;
    /**
     * Thumbnail decoded by the most recent loadMovieThumbnail call; that method resets it before
     * each lookup.
     */
    private Bitmap mBitmap;

    /**
     * Bottom bar that offers a full-image download or shows its progress; updateCounter and
     * showProgress set which of its children are visible.
     */
    private RelativeLayout fullDownloadLayout;
    private TextView fullDownloadText;
    private TextView fullProgressText;
    private ImageView cancelFullDownloadIcon;

    /**
     * deliveryId to last reported percent of a running full-image download. An entry appears on
     * the first onProgress and goes on success or failure, so a present key marks a download as in
     * flight.
     */
    private ConcurrentHashMap<String, Integer> downloadProgress = new ConcurrentHashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_image_switcher, container, false);
        viewPager = (ItemLargeDetailViewPager) root.findViewById(R.id.image_switcher_view_paper);
        watermarkBg = root.findViewById(R.id.watermark_bg);
        // Example: alpha 20 replaces the colour's own alpha, so an opaque watermark colour ends up
        // at 20/255.
        watermarkColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(getActivity(), R.color.watermark_text_color), 20);
        counterView = (TextView)root.findViewById(R.id.counter);
        fullDownloadLayout = (RelativeLayout) root.findViewById(R.id.rl_full_download);
        fullDownloadText = (TextView)root.findViewById(R.id.tv_full_download);
        fullProgressText = (TextView)root.findViewById(R.id.tv_full_progress);
        cancelFullDownloadIcon = (ImageView)root.findViewById(R.id.iv_cancel_full_download);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareViews();
        initPager();
        bindFullDownloadClick();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // decodeImageQr uses this decoder, so a long-press menu can only work after the activity
        // is created.
        qrDecoder = new QrCodeLoader(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Redrawn on each start, so the watermark follows the session's current settings when the
        // screen comes back.
        updateWatermark();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only a movie page holds a player, so release runs only when the current message is a
        // ChatPostMessage; release also needs that page to be in adapter.views.
        int current = getCurrentItem();
        if (!CollectionUtils.isEmpty(imageData) && imageData.get(current) instanceof ChatPostMessage) {
            this.release(current);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops full-image downloads still listed in downloadProgress so their callbacks stop once
        // the fragment is gone.
        cancelDownloads();
    }

    /**
     * Cancels each deliveryId in downloadProgress. Only downloads that have reported progress at
     * least once are in the map.
     */
    private void cancelDownloads() {
        UploadManager uploadManager = new UploadManager(AtworkApplication.appContext);
        // calls AbstractMap.keySet() rather than ConcurrentHashMap's KeySetView variant
        Set<String> keys = ((AbstractMap<String, Integer>) downloadProgress).keySet();
        for(String key : keys) {
            uploadManager.cancelDownload(key);
        }
    }

    private void bindFullDownloadClick() {
        // Taps on the bottom bar go through ImageSwitchClickListener, which is given this
        // fragment.
        fullDownloadLayout.setOnClickListener(ImageSwitchClickListener.create(this));
    }

    /**
     * Returns early when KeyboardUtil.isFastClick(300) reports a repeated tap. After that it
     * toggles: a download already in downloadProgress is cancelled, and otherwise one starts for
     * the current page. The cast relies on the bar being shown only for ImageChatMessage pages,
     * which updateCounter ensures.
     */
    void onDownloadClick(View view) {
        if (KeyboardUtil.isFastClick(300)) return;

        ImageChatMessage message = (ImageChatMessage)imageData.get(getCurrentItem());
        if (downloadProgress.containsKey(message.deliveryId)) {
            UploadManager uploadManager = new UploadManager(getActivity());
            uploadManager.cancelDownload(message.deliveryId);
        } else {
            downloadFullImageWithProgress(getCurrentItem(), message);
        }
    }

    @Override
    public void onEventReceived(EventPost eventPost) {
        int current = getCurrentItem();
        // Guards a null event and a current index past the end of the list.
        if(eventPost == null || current >= imageData.size()){
            return;
        }

        // Only events that carry the current page's deliveryId are handled; events for other
        // messages are ignored.
        if(eventPost.containsEnvId(imageData.get(current).deliveryId)){
            handleEvent(getActivity(), eventPost);
        }
    }

    /**
     * User and service sessions get the plain watermark, and discussion sessions are handled by
     * updateDiscussionWatermark. A null session or any other type leaves watermarkBg unchanged.
     * Nothing is drawn when watermarks are disabled in AppConfig.
     */
    private void updateWatermark() {
        if (session != null) {
            if (SessionType.User.equals(session.type) || SessionType.Service.equals(session.type)) {
                if (AppConfig.getInstance().isWatermarkEnabled()) {
                    watermarkBg.setVisibility(View.VISIBLE);
                    WatermarkRenderer.drawWatermark(ImageViewerFragment.this.mActivity, watermarkBg, -1, watermarkColor);
                }
            } else if (SessionType.Discussion.equals(session.type)) {
                updateDiscussionWatermark();
            }
        }
    }

    /**
     * Draws the organisation watermark when the discussion is found and has an org id. It falls
     * back to the plain watermark when the discussion is missing or its mOrgId is empty.
     */
    private void updateDiscussionWatermark() {
        if (AppConfig.getInstance().isWatermarkEnabled()) {
            watermarkBg.setVisibility(View.VISIBLE);
            Discussion discussion = DiscussionManager.getInstance().getDiscussion(ImageViewerFragment.this.mActivity, session.identifier);

            if (discussion == null) {
                WatermarkRenderer.drawWatermark(ImageViewerFragment.this.mActivity, watermarkBg, -1, watermarkColor);

            } else {
                if (TextUtils.isEmpty(discussion.mOrgId)) {
                    WatermarkRenderer.drawWatermark(ImageViewerFragment.this.mActivity, watermarkBg, -1, watermarkColor);
                } else {
                    ColleagueInfoUtils.drawOrgWatermark(ImageViewerFragment.this.mActivity, watermarkBg, discussion.mOrgId, -1, watermarkColor);
                }
            }
        }
    }

    private void prepareViews() {
    }

    /**
     * Only still-image and file messages get the menu; a long press on a movie page does nothing.
     */
    private void onLongPressImage() {
        PostMessage message = imageData.get(getCurrentItem());
        if (message instanceof ImageChatMessage || message instanceof FileChatMessage) {
            decodeQrCode(message);
        }
    }

    /**
     * Decoding runs on the shared thread pool so the UI thread is not blocked. onPostExecute
     * checks isAdded because the fragment may have been detached by the time the result arrives.
     */
    private void decodeQrCode(final PostMessage message) {
        new AsyncTask<Void, Void, com.google.zxing.Result>() {
            @Override
            protected com.google.zxing.Result doInBackground(Void... params) {
                return decodeImageQr(message);
            }

            @Override
            protected void onPostExecute(com.google.zxing.Result result) {
                if (isAdded()) {
                    showImageMenu(result, message);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Prefers the cached "<deliveryId>-original" bitmap and otherwise reads the stored bytes.
     * Either way the data is passed through FileBytesStore.compressBytes before it is decoded. An
     * empty byte array or a failed decode leaves bitmap null, and then the result is null, which
     * means no QR menu entry.
     */
    @Nullable
    private com.google.zxing.Result decodeImageQr(PostMessage message) {
        com.google.zxing.Result result = null;
        Bitmap bitmap = BitmapCache.getInstance().getBitmap(message.deliveryId + "-original");
        if (bitmap == null) {
            byte[] bytes = FileBytesStore.getBytes(this.mActivity, message.deliveryId);
            if (bytes.length != 0) {
                byte[] middleBytes = FileBytesStore.compressBytes(bytes);
                bitmap = BitmapUtils.decodeBitmap(middleBytes);
            }
        } else {
            byte[] resultBytes = BitmapUtils.bitmapToPngAndRecycle(bitmap, false);
            byte[] middleBytes = FileBytesStore.compressBytes(resultBytes);
            bitmap = BitmapUtils.decodeBitmap(middleBytes);
        }
        if (bitmap != null) {
            result = this.qrDecoder.decode(bitmap);
        }
        return result;
    }

    /**
     * Builds the menu in this order: forward, QR recognition, save. Example: menu disabled in
     * AppConfig, no QR found and saving allowed gives a one-item menu with only save. If all three
     * are off, no dialog is shown.
     */
    private void showImageMenu(final com.google.zxing.Result result, final PostMessage message) {
        this.menuItems.clear();
        if (!AppConfig.getInstance().isImageMenuDisabled()) {
            this.menuItems.add(getResources().getString(R.string.forwarding_item));
        }
        if (result != null) {
            this.menuItems.add(this.getResources().getString(R.string.qrcode_recognition));
        }
        if (!AppConstants.DISABLE_SAVE_IMAGE) {
            this.menuItems.add(this.getResources().getString(R.string.save_image_to_mobile));
        }

        if (!CollectionUtils.isEmpty(this.menuItems)) {
            AttachPopDialog dialog = new AttachPopDialog();
            final Bundle args = new Bundle();
            args.putStringArrayList("DATA_ITEMS_LIST", this.menuItems);
            dialog.setArguments(args);

            showMenuDialog(result, message, dialog);

            dialog.show(this.getChildFragmentManager(), "VIEW_IMAGE_DIALOG");
        }
    }

    private void showMenuDialog(final com.google.zxing.Result result, final PostMessage message, AttachPopDialog dialog) {
        // Selections go to ScanResultCallback, which is given this fragment, the message and the
        // decode result.
        dialog.setCallback(ScanResultCallback.create(this, message, result));
    }

    /**
     * Matches the chosen label against the same string resources used to build the menu, so those
     * three strings must stay distinct. The isAdded check keeps getResources from running on a
     * detached fragment.
     */
    void onMenuItemSelected(PostMessage message, com.google.zxing.Result result, String item) {
        if (isAdded()) {
            if (getResources().getString(R.string.forwarding_item).equals(item)) {
                this.forwardItem(message);

            } else if (getResources().getString(R.string.save_image_to_mobile).equals(item)) {
                this.saveImageToMobile(message);

            } else if (getResources().getString(R.string.qrcode_recognition).equals(item)) {
                this.recognizeQr(result);

            }
        }
    }

    /**
     * The single message goes in an ArrayList because the intent extra must be Serializable. The
     * forward mode is item by item.
     */
    private void forwardItem(PostMessage message) {
        List<PostMessage> post = new ArrayList<>();
        post.add(message);
        Intent intent = UserSelectActivity.createSendMessagesIntent(getActivity(), UserSelectActivity.SendMode.FORWARDS_ITEM_BY_ITEM, true);
        intent.putExtra("DATA_SEND_MESSAGES", (Serializable) post);
        startActivity(intent);
    }

    /**
     * A null result, meaning no QR was decoded, does nothing. Otherwise a loading message is shown
     * and SaveDialogRunnable runs after 1000 ms.
     */
    private void recognizeQr(com.google.zxing.Result result) {
        if (result != null) {
            final String resultStr = result.getText();

            final LoadingController progressHUD = new LoadingController(this.mActivity);
            progressHUD.showMessage(this.mActivity.getResources().getString(R.string.loading));
            new Handler().postDelayed(SaveDialogRunnable.create(this, progressHUD, resultStr), 1000);
        }
    }

    /**
     * Called after the delay: hides the loading message, then passes the decoded text on.
     */
    void onQrResult(LoadingController progressHUD, final String resultStr) {
        progressHUD.dismiss();
        handleQrResult(resultStr);
    }

    /**
     * Resolves a local file in the background and copies it into the gallery. Path order: the full
     * image if an ImageChatMessage has one, the filePath of a FileChatMessage, then the original
     * file by mediaId, and finally the original by deliveryId. Example: an image without a full
     * download has an empty path, so the mediaId original is used if it exists.
     */
    @SuppressLint("StaticFieldLeak")
    private void saveImageToMobile(final PostMessage message) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean isGif = null;
                String fileMediaId = "";
                String filePath = "";
                if (message instanceof ImageChatMessage) {
                    ImageChatMessage imageMessage = (ImageChatMessage)message;
                    isGif = imageMessage.isGif;
                    fileMediaId = imageMessage.mediaId;
                    if (imageMessage.isFullImageDownloaded()) {
                        filePath = imageMessage.fullImgPath;
                    }
                } else if (message instanceof FileChatMessage) {
                    FileChatMessage fileMessage = (FileChatMessage) message;
                    fileMediaId = fileMessage.mediaId;
                    isGif = fileMessage.isGifImage();
                    filePath = fileMessage.filePath;
                }

                if (StringUtils.isEmpty(filePath)) {
                    String displayPath = FileBytesStore.getOriginalPath(getActivity(), fileMediaId);
                    if (FileUtils.isFileExist(displayPath)) {
                        filePath = displayPath;
                    } else {
                        filePath = FileBytesStore.getOriginalPath(getActivity(), message.deliveryId);
                    }

                }

                // isGif stays null only for messages that are neither image nor file type; their
                // type is then judged from the resolved file.
                if (null == isGif) {
                    isGif = MediaImageLoader.isMovieFile(filePath);
                }

                if (FileUtils.isFileExist(filePath)) {
                    ImageViewerFragment.this.loadingDialog.show();

                    final String newName = null;
                    String resultPath = FileBytesStore.saveToGallery(getActivity(), newName, filePath, isGif);
                    if (!StringUtils.isEmpty(resultPath)) {
                        MediaIndexer.getInstance().index(resultPath);
                    }
                    // Success means saveToGallery returned a non-empty path; that path was also
                    // handed to MediaIndexer.
                    return !StringUtils.isEmpty(resultPath);

                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean resultSuccess) {
                loadingDialog.dismiss();

                if (resultSuccess) {
                    // The toast shows the account's image directory starting at ROOT_DIR_NAME, so
                    // the leading part of the device path is left out.
                    int rootDirIndex = FilePaths.getInstance().getImageDir(AccountManager.getInstance().getLoginUserId(ImageViewerFragment.this.mActivity)).indexOf(AppConstants.ROOT_DIR_NAME);
                    ToastUtils.showToastFormat(R.string.save_image_to_mobile_success, FilePaths.getInstance().getImageDir(AccountManager.getInstance().getLoginUserId(ImageViewerFragment.this.mActivity)).substring(rootDirIndex));

                    // 保存成功时, 修改 bing 中对应图片的附件状态
                    if (!StringUtils.isEmpty(mBingId) && message instanceof ImageChatMessage) {
                        updateBingAttachment((ImageChatMessage) message);
                    } else if (message instanceof FileChatMessage) {
                        markFileDownloaded((FileChatMessage) message);
                    }
                } else {
                    ToastUtils.showToast(R.string.save_image_to_mobile_fail);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Persists the DOWNLOADED status through ChatMessageService, then refreshes the chat list so
     * the change shows.
     */
    private void markFileDownloaded(FileChatMessage message) {
        message.fileStatus = FileStatus.DOWNLOADED;
        ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, message);
        ChatHelper.refreshMessageList();
    }

    /**
     * Loads the bing asynchronously; ModelResultCallback is given the message so it can be matched
     * against the loaded bing.
     */
    private void updateBingAttachment(final ImageChatMessage message) {
        BingManager.getInstance().loadBing(getActivity(), mBingId, ModelResultCallback.create(message));
    }

    /**
     * Marks only the first attachment whose mMediaId equals the message's mediaId. The whole bing
     * message is saved and the refresh is broadcast even when no attachment matched.
     */
    static void markBingAttachmentDownloaded(ImageChatMessage message, BingModel bing) {
        for (BingAttachment attachment : bing.mBingMessage.mAttachList) {
            if (attachment.mMediaId.equals(message.mediaId)) {
                attachment.mDownloadStatus = FileStatus.DOWNLOADED;
                break;
            }
        }
        ChatSearchManager.getInstance().saveBingMessage(AtworkApplication.appContext, bing.mBingMessage);
        BingDetailFragment.broadcastAttachRefresh();
    }

    private void handleQrResult(final String content) {
        // Only onInvalid does any work: a URL opens in the in-app web view, and any other text
        // opens the plain scan-result screen.
        QrCodeHandler.getInstance().handleScanResult(ImageViewerFragment.this.mActivity, content, new QrCodeHandler.ActionCallback() {
            @Override
            public void onInvalid() {
                if(BurnStateManager.getInstance().isUrl(content)) {
                    WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(content);
                    Intent itIntent = WebViewActivity.createIntent(mActivity, webViewControlAction);
                    startActivity(itIntent);
                }else {
                    Intent intent = ScanResultActivity.createIntent(ImageViewerFragment.this.mActivity, content);
                    startActivity(intent);
                }
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onDismiss() {

            }
        });

    }

    /**
     * Reads the arguments, wires the adapter and page-change logic, then opens startIndex. The
     * offscreen limit of 1 keeps at most the current page and one on each side, so adapter.views
     * holds about three entries.
     */
    private void initPager() {
        this.loadingDialog = new LoadingController(this.getActivity());
        if(getArguments() != null) {
            this.imageData = (List<PostMessage>) getArguments().getSerializable("image_data");
            totalCount = this.imageData.size();
            startIndex = getArguments().getInt("image_count");
            Serializable sessSerial = getArguments().getSerializable("session");
            if (sessSerial != null) {
                this.session = (ChatSession) sessSerial;
            }

            mBingId = getArguments().getString("DATA_BING_ID");
        }

        // The listener created by IndexCallback is what the adapter calls when the first movie
        // page is created while it is current.
        this.adapter = new ImageViewerPagerAdapter(IndexCallback.create(this));
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setOffscreenPageLimit(1);
        this.viewPager.setOnPageChangeListener(new ItemLargeDetailViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While pageScrolling is set, onImageTouch skips both detectors, so a swipe does
                // not also pan or zoom the image.
                pageScrolling = true;
            }

            @Override
            public void onPageChanged(int current, int lastPosition) {
                // For a page with a download in flight, the bar shows the saved percent instead of
                // the download offer. showProgress writes "0%" first, and the stored value then
                // overwrites it. Other pages refresh the counter and the bar through
                // updateCounter.
                PostMessage message = imageData.get(current);

                if (downloadProgress.containsKey(message.deliveryId)) {
                    showProgress();
                    int progress = downloadProgress.get(message.deliveryId);
                    fullProgressText.setText(progress + "%");
                } else {
                    updateCounter(current, message);
                }


                // Picks how to fill the new page. GIFs load their animated bytes, downloaded full
                // images are shown from fullImgPath, and any other image fetches the original if
                // it is not on disk.
                if(message instanceof ImageChatMessage) {
                    ImageChatMessage image = (ImageChatMessage)message;
                    if(image.isGif) {
                        loadOriginalIfNeeded(current, image);
                    } else if (image.isFullImageDownloaded()) {
                        showFullImageAt(image.fullImgPath, current);
                    } else {
                        loadFullImageIfMissing(current, image);
                    }
                } else if (message instanceof ChatPostMessage) {
                    // Movies need their page view. The previous page's player is released before
                    // the new movie is fetched, so two players do not run at once.
                    View v = adapter.views.get(current);
                    if (v != null) {
                        release(lastPosition);
                        downloadMovie((ChatPostMessage)message, v);
                    }
                } else if (message instanceof FileChatMessage) {
                    FileChatMessage file = (FileChatMessage)message;
                    if(file.isGifImage()) {
                        loadOriginalIfNeeded(current, file);
                    } else {
                        loadFullImageIfMissing(current, file);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Dragging sets pageScrolling; settling and idle both clear it, so touches
                    // reach the detectors again once the finger lifts.
                    case ViewPager.SCROLL_STATE_DRAGGING: {
                        pageScrolling = true;
                        break;
                    }
                    case ViewPager.SCROLL_STATE_SETTLING: {
                        pageScrolling = false;
                        break;
                    }
                    case ViewPager.SCROLL_STATE_IDLE:
                    default: {
                        pageScrolling = false;
                        break;
                    }
                }
            }
        });

        setupOnTouchListeners(viewPager);
        // The counter and bar are set directly for the start page rather than waiting on the
        // page-change listener.
        viewPager.setCurrentItem(startIndex);
        updateCounter(startIndex, imageData.get(startIndex));
    }

    /**
     * Starts the movie for a page whose view already exists; an index with no view in
     * adapter.views is skipped.
     */
    void playMovieAt(int index) {
        PostMessage pm = imageData.get(index);
        if (pm instanceof ChatPostMessage) {
            View v = adapter.views.get(index);
            if (v != null) {
                downloadMovie((ChatPostMessage)pm, v);
            }
        }
    }

    /**
     * Writes the 1-based counter, e.g. index 2 of 10 gives "3/10". The download-full bar shows
     * only for an ImageChatMessage that allows a full download, has its original on disk and has
     * no full image yet; the label carries the formatted info.size. Every other case hides the
     * bar.
     */
    private void updateCounter(int current, PostMessage pm) {
        counterView.setText((current + 1) + "/" + totalCount);
        if (pm instanceof ImageChatMessage) {
            ImageChatMessage image = (ImageChatMessage)pm;
            if (image.canDownloadFullImage()) {
                if (FileUtils.isFileExist(FileBytesStore.getOriginalPath(mActivity, image.deliveryId)) && !image.isFullImageDownloaded()) {
                    fullDownloadText.setText(getStrings(R.string.download_full_img, ChatFileUtils.formatFileSize(image.info.size)));

                    fullDownloadText.setVisibility(View.VISIBLE);
                    fullProgressText.setVisibility(View.GONE);

                    cancelFullDownloadIcon.setVisibility(View.GONE);
                    fullDownloadLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }

        fullDownloadLayout.setVisibility(View.GONE);
    }

    /**
     * The download label goes INVISIBLE, not GONE, so it keeps its space while the percent and
     * cancel icon show.
     */
    private void showProgress() {
        fullProgressText.setText("0%");
        fullDownloadLayout.setVisibility(View.VISIBLE);
        fullDownloadText.setVisibility(View.INVISIBLE);
        fullProgressText.setVisibility(View.VISIBLE);
        cancelFullDownloadIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Only movie layouts carry a ContactHeadViewHolder tag; image pages carry a Boolean tag from
     * showGif or none, so they are skipped.
     */
    private void release(int index) {
        View currentView = adapter.views.get(index);
        Object tag = currentView.getTag();
        if (tag != null && tag instanceof ContactHeadViewHolder) {
            ContactHeadViewHolder holder = (ContactHeadViewHolder)tag;
            if (holder != null) {
                holder.moviePlayerView.release();
            }
        }
    }

    /**
     * One touch listener on the pager drives both detectors through onImageTouch.
     */
    private void setupOnTouchListeners(View scrollView) {
        if (Build.VERSION.SDK_INT >= 7) {
            scaleDetector = new ScaleGestureHelper(getActivity(), new ScaleListener());
        }
        gestureDetector = new GestureDetectorWrapper(getActivity(), new GestureListener());

        scrollView.setOnTouchListener(ImageSwitchTouchListener.create(this));
    }


    /**
     * Set by onScaleBegin and cleared 1 s after onScaleEnd. While it is set, long press, scroll
     * and pager forwarding are ignored.
     */
    boolean scaling = false;
    private boolean loaded = false;
    private boolean pageScrolling = false;

    /**
     * Feeds the gesture detector unless a pinch or a page swipe is under way, and feeds the scale
     * detector unless a swipe is under way. It then decides whether the pager also gets the event.
     * It always returns true, so every touch is consumed here and the pager only sees what this
     * method forwards.
     */
    boolean onImageTouch(View view, MotionEvent motionEvent) {
        if(!scaling && !pageScrolling) {
            gestureDetector.onTouchEvent(motionEvent);
        }
        if (Build.VERSION.SDK_INT >= 7 && !pageScrolling) {
            try {
                scaleDetector.onTouchEvent(motionEvent);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }

        if (getCurrentView() instanceof ItemEnlargeImageView) {
            ItemEnlargeImageView imageView = (ItemEnlargeImageView) getCurrentView();
            // With no bitmap yet there is nothing to measure, so the event goes neither to pan
            // logic nor to the pager.
            if(imageView == null || imageView.bitmapHolder.getBitmap() == null) {
                return true;
            }

            if(!scaling) {
                // Maps the bitmap bounds through the view's matrix to get the image's on-screen
                // rectangle.
                RectF r = new RectF(0, 0,
                        imageView.bitmapHolder.getBitmap().getWidth(),
                        imageView.bitmapHolder.getBitmap().getHeight());

                Matrix supportMatrix = imageView.getImageViewMatrix();
                supportMatrix.mapRect(r);
                // let the pager handle the event unless the image overflows on both sides
                if(!(r.right > imageView.getWidth() + 0.1
                        && r.left < -0.1)) {
                    try {
                        // ArrayIndexOutOfBoundsException from the pager's own handling is
                        // swallowed so the gesture continues.
                        viewPager.onTouchEvent(motionEvent);
                    } catch (ArrayIndexOutOfBoundsException e) {
                    }
                }
            }
        }
        if (getCurrentView() instanceof RelativeLayout) {
            View playView = getCurrentView();
            if (playView != null && !scaling) {
                // The rectangle is the view's own size, so its right edge never exceeds the width
                // plus 0.1. Movie pages therefore always forward to the pager unless a pinch is
                // active.
                RectF r = new RectF(0, 0, playView.getWidth(), playView.getHeight());
                if(!(r.right > playView.getWidth() + 0.1 && r.left < -0.1)) {
                    try {
                        viewPager.onTouchEvent(motionEvent);
                    } catch (ArrayIndexOutOfBoundsException e) {
                    }
                }
            }
        }
        return true;
    }



    /**
     * Shows a cached or thumbnail bitmap at once, then swaps in the GIF if its bytes are local. A
     * missing GIF is downloaded here only for page 0 while it is current; other pages fetch it
     * when onPageChanged runs loadOriginalIfNeeded.
     */
    private void loadGifInto(PostMessage pm, ImageView imageView, int idx) {
        // Step#1: 检查是否存在 gif bytes, 如果有, 显示出来, 否则下载.
        byte[] gifBytes = MediaImageLoader.loadMediaBytes(mActivity, pm);
        String defaultThumbnailBytesPath = FileBytesStore.getMediaId(pm);
        byte[] thumbnailBytes = FileBytesStore.getThumbnailBytes(pm);

        Bitmap bitmap = BitmapCache.getInstance().loadBitmap(mActivity, pm.deliveryId, defaultThumbnailBytesPath, true, thumbnailBytes);
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        if (!ByteArrayUtils.isEmpty(gifBytes)) {
            showGif(imageView, gifBytes);

        } else if(idx == 0 && getCurrentItem() == idx) {
            downloadOriginalImage(idx, pm);
        }
    }

    /**
     * Animated files go through loadGifInto. Otherwise the original file is shown if present, or
     * else the message's preview thumbnail. As with GIFs, only page 0 while current starts the
     * download from here.
     */
    private void loadImageInto(final PostMessage pm, ItemEnlargeImageView imageView, int idx) {
        boolean isShowGif = tryLoadLocalImage(pm, imageView, idx);

        if(!isShowGif) {
            String defaultOriginalFile = FileBytesStore.getOriginalFilePath(mActivity, pm);

            if (FileUtils.isFileExist(defaultOriginalFile)) {
                loadImageFile(defaultOriginalFile, imageView);

            } else {
                byte[] showingPreviewThumbnail = null;
                if(pm instanceof ImageChatMessage) {
                    ImageChatMessage cpm = (ImageChatMessage)pm;
                    showingPreviewThumbnail = cpm.thumbnails;
                }
                if(showingPreviewThumbnail != null) {
                    imageView.setImageBitmap(BitmapUtils.decodeBitmap(showingPreviewThumbnail));
                }

                if(idx == 0 && getCurrentItem() == idx) {
                    downloadFullImage(idx, pm);
                }
            }
        }
    }

    /**
     * Returns true when the media path is non-empty and MediaImageLoader treats it as a movie
     * file. In that case the page has been filled through loadGifInto.
     */
    private boolean tryLoadLocalImage(PostMessage pm, ImageView imageView, int idx) {
        boolean isShowGif;
        String defaultThumbnailBytesPath = FileBytesStore.getMediaFilePath(mActivity, pm);
        if (!TextUtils.isEmpty(defaultThumbnailBytesPath) && MediaImageLoader.isMovieFile(defaultThumbnailBytesPath)) {
            loadGifInto(pm, imageView, idx);
            isShowGif = true;
        } else {
            isShowGif = false;
        }
        return isShowGif;
    }

    /**
     * Tries the thumbnail bytes on the message, then the cached "<deliveryId>-thumbnail" bitmap,
     * then the stored thumbnail file. An empty stored array leaves mBitmap null, and the page then
     * keeps no picture.
     */
    private void loadMovieThumbnail(final ChatPostMessage chatPostMessage, final View currentView) {
        if (currentView == null) {
            return;
        }

        // Each page starts with no thumbnail, so one movie's bitmap never shows on another page.
        mBitmap = null;
        if(chatPostMessage.thumbnails != null) {
            mBitmap = BitmapUtils.decodeBitmap(chatPostMessage.thumbnails);
        }

        if (mBitmap == null) {
            mBitmap = BitmapCache.getInstance().getBitmap(chatPostMessage.deliveryId + "-thumbnail");
        }
        if (mBitmap == null) {
            byte[] bytes = FileBytesStore.readThumbnailBytes(mActivity, chatPostMessage.deliveryId);
            if (bytes.length != 0) {
                mBitmap = BitmapUtils.decodeBitmap(bytes);
            }
        }

        if (mBitmap != null) {
            ContactHeadViewHolder holder = (ContactHeadViewHolder) currentView.getTag();
            holder.avatarView.setImageBitmap(mBitmap);
            adjustMovieSize(holder, mBitmap);
        }
    }

    /**
     * Plays the file after the usual delay when the resolved path exists, and downloads it first
     * otherwise.
     */
    void onMoviePathReady(final ChatPostMessage chatPostMessage, final View currentView, String displayPath) {
        if (!FileUtils.isFileExist(displayPath)) {
            downloadMovieFile(chatPostMessage, currentView);
        } else {
            waitForMovieReady(displayPath, currentView);
        }
    }

    //根据Bitmap的大小来调整图片的大小
    private void adjustMovieSize(ContactHeadViewHolder holder, Bitmap bitmap) {
        // Example: on a 1080-px-wide screen, a 640x360 bitmap gives ratio 0.5625 and a height of
        // 607. The player view is then given the same size so it replaces the thumbnail exactly.
        if (bitmap != null) {
            ViewGroup.LayoutParams para  = holder.avatarView.getLayoutParams();
            para.width  = DisplayUtils.getScreenWidth(mActivity);
            float ratio = 1.0f * bitmap.getHeight() / bitmap.getWidth();
            para.height = (int)(para.width * ratio);

            holder.avatarView.setLayoutParams(para);

            para  = holder.moviePlayerView.getLayoutParams();
            para.width  = holder.avatarView.getLayoutParams().width;
            para.height = holder.avatarView.getLayoutParams().height;
            holder.moviePlayerView.setLayoutParams(para);
        }
    }

    // 延迟 1 秒后切换到播放器并播放视频
    private void waitForMovieReady(final String displayPath, final View currentView) {
        // Handler() binds to the calling thread's looper, so the message scheduled below is
        // handled on that thread.
        final Handler handler = new Handler(MessageCallback.create(currentView, displayPath));

        ScheduledExecutorService scheduleTaskExecutor= Executors.newScheduledThreadPool(1);
        // shutdown() right after schedule still lets this delayed task run, because a scheduled
        // pool keeps pending delayed tasks after shutdown by default. The pool thread then exits.
        scheduleTaskExecutor.schedule(HandlerPostTask.create(handler), /** delay **/1, TimeUnit.SECONDS);
        scheduleTaskExecutor.shutdown();
    }

    /**
     * Hides the thumbnail, shows the player and starts it. Returning false tells Handler that the
     * callback did not consume the message, so Handler.handleMessage runs as well.
     */
    static boolean onMovieReady(View currentView, String displayPath, android.os.Message message) {
        ContactHeadViewHolder holder = (ContactHeadViewHolder) currentView.getTag();
        holder.avatarView.setVisibility(View.GONE);
        holder.moviePlayerView.setVisibility(View.VISIBLE);
        holder.moviePlayerView.play(displayPath, PlayerCallback.getInstance());
        return false;
    }

    static void postHandlerTask(Handler handler) {
        // Message what 0 carries no data; it only wakes the handler's callback.
        handler.obtainMessage(0).sendToTarget();
    }

    /**
     * The movie played to its end: the player keeps showing its last frame until the page goes.
     */
    static void onPlaybackEnd() {
        // nothing more to do: the page stays as it is
    }

    /**
     * Sets the first frame as a bitmap, then replaces it with the animated drawable. The Boolean
     * tag true marks the view as already playing, which loadOriginalIfNeeded checks. On
     * IOException the exception is logged and the tag is left unchanged.
     */
    private void showGif(ImageView imageView, byte[] gifBytes) {
        try {
            GifDrawable gifDrawable = new GifDrawable(gifBytes);
            Bitmap bitmap = gifDrawable.getCurrentFrame();
            imageView.setImageBitmap(bitmap);
            imageView.setImageDrawable(gifDrawable);
            imageView.setTag(true);
            bitmap.recycle();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only starts the download; the page already shows what instantiateItem found, and the
     * download callback replaces it.
     */
    private void loadFullImageIfMissing(int idx, PostMessage pm) {
        String defaultOriginalFile = FileBytesStore.getOriginalFilePath(mActivity, pm);

        if (!FileUtils.isFileExist(defaultOriginalFile)) {
            downloadFullImage(idx, pm);
        }
    }

    /**
     * Downloads the GIF when no bytes are local. Otherwise it starts playback only if the page
     * view exists and is not yet tagged as playing, so the animation does not restart on each page
     * change.
     */
    private void loadOriginalIfNeeded(int idx, PostMessage pm) {
        byte[] gifBytes = MediaImageLoader.loadMediaBytes(mActivity, pm);
        if(ByteArrayUtils.isEmpty(gifBytes)) {
            downloadOriginalImage(idx, pm);
        } else {
            //是否已经播放GIF.
            ItemEnlargeImageView imageView = (ItemEnlargeImageView)adapter.views.get(idx);

            if (imageView != null && (imageView.getTag() == null || true != (Boolean) imageView.getTag())) {
                showGif(imageView, gifBytes);
            }
        }
    }

    /**
     * Resolves where the movie should live; SwitchResultCallback receives the result and leads to
     * onMoviePathReady.
     */
    private void downloadMovie(final ChatPostMessage message, final View currentView) {
        String mediaId = ChatFileUtils.getFilePath(mActivity, message);

        FileCache.getInstance().resolvePath(mediaId, false, SwitchResultCallback.create(this, message, currentView));
    }

    /**
     * The callback is registered before the download starts and is matched by the message's
     * deliveryId, so it is in place for the first progress or result.
     */
    private void downloadMovieFile(final ChatPostMessage chatMessage, final View currentView) {
        loadingDialog.show();

        UploadManager uploadManager = new UploadManager(AtworkApplication.appContext);

        UploadManager.addCallback(new MovieDownloadCallback(chatMessage, currentView));
        uploadManager.download(chatMessage.mediaId, chatMessage.deliveryId, ChatFileUtils.getFilePathOrCreate(mActivity, chatMessage), DownloadType.FILE);
    }

    /**
     * A path resolved for a view of the pager.
     */
    interface PathHandler {
        void onPathReady(View view, String path);
    }

    /**
     * Plays a movie once its file is downloaded; tied to the message's deliveryId.
     */
    private class MovieDownloadCallback implements UploadManager.DownloadCallback, PathHandler {
        private final ChatPostMessage chatMessage;
        private final View currentView;

        MovieDownloadCallback(ChatPostMessage chatMessage, View currentView) {
            this.chatMessage = chatMessage;
            this.currentView = currentView;
        }

        @Override
        public String getMsgId() {
            return chatMessage.deliveryId;
        }

        @Override
        public void onSuccess() {
            loadingDialog.dismiss();

            final String fileName = ChatFileUtils.getFilePath(mActivity, chatMessage);
            // The download path is resolved again through FileCache, and StringCallback hands the
            // result back to onPathReady with the page view.
            FileCache.getInstance().resolvePath(fileName, false, StringCallback.create(this, currentView));
        }

        @Override
        public void onPathReady(View currentView, String path) {
            waitForMovieReady(path, currentView);
        }

        @Override
        public void onFailure(int statusCode, String res, boolean isServerError) {
            loadingDialog.dismiss();
            // The toast is skipped when the fragment is detached, since getString needs an
            // attached fragment.
            if (isAdded()) {
                ToastUtils.showToast(getString(R.string.download_micro_video_fail));
            }
        }

        @Override
        public void onProgress(double progress) {

        }
    }

    /**
     * Downloads the animated original to the media path and plays it on success. The view is
     * looked up by idx at success time. If that page was destroyed meanwhile, the exception that
     * follows is caught and logged.
     */
    private void downloadOriginalImage(final int idx, final PostMessage pm) {
        final String key = FileBytesStore.getMediaId(pm);
        final String path = FileBytesStore.getMediaFilePath(mActivity, pm);

        loadingDialog.show();

        UploadManager uploadManager = new UploadManager(AtworkApplication.appContext);

        UploadManager.addCallback(new UploadManager.DownloadCallback() {
            @Override
            public String getMsgId() {
                return pm.deliveryId;
            }

            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                final byte[] bytes = Base64Bytes.readBytes(path);

                // An empty read means the file could not be turned into an image, and a failure
                // toast is shown instead.
                if (ByteArrayUtils.isEmpty(bytes)) {
                    if (isAdded()) {
                        ToastUtils.showToast(ImageViewerFragment.this.getString(R.string.to_bitmpa_fail));
                    }
                } else {
                    try {
                        ItemEnlargeImageView imageView = (ItemEnlargeImageView)adapter.views.get(idx);
                        showGif(imageView, bytes);
                        ChatHelper.refreshMessageList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String res, boolean isServerError) {
                loadingDialog.dismiss();

                if (isAdded()) {
                    ToastUtils.showToast(ImageViewerFragment.this.getString(R.string.download_org_image_fail));
                }
            }

            @Override
            public void onProgress(double progress) {

            }
        });
        uploadManager.download(key, pm.deliveryId, path, DownloadType.ORIGINAL);
    }

    //下载高清图片
    private void downloadFullImage(final int idx, final PostMessage pm) {
        // The same path is used for the download target and for the display on success.
        final String defaultOriginalFile = FileBytesStore.getOriginalFilePath(mActivity, pm);
        final String key = FileBytesStore.getMediaId(pm);

        loadingDialog.show();

        UploadManager uploadManager = new UploadManager(AtworkApplication.appContext);

        UploadManager.addCallback(new UploadManager.DownloadCallback() {
            @Override
            public String getMsgId() {
                return pm.deliveryId;
            }

            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                // Animated files are played by showLocalFullImage. Still images are loaded into
                // the view, and the counter and bar are refreshed if this page is still the
                // current one.
                if(!showLocalFullImage(defaultOriginalFile, idx)) {
                    try {
                        ItemEnlargeImageView imageView = (ItemEnlargeImageView)adapter.views.get(idx);
                        loadImageFile(defaultOriginalFile, imageView);
                        ChatHelper.refreshMessageList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (idx == getCurrentItem()) {
                        updateCounter(idx, imageData.get(idx));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String res, boolean isServerError) {
                loadingDialog.dismiss();
                toast(R.string.download_org_image_fail);
            }

            @Override
            public void onProgress(double progress) {

            }
        });
        uploadManager.download(key, pm.deliveryId, defaultOriginalFile, DownloadType.ORIGINAL);
    }


    //显示高清图片
    private boolean showLocalFullImage(String filePath, int idx) {
        boolean isShowGif = false;
        if (!TextUtils.isEmpty(filePath) && MediaImageLoader.isMovieFile(filePath)) {
            final byte[] bytes = Base64Bytes.readBytes(filePath);
            isShowGif = true;
            try {
                ItemEnlargeImageView imageView = (ItemEnlargeImageView)adapter.views.get(idx);
                showGif(imageView, bytes);
                ChatHelper.refreshMessageList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isShowGif;
    }

    /**
     * Downloads fullMediaId to the full-image path while the bar shows progress. On success the
     * image is shown, fullImgPath is set, and the message is saved to the bing store or the chat
     * store depending on isBingMessage. Either result removes the downloadProgress entry and, if
     * this page is current, restores the bar through updateCounter.
     */
    private void downloadFullImageWithProgress(final int index, final ImageChatMessage pm) {
        final String deliveryId = pm.deliveryId;
        final String originalMediaId = pm.fullMediaId;

        showProgress();

        UploadManager uploadManager = new UploadManager(AtworkApplication.appContext);

        final String savePath = FileBytesStore.getFullImagePath(mActivity, pm.deliveryId);

        UploadManager.addCallback(new UploadManager.DownloadCallback() {
            @Override
            public String getMsgId() {
                return deliveryId;
            }

            @Override
            public void onSuccess() {
                downloadProgress.remove(deliveryId);

                showFullImageAt(savePath, index);
                // Once fullImgPath is set, isFullImageDownloaded lets updateCounter hide the
                // download offer and later page changes show this file.
                pm.fullImgPath = savePath;

                if (getCurrentItem() == index) {
                    updateCounter(index, pm);
                }

                if (pm.isBingMessage()) {
                    ChatSearchManager.getInstance().saveMessage(AtworkApplication.appContext, pm);
                } else {
                    ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, pm);
                }
            }

            @Override
            public void onFailure(int statusCode, String res, boolean isServerError) {
                downloadProgress.remove(deliveryId);

                if (getCurrentItem() == index) {
                    updateCounter(index, pm);
                }

                // A status code of -99 gets no failure toast.
                if (-99 != statusCode && isAdded()) {
                    ToastUtils.showToast(getString(R.string.download_org_image_fail));
                }
            }

            @Override
            public void onProgress(double progress) {
                // Truncates toward zero, e.g. 42.7 becomes 42. The value is stored even for pages
                // not on screen, so onPageChanged can show it later.
                int realProgress = (int) progress;
                downloadProgress.put(deliveryId, realProgress);

                if (getCurrentItem() == index) {
                    fullProgressText.setText(realProgress + "%");
                }
            }
        });
        uploadManager.download(originalMediaId, deliveryId, savePath, DownloadType.FILE);
    }


    /**
     * Does nothing when the page at index is not currently instantiated.
     */
    private void showFullImageAt(String path, int index) {
        ItemEnlargeImageView imageView = (ItemEnlargeImageView)adapter.views.get(index);
        if(imageView != null) {
            loadImageFile(path, imageView);
        }
    }

    /**
     * Loads through the image loader with memory and disk caching and EXIF orientation applied.
     * RGB_565 uses 2 bytes per pixel rather than 4, e.g. about 24 MB instead of 48 MB for
     * 4000x3000. Files over LARGE_IMAGE_SIZE use NONE_SAFE, and smaller ones use NONE.
     */
    private void loadImageFile(String fullFilePath, ItemEnlargeImageView imageView) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        File file = new File(fullFilePath);
        if(AppConstants.LARGE_IMAGE_SIZE < file.length()) {
            builder.imageScaleType(ImageScaleType.NONE_SAFE);
        } else {
            builder.imageScaleType(ImageScaleType.NONE);
        }
        ImageLoader.displayImage(fullFilePath, imageView, builder.build());
    }

    /**
     * Returns null when the current page has no view in adapter.views yet.
     */
    private View getCurrentView() {
        return adapter.views.get(this.getCurrentItem());
    }

    private int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    @Override
    protected boolean onBackPressed() {
        // Back closes the hosting activity rather than popping the fragment.
        getActivity().finish();
        return false;
    }

    /**
     * Called with a page index once that page's view exists.
     */
    public interface OnViewReadyListener {
        void onViewReady(int index);
    }

    /**
     * Creates one view per message and tracks it in views by position. Image and file messages
     * become zoomable ItemEnlargeImageViews. Movie messages become inflated player layouts whose
     * ContactHeadViewHolder tag holds the player and thumbnail views.
     */
    private class ImageViewerPagerAdapter extends PagerAdapter {
        public SparseArray<View> views = new SparseArray<View>();
        /**
         * Set once, so onViewReady fires for at most one movie page: the first one created while
         * it is the current item.
         */
        public boolean movieStarted = false;
        public int count = 0;
        public OnViewReadyListener listener;

        public ImageViewerPagerAdapter(OnViewReadyListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return imageData.size();
        }

        /**
         * Picks the loading path by message type and GIF flag, then adds the view to the container
         * and records it in views. A message of no handled type gets no view and null is returned.
         */
        @Override
        public Object instantiateItem(View collection, int position) {
            PostMessage pm = imageData.get(position);
            View v = null;

            if(pm instanceof ImageChatMessage || pm instanceof FileChatMessage) {
                final ItemEnlargeImageView imageView = new ItemEnlargeImageView(getActivity());

                if(pm instanceof ImageChatMessage) {
                    ImageChatMessage cpm = (ImageChatMessage) pm;
                    if(cpm.isGif) {
                        loadGifInto(cpm, imageView, position);
                    } else if (cpm.isFullImageDownloaded()) {
                        loadImageFile(cpm.fullImgPath, imageView);
                    } else {
                        loadImageInto(cpm, imageView, position);
                    }
                }
                if (pm instanceof FileChatMessage) {
                    FileChatMessage fileMessage = (FileChatMessage) pm;
                    if (fileMessage.isGifImage()) {
                        loadGifInto(fileMessage, imageView, position);
                    } else {
                        loadImageInto(fileMessage, imageView, position);
                    }
                }

                // MATRIX scale type lets the view's own matrix drive zoom and pan, which
                // onImageTouch reads.
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                imageView.setFocusableInTouchMode(true);
                ((ViewGroup) collection).addView(imageView);

                v = imageView;
                this.views.put(position, imageView);
            } else if (pm instanceof ChatPostMessage) {
                // Read before the layout is built, so the check below compares against the pager's
                // current item at creation time.
                int currentItem = getCurrentItem();

                ChatPostMessage chatPostMessage = (ChatPostMessage) pm;
                LayoutInflater layoutInflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the root's layout params come from the addView
                // below.
                View layout = layoutInflater.inflate(R.layout.movie_play_view, null);
                ContactHeadViewHolder holder = new ContactHeadViewHolder();
                holder.moviePlayerView = (MoviePlayerView)layout.findViewById(R.id.moviePlayView);
                holder.avatarView = (ImageView) layout.findViewById(R.id.video_thumbnail);
                layout.setTag(holder);
                // The tag must be set before this call, because loadMovieThumbnail reads the
                // holder from it.
                loadMovieThumbnail(chatPostMessage, layout);

                ((ViewGroup) collection).addView(layout);

                v = layout;
                this.views.put(position, layout);
                // 只有当前显示的页面才 PlayMovie
                if (!movieStarted && currentItem == position) {
                    movieStarted = true;
                    this.listener.onViewReady(position);
                }
            }

            return v;
        }

        /**
         * Movie layouts release their players before removal. The views entry is dropped in every
         * case so later lookups see the page as gone.
         */
        @Override
        public void destroyItem(View collection, int position, Object view) {
            if (view instanceof ItemEnlargeImageView) {
                ItemEnlargeImageView imageView = (ItemEnlargeImageView) view;
                ((ViewGroup) collection).removeView(imageView);
            }
            if(view instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) view;
                releasePlayers(layout);
                ((ViewGroup) collection).removeView(layout);
            }
            views.remove(position);
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }


        /**
         * Pages match their key by identity, because instantiateItem returns the view itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            if (object instanceof ItemEnlargeImageView) {
                return view == object;
            }
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so pages are rebuilt from imageData after a restore.
            return null;
        }
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * Scans only direct children of the layout, so a MoviePlayerView nested deeper would not
         * be released here.
         */
        private void releasePlayers(RelativeLayout container) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View v = container.getChildAt(i);
                if (v != null && v instanceof MoviePlayerView) {
                    ((MoviePlayerView)v).release();
                }
            }
        }
    }


    /**
     * Handles the non-pinch gestures: long press for the menu, drag to pan, single tap to close,
     * double tap to zoom.
     */
    private class GestureListener extends GestureDetectorWrapper.GestureCallback {

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            Log.d("AAABBB", scaling + ":" + pageScrolling);
            // Ignored during a pinch or when the image menu is disabled in AppConfig.
            if(!scaling && !AppConfig.getInstance().isImageMenuDisabled()) {
                onLongPressImage();
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returning true while scaling consumes drags so the pinch is not disturbed.
            if(scaling) {
                return true;
            }
            if(mPaused) {
                return false;
            }
            if (getCurrentView() instanceof ItemEnlargeImageView) {
                ItemEnlargeImageView imageView = (ItemEnlargeImageView)getCurrentView();
                if(imageView == null) {
                    return true;
                }

                // The distances are the previous point minus the current one, so they are negated
                // to move the image with the finger. center then pulls the image back inside the
                // view.
                imageView.translateAndRefresh(-distanceX, -distanceY);
                imageView.center(true, true);
            }
            if (getCurrentView() instanceof RelativeLayout) {

            }
            return true;
        }

        @Override
        public boolean onUp(MotionEvent motionEvent) {
            return super.onUp(motionEvent);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // Any confirmed single tap closes the viewer, on image and movie pages alike.
            getActivity().finish();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            if(mPaused) {
                return false;
            }

            if (getCurrentView() instanceof ItemEnlargeImageView) {
                ItemEnlargeImageView imageView = (ItemEnlargeImageView) getCurrentView();
                if(imageView == null) {
                    return true;
                }

                // With baseScale below 1 it toggles between scale 1 and 3 around the tap.
                // Otherwise it toggles around the midpoint of minScale and maxScale; e.g. with 1
                // and 3 the midpoint is 2, so scale 1 zooms to 3 at the tap and scale 3 returns to
                // 1.
                if(imageView.baseScale < 1) {
                    if(imageView.getScale() > 2) {
                        imageView.zoomTo(1);
                    } else {
                        imageView.zoomAndCenter(3, motionEvent.getX(), motionEvent.getY());
                    }
                } else {
                    if (imageView.getScale() > (imageView.minScale + imageView.maxScale) / 2) {
                        imageView.zoomTo(imageView.minScale);
                    } else {
                        imageView.zoomAndCenter(imageView.maxScale, motionEvent.getX(), motionEvent.getY());
                    }
                }
            }
            return true;
        }

    }

    /**
     * onScale records the latest scale and focus, and onScaleEnd clamps them to the view's limits
     * and applies them.
     */
    private class ScaleListener extends ScaleGestureHelper.SimpleOnScaleListener {

        float scale;
        float focusX;
        float focusY;

        @Override
        public void onScaleEnd(ScaleGestureHelper detector) {
            if (getCurrentView() instanceof ItemEnlargeImageView) {
                ItemEnlargeImageView imageView = (ItemEnlargeImageView)getCurrentView();
                if (imageView != null) {
                    // A pinch past maxScale (e.g. 5 against 4) is animated back and set to 4. A
                    // pinch below minScale is raised to minScale the same way. An in-range scale
                    // is applied as it is.
                    if(scale > imageView.maxScale) {
                        imageView.animateScale(scale / imageView.maxScale, 1, focusX, focusY);
                        scale = imageView.maxScale;
                        imageView.zoomWithoutRefresh(scale, focusX, focusY);

                    } else if(scale < imageView.minScale) {
                        imageView.animateScale(scale, imageView.minScale, focusX, focusY);
                        scale = imageView.minScale;
                        imageView.zoomWithoutRefresh(scale, focusX, focusY);
                    } else {
                        imageView.zoomInPlace(scale, focusX, focusY);
                    }

                    // Re-centres after the final zoom so the image does not rest off-centre or
                    // leave gaps at the edges.
                    imageView.center(true, true);

                    /** 延迟重置 scaling, 给触摸处理留出判断时间 **/
                    imageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scaling = false;
                        }
                    }, alwaysVisible?1000:0);
                }
            }
        }

        @Override
        public boolean onScaleBegin(ScaleGestureHelper detector) {
            // Setting scaling stops the gesture detector and pager forwarding in onImageTouch
            // until the delayed reset in onScaleEnd.
            scaling = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureHelper detector, float x, float y) {
            if (getCurrentView() instanceof ItemEnlargeImageView) {
                ItemEnlargeImageView imageView = (ItemEnlargeImageView)getCurrentView();
                if (imageView != null) {
                    // Example: current scale 2 and factor 1.1 give 2.2. The zoom is applied live
                    // only while the detector reports a gesture in progress.
                    scale = imageView.getScale() * detector.getScaleFactor();
                    focusX = x;
                    focusY = y;
                    if(detector.isInProgress()) {
                        imageView.zoomInPlace(scale, x, y);
                    }
                }
            }
            return true;
        }
    }
}
