/*
 * Shows one cloud-disk file record. Image records go to a zoomable PhotoView: GIFs come from the
 * local file or are downloaded first, and other images load from a download URL with a fallback to
 * the local copy. Any other record gets a file card with actions to download, open, send, save to
 * the cloud disk, and a "more" menu for email, rename, move, save to phone, delete and attributes.
 * onViewCreated runs a fixed order: find views, load arguments, pick the layout, attach listeners,
 * then apply icons. The `dropbox` field is shared state that transfer callbacks and activity
 * results replace. Online preview switches the card to a pager of image URLs, and previewMode and
 * the URL list survive instance-state saves.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevan.cache.WatermarkCache;
import com.velbevan.db.service.dao.CloudDiskFileDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.dropbox.DropboxApi;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.component.viewPager.ViewPagerFixed;
import com.selnotro.atwork.helper.ChatPushService;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.Watermark;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.support.AtworkConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.FileBytesStore;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ViewVisibilityUtils;
import com.selnotro.atwork.infrastructure.utils.encryption.FileCache;
import com.selnotro.atwork.modules.chat.component.AttachPopDialog;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.MoveToDropboxActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.dropbox.adapter.PhotoPagerAdapter;
import com.selnotro.atwork.modules.file.util.FileIconUtils;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.CameraUtil;
import com.selnotro.atwork.utils.ChatItemViewUtils;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.MediaImageLoader;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.atwork.utils.statusbar.StatusBarUtil;
import com.selnotro.atwork.utils.watermark.ColleagueInfoUtils;
import com.selnotro.theme.view.ThemeColors;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Most handlers read the `dropbox` field when they run, so a record swapped in by a download,
 * error or rename callback is what every later action works on.
 */
public class FileDetailFragment extends BaseFragment {

    private ImageView backButton;
    private ImageView titleMoreButton;
    private TextView titleNameText;

    private ImageView fileTypeIcon;
    private TextView fileNameView;
    private TextView supportPreviewText;
    private TextView previewOnlineText;

    private View downloadLayout;
    private TextView downloadProgressText;
    private TextView pauseDownloadText;

    private View bottomFunctionLayout;
    private View openFunction;
    private ImageView openWithOthersIcon;
    private View downloadFunction;
    private ImageView downloadIcon;
    private TextView downloadText;
    private View saveToDropboxFunction;
    private View saveToDropboxLine;
    private View sendToContactFunction;
    private ImageView sendToContactIcon;

    private View moreFunction;
    private ImageView saveIcon;
    private ImageView moreIcon;

    private PhotoView photoView;
    private PhotoViewAttacher photoViewAttacher;

    /**
     * Current record. It is reloaded from CloudDiskFileDao in loadArguments and replaced by
     * transfer callbacks and by the modify result in onActivityResult.
     */
    private Dropbox dropbox;
    private LoadingController loadingDialog;

    private View fileDetailLayout;
    private View fileDetailView;
    private View imageDetailLayout;
    private View bottomLayout;

    private ViewPagerFixed previewPager;
    private PhotoPagerAdapter previewAdapter;
    /**
     * Page image URLs from the online-preview request. They are shown by showPreview and kept in
     * the saved state only when non-empty.
     */
    private List<String> previewTranslateList = new ArrayList<>();

    private View watermarkView;

    /**
     * Starts as an empty config and is replaced by the fragment argument. hasCloudDiskRight on it
     * decides whether the bottom bar is shown, which preview tip is used and whether long-press
     * opens the menu.
     */
    private CloudDiskConfig dropboxConfig = new CloudDiskConfig();
    /**
     * Used as the key for WatermarkCache.isFlagged. Its source id and DROPBOX type are filled in
     * loadArguments, before any image or preview can check it.
     */
    private Watermark watermark = new Watermark();
    /**
     * Set to true only in showPreview. It is saved so that a recreated view shows the preview
     * pager again rather than the file card.
     */
    private boolean previewMode = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Must run first because every later step reads or writes these views.
        initViews(view);

        // Must precede refreshContent, which reads `dropbox` and the config to choose the layout
        // and the tip text.
        loadArguments();

        refreshContent();

        bindListeners();

        loadActionIcons();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A record still marked Downloading is resumed in ChatPushService, and startDownload then
        // registers a fresh progress callback bound to this fragment. Any other state only hides
        // the progress row and picks between the download and open buttons.
        if (Dropbox.DownloadStatus.Downloading.equals(dropbox.downloadStatus)) {
            ChatPushService.getInstance().resumeDownload(mActivity, dropbox);
            startDownload();
        } else {
            updateDownloadState(false);
        }
    }

    /**
     * Title bar and file card views are looked up under fileDetailLayout and the action buttons
     * under bottomFunctionLayout, so those parents must exist in the layout. The PhotoViewAttacher
     * is created here, and bindListeners only makes a new one if it is null.
     */
    private void initViews(View view) {
        fileDetailLayout = view.findViewById(R.id.file_detail_layout);
        backButton = (ImageView) fileDetailLayout.findViewById(R.id.title_bar_chat_detail_back);
        titleNameText = (TextView) fileDetailLayout.findViewById(R.id.title_bar_chat_detail_name);
        titleMoreButton = (ImageView) fileDetailLayout.findViewById(R.id.title_bar_main_more_btn);
        titleMoreButton.setVisibility(View.GONE);

        fileTypeIcon = (ImageView) fileDetailLayout.findViewById(R.id.file_type_icon);
        fileNameView = (TextView) fileDetailLayout.findViewById(R.id.file_name);
        supportPreviewText = (TextView) fileDetailLayout.findViewById(R.id.is_support_preview_online);
        previewOnlineText = (TextView) fileDetailLayout.findViewById(R.id.preview_online);

        bottomFunctionLayout = fileDetailLayout.findViewById(R.id.file_detail_bottom_function);
        openFunction = bottomFunctionLayout.findViewById(R.id.open_function);
        openWithOthersIcon = (ImageView) bottomFunctionLayout.findViewById(R.id.iv_file_open_with_others);
        downloadIcon = (ImageView) bottomFunctionLayout.findViewById(R.id.iv_file_download);
        downloadFunction = bottomFunctionLayout.findViewById(R.id.download_function);
        downloadText = (TextView) downloadFunction.findViewById(R.id.download_text);
        sendToContactIcon = (ImageView) bottomFunctionLayout.findViewById(R.id.iv_send_to_contact);
        sendToContactFunction = bottomFunctionLayout.findViewById(R.id.send_to_contact_function);
        saveIcon = (ImageView) bottomFunctionLayout.findViewById(R.id.iv_save);
        saveToDropboxFunction = bottomFunctionLayout.findViewById(R.id.save_to_dropbox_function);
        saveToDropboxLine = bottomFunctionLayout.findViewById(R.id.v_line_save_to_dropbox_function);
        moreIcon = (ImageView) bottomFunctionLayout.findViewById(R.id.iv_more);
        moreFunction = bottomFunctionLayout.findViewById(R.id.more_function);

        downloadLayout = view.findViewById(R.id.file_detail_download_layout);
        downloadProgressText = (TextView) downloadLayout.findViewById(R.id.download_progress);
        pauseDownloadText = (TextView) downloadLayout.findViewById(R.id.download_pause);

        previewPager = (ViewPagerFixed) view.findViewById(R.id.preview_image_pager);
        fileDetailView = view.findViewById(R.id.file_detail_view);
        bottomLayout = view.findViewById(R.id.file_detail_bottom_layout);

        imageDetailLayout = view.findViewById(R.id.image_detail_layout);
        photoView = (PhotoView) imageDetailLayout.findViewById(R.id.image_photo_view);
        photoViewAttacher = new PhotoViewAttacher(photoView);

        loadingDialog = new LoadingController(mActivity);

        watermarkView = view.findViewById(R.id.watermark_view);
    }

    /**
     * Named icons are resolved at 25dp converted to pixels. Each is applied only when the lookup
     * returns non-null, so the layout's own image stays otherwise. The pause icon is drawn above
     * the pause text as a top compound drawable.
     */
    private void loadActionIcons() {
        int iconSize = DensityUtils.dip2px(getActivity(), 25);
        Drawable save = ChatItemViewUtils.getIconDrawable(getActivity(), "file_save_to_disk", iconSize);
        Drawable more = ChatItemViewUtils.getIconDrawable(getActivity(), "file_more", iconSize);
        Drawable sendToContact = ChatItemViewUtils.getIconDrawable(getActivity(), "file_send_to_contact", iconSize);
        Drawable fileDownload = ChatItemViewUtils.getIconDrawable(getActivity(), "file_download", iconSize);
        Drawable pauseDownload = ChatItemViewUtils.getIconDrawable(getActivity(), "file_pause_download", iconSize);
        Drawable filOpenWithOthers = ChatItemViewUtils.getIconDrawable(getActivity(), "file_open_with_others", iconSize);

        if (null != save) {
            saveIcon.setImageDrawable(save);
        }

        if (null != more) {
            moreIcon.setImageDrawable(more);
        }

        if (null != sendToContact) {
            sendToContactIcon.setImageDrawable(sendToContact);
        }

        if (null != fileDownload) {
            downloadIcon.setImageDrawable(fileDownload);
        }

        if (null != pauseDownload) {
            pauseDownloadText.setCompoundDrawablesWithIntrinsicBounds(null, pauseDownload, null, null);
        }

        if (null != filOpenWithOthers) {
            openWithOthersIcon.setImageDrawable(filOpenWithOthers);
        }

        // The save-to-cloud-disk button and its divider line share one config flag, so they always
        // appear or hide together.
        ViewVisibilityUtils.setVisible(saveToDropboxFunction, AtworkConfig.saveToDropboxVisible);
        ViewVisibilityUtils.setVisible(saveToDropboxLine, AtworkConfig.saveToDropboxVisible);

    }

    /**
     * The parcelled record is used only for its mFileId; the object shown is the copy read back
     * from CloudDiskFileDao. With no arguments, `dropbox` and the config keep their initial
     * values.
     */
    private void loadArguments() {
        Bundle arguments = getArguments();

        if (null != arguments) {
            dropbox = arguments.getParcelable("INTENT_KEY_DROPBOX_FILE");
            dropbox = CloudDiskFileDao.getInstance().getFile(dropbox.mFileId);
            dropboxConfig = (CloudDiskConfig) arguments.getSerializable("INTENT_KEY_DROPBOX_CONFIG");

            // Without cloud-disk rights the whole bottom bar is hidden, which removes every
            // file-card action at once.
            if (!ChatPushService.hasCloudDiskRight(dropboxConfig)) {
                bottomLayout.setVisibility(View.GONE);
            }

            watermark.mSourceId = dropbox.mSourceId;
            watermark.mType = Watermark.Type.DROPBOX;
        }
    }

    /**
     * isImageFile also switches between the image and file layouts as a side effect. For images
     * the loading indicator is shown first, and each load path below dismisses it when it ends.
     */
    private void refreshContent() {
        if (isImageFile()) {

            loadingDialog.show();

            // When the orientation lock flag is set, the activity's orientation is released to
            // SCREEN_ORIENTATION_USER so the image can rotate with the device.
            if (AtworkConfig.lockPreviewOrientation) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
            // A GIF whose local file exists is shown at once; if the path is empty or missing, the
            // full file is downloaded first and shown on completion.
            if ("gif".equalsIgnoreCase(dropbox.fileExtension)) {
                if (!TextUtils.isEmpty(dropbox.localPath) && new File(dropbox.localPath).exists()) {
                    showGifPreview();
                } else {
                    downloadOriginalImage(dropbox);
                }
            } else {
                loadRemoteImage();
            }

        } else {

            StatusBarUtil.setStatusBarColor(getActivity(), ThemeColors.getMainColor());
            titleNameText.setText(R.string.file_detail);
            fileTypeIcon.setBackgroundResource(FileIconUtils.getDropboxIcon(dropbox.fileExtension));
            fileNameView.setText(StringUtils.ellipsize(dropbox.mFileName, 40, 10, 12, 12));
            // Records of display type File get the generic preview tip and a visible
            // online-preview link. Other types get a "not supported" tip, whose wording depends on
            // rights, and no link.
            supportPreviewText.setText(Dropbox.DisplayType.File.equals(dropbox.displayType)?getString(R.string.preview_tip):getPreviewTipText());
            previewOnlineText.setVisibility(Dropbox.DisplayType.File.equals(dropbox.displayType) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Picks one of two "preview not supported" texts, depending on whether the user has cloud-disk
     * rights.
     */
    private String getPreviewTipText() {
        return ChatPushService.hasCloudDiskRight(dropboxConfig)
                ? getString(R.string.not_support_preview_online)
                : getString(R.string.not_support_preview_online_no_right);
    }

    /**
     * Files that MediaImageLoader.isMovieFile accepts are played as an animated GifDrawable; any
     * other file is decoded as a still bitmap.
     */
    private void showGifPreview() {
        if (MediaImageLoader.isMovieFile(dropbox.localPath)) {
            loadGifInto(photoView, dropbox.localPath);
        } else {
            loadLocalImage();
        }
    }

    /**
     * The download URL is built by String.format from the template in ApiConfig, filling domain
     * id, source type, source id, file id and access token in that order. A load failure falls
     * back to the local copy when a local path is set, or else shows the timeout toast.
     */
    private void loadRemoteImage() {
        if (!TextUtils.isEmpty(dropbox.mFileId)) {

            String accessToken = AccountManager.getInstance().getAccessToken(mActivity);

            String url = String.format(ApiConfig.getInstance().getFileDownloadUrl(),
                    dropbox.mDomainId, dropbox.sourceType.toString(), dropbox.mSourceId, dropbox.mFileId, accessToken);
            ImageLoader.loadSized(url, null, ImageLoader.defaultOptions(), new ImageLoader.BitmapLoadCallback() {
                        @Override
                        public void onLoadComplete(Bitmap bitmap) {
                            loadingDialog.dismiss();
                            showBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed() {
                            if (TextUtils.isEmpty(dropbox.localPath)) {
                                ToastUtils.showToast(R.string.load_image_timeout);
                                loadingDialog.dismiss();
                            } else {
                                loadLocalImage();
                            }
                        }
                    }
            );
        } else {
            loadLocalImage();
        }
    }

    /**
     * Decodes the local file and shows it. An empty path or a null bitmap both end in the timeout
     * toast. The indicator may be dismissed twice on the decode-failure path.
     */
    private void loadLocalImage() {
        if (!TextUtils.isEmpty(dropbox.localPath)) {
            loadingDialog.dismiss();
            Bitmap bitmap = FileBytesStore.decodeBitmap(dropbox.localPath, false);
            if (bitmap != null) {
                showBitmap(bitmap);
                return;
            }
        }
        ToastUtils.showToast(R.string.load_image_timeout);
        loadingDialog.dismiss();
    }

    /**
     * The null check covers a load callback that arrives after onDestroy has cleared photoView.
     * The watermark overlay is added only when the cache flags this record's watermark.
     */
    private void showBitmap(Bitmap bitmap) {
        if (photoView != null) {
            photoView.setImageBitmap(bitmap);

            if (WatermarkCache.getInstance().isFlagged(watermark)) {
                watermarkView.setVisibility(View.VISIBLE);
                ColleagueInfoUtils.showWatermark(mActivity, watermarkView, dropbox.mSourceId);
            }
        }
    }

    /**
     * Long-press menu for images. It uses the image-detail arrays, while the file card's more
     * button uses the file-detail arrays in onMoreClick.
     */
    private void showMoreMenu() {
        String[] moreItems = !AppConfig.getInstance().isEmailEnabled()
                ? getResources().getStringArray(R.array.dropbox_image_detail_more_without_email)
                : getResources().getStringArray(R.array.dropbox_image_detail_more);
        showMoreDialog(moreItems);
    }

    /**
     * Builds the dialog arguments: a filtered item list and a title made from name and extension.
     * The callback ties the chosen item back to onMoreDialogItemSelected with this dialog.
     */
    private void showMoreDialog(final String[] items) {
        final AttachPopDialog attach = new AttachPopDialog();
        Bundle bundle = new Bundle();

        // Copied into an ArrayList because Arrays.asList is fixed-size and items are removed
        // below. Removal matches the localized strings exactly, so array entries must equal those
        // resources.
        ArrayList<String> itemsList = new ArrayList<>();
        itemsList.addAll(Arrays.asList(items));


        if (!AppConfig.getInstance().isEmailEnabled()) {
            itemsList.remove(getString(R.string.send_email));
        }

        // 隐藏另存到手机
        if (AtworkConfig.hideSaveToPhone) {
            itemsList.remove(getString(R.string.save_to_phone));
        }

        bundle.putStringArrayList("DATA_ITEMS_LIST", itemsList);
        // The dot is added only when the extension lacks one. For example, name "report" with
        // extension "pdf" or ".pdf" both give the title "report.pdf", and an empty extension
        // leaves just "report".
        StringBuilder title = new StringBuilder(dropbox.mFileName);

        if (!TextUtils.isEmpty(dropbox.fileExtension)) {
            if (!dropbox.fileExtension.startsWith(".")) {
                title.append(".");
            }
            title.append(dropbox.fileExtension);
        }

        bundle.putString("DATA_ITEMS_TITLE", title.toString());
        attach.setArguments(bundle);

        attach.setCallback(MoreDialogSelectCallback.create(this, attach));
        attach.show(getFragmentManager(), "TEXT_POP_DIALOG");
    }

    /**
     * An empty item leaves the dialog open and does nothing.
     */
    void onMoreDialogItemSelected(AttachPopDialog dialog, String item) {
        if (!TextUtils.isEmpty(item)) {
            dialog.dismiss();
            handleMenuAction(item);
        }
    }

    /**
     * The item text is matched case-insensitively against localized strings, and text matching no
     * branch is ignored. Rename, move and delete are each gated by hasRight, and a failed check
     * shows that action's own no-right toast.
     */
    private void handleMenuAction(String item) {
        if (getString(R.string.send_to_contact).equalsIgnoreCase(item)) {
            ChatPushService.getInstance().shareToContact(mActivity, dropbox);
        } else if (getString(R.string.send_email).equalsIgnoreCase(item)) {
            // Email sending goes through a WRITE_CONTACTS permission request, and
            // EmailPermissionCallback does the actual send.
            PermissionManager.getInstance().requestPermissions(mActivity, new String[]{android.Manifest.permission.WRITE_CONTACTS}, new EmailPermissionCallback());
        } else if (getString(R.string.rename).equalsIgnoreCase(item)) {
            if (!ChatPushService.getInstance().hasRight(mActivity, dropbox, dropbox.mSourceId)) {
                ToastUtils.showToast(R.string.no_right_rename_file);
            } else {
                ChatPushService.getInstance().renameFile(mActivity, dropbox);
            }
        } else if (getString(R.string.move).equalsIgnoreCase(item)) {
            if (!ChatPushService.getInstance().hasRight(mActivity, dropbox, dropbox.mSourceId)) {
                ToastUtils.showToast(R.string.no_right_move_file);
            } else {
                moveToDropbox(dropbox);
            }
        } else if (getString(R.string.save_to_phone).equalsIgnoreCase(item)) {
            saveToPhone(dropbox);
        } else if (getString(R.string.delete).equalsIgnoreCase(item)) {
            if (!ChatPushService.getInstance().hasRight(mActivity, dropbox, dropbox.mSourceId)) {
                ToastUtils.showToast(R.string.no_right_delete_file);
            } else {
                // Confirmation dialog: OK leads to onDialogConfirmed and then deleteFile, while
                // Cancel only dismisses through onDialogNegativeClick.
                CommonAlertDialog dialog = new CommonAlertDialog(mActivity);
                dialog.setTitleRes(R.string.delete_these_files);
                dialog.setContentRes(R.string.delete_these_files_message);
                dialog.setRightButtonTextRes(R.string.ok);
                dialog.setLeftButtonTextRes(R.string.cancel);
                dialog.setPositiveListener(FileDetailCallback.create(this));
                dialog.setNegativeListener(DropboxSelectCallback.create(dialog));
                dialog.show();

            }
        } else if (getString(R.string.file_attr).equalsIgnoreCase(item)) {
            ChatPushService.getInstance().showFileAttributes(FileDetailFragment.this, dropbox);
        }
    }

    /**
     * The dialog argument is not used; confirming always deletes the current record.
     */
    void onDialogConfirmed(DialogCallbacks dialog) {

        deleteFile();
    }

    /**
     * Static negative-button handler that only closes the dialog; the callbacks argument is not
     * used.
     */
    static void onDialogNegativeClick(CommonAlertDialog dialog, DialogCallbacks callbacks) {
        dialog.dismiss();
    }

    /**
     * Sends the file by e-mail once the contacts permission is granted.
     */
    private class EmailPermissionCallback extends PermissionCallback implements FileDetailDismissHandler {
        @Override
        public void onAllPermissionsGranted() {
            ChatPushService.getInstance().sendByEmail(mActivity, FileDetailFragment.this, dropbox);
        }

        @Override
        public void onPermissionDenied(String permission) {
            CommonAlertDialog dialog = KeyboardUtil.createPermissionDialog(mActivity, permission);
            dialog.setOnDismissListener(FileDetailDismissListener.create(this, dialog));
            dialog.show();
        }

        @Override
        public void onDialogDismiss(CommonAlertDialog dialog, DialogInterface d) {
            // After the permission-explanation dialog closes, the email is still sent, but only
            // when that dialog's cancelable flag is set.
            if (dialog.cancelable) {
                ChatPushService.getInstance().sendByEmail(mActivity, FileDetailFragment.this, dropbox);
            }
        }
    }


    /**
     * A null record counts as not an image, which shows the file layout. The visibility writes
     * happen on every call, not only on the first.
     */
    private boolean isImageFile() {
        boolean isImage = dropbox != null && Dropbox.DisplayType.Image.equals(dropbox.displayType);
        fileDetailLayout.setVisibility(isImage ? View.GONE : View.VISIBLE);
        imageDetailLayout.setVisibility(isImage ? View.VISIBLE : View.GONE);
        return isImage;
    }

    /**
     * Attaches click handlers to the title back button, the bottom actions, the preview link and
     * the pause text, and long-press and tap handlers to the photo.
     */
    private void bindListeners() {
        backButton.setOnClickListener(FileDetailBackClickListener.create(this));
        downloadFunction.setOnClickListener(FileDetailDownloadClickListener.create(this));
        sendToContactFunction.setOnClickListener(FileDetailSendToContactClickListener.create(this));
        saveToDropboxFunction.setOnClickListener(FileDetailSaveToDropboxClickListener.create(this));
        moreFunction.setOnClickListener(FileDetailMoreClickListener.create(this));
        previewOnlineText.setOnClickListener(FileDetailPreviewOnlineClickListener.create(this));
        pauseDownloadText.setOnClickListener(FileDetailClickListener.create(this));
        openFunction.setOnClickListener(FileDetailOpenWithOthersClickListener.create(this));

        // Recreates the attacher if it was cleared, because the photo listeners below attach to
        // it.
        if (photoViewAttacher == null) {
            photoViewAttacher = new PhotoViewAttacher(photoView);
        }
        photoViewAttacher.setOnLongClickListener(FileDetailLongClickListener.create(this));
        photoViewAttacher.setOnPhotoTapListener(PhotoViewTapListener.create(this));
    }

    /**
     * Delegates to onBackPressed, so the back arrow and the system back key set the same result.
     */
    void onBackClick(View view) {
        onBackPressed();
    }


    void onDownloadClick(View view) {
        startDownload();
    }

    void onSendToContactClick(View view) {
        ChatPushService.getInstance().shareToContact(mActivity, dropbox);
    }

    void onSaveToDropboxClick(View view) {
        saveToDropbox(dropbox);
    }

    /**
     * File-card variant of the menu; the email-free array is used when email is disabled.
     */
    void onMoreClick(View view) {
        if (!AppConfig.getInstance().isEmailEnabled()) {
            showMoreDialog(getResources().getStringArray(R.array.dropbox_file_detail_more_without_email));
        } else {
            showMoreDialog(getResources().getStringArray(R.array.dropbox_file_detail_more));
        }
    }

    /**
     * Requests a converted preview by media id and a file-type string derived from the extension.
     * An empty URL list only dismisses the indicator, with no message.
     */
    void onPreviewOnlineClick(View view) {
        loadingDialog.show();
        ChatPushService.getInstance().requestPreview(mActivity, dropbox.mMediaId, FileItem.getFileTypeByExt(dropbox.fileExtension).getString(), new DropboxApi.PreviewCallback() {
            @Override
            public void onSuccess(List<String> urlList) {
                loadingDialog.dismiss();
                if (!CollectionUtils.isEmpty(urlList)) {
                    previewTranslateList = urlList;
                    showPreview(previewTranslateList);
                }
            }

            @Override
            public void onError(int error_code, String error_msg) {
                loadingDialog.dismiss();
                // Error code 202401 gets its own conversion-failure toast, and every other code
                // gets the network error toast.
                if (error_code == 202401) {
                    ToastUtils.showToast(R.string.file_transform_fail);
                } else {
                    ToastUtils.showToast(R.string.dropbox_network_error);
                }
            }
        });
    }

    /**
     * Acts as a toggle. While downloading it pauses the transfer and hides the progress row; in
     * any other state it starts or continues the download.
     */
    void onDownloadPauseClick(View view) {
        if (Dropbox.DownloadStatus.Downloading.equals(dropbox.downloadStatus)) {
            ToastUtils.showToast(R.string.pause_download_file);
            ChatPushService.getInstance().pauseDownload(mActivity, dropbox);
            updateDownloadState(false);
        } else {
            startDownload();
        }
    }

    /**
     * Does nothing while the record has no local path. APK files go to installation whatever the
     * VoIP state; other files get a type from the extension.
     */
    void onOpenWithOthersClick(View view) {
        if (!StringUtils.isEmpty(dropbox.localPath)) {
            if ("apk".equalsIgnoreCase(dropbox.fileExtension) || dropbox.fileExtension.endsWith(".apk")) {//如果是apk文件，则进入安装流程
                CameraUtil.installApk(getContext(), dropbox.localPath);
            } else {
                FileItem.FileType type = FileItem.getFileTypeByExt(dropbox.fileExtension);
                // Audio and video are not opened while a VoIP meeting is in progress; a toast is
                // shown instead.
                if (VoipCallUtils.isHandlingVoipMeeting() && (FileItem.FileType.File_Audio == type || FileItem.FileType.File_Video == type)) {
                    ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
                } else {
                    // The local path is resolved through FileCache, and the result goes to a
                    // callback created with this fragment and the file type.
                    FileCache.getInstance().resolvePath(dropbox.localPath, false, FileSaveCallback.create(this, type));
                }
            }
        }
    }

    /**
     * Opens the file at the given path with the handler for the given type's file type.
     */
    void openFileByType(FileItem.FileType type, String strFilePath) {
        CameraUtil.openFile(getContext(), strFilePath, type.getFileType());
    }

    /**
     * The menu opens only with cloud-disk rights, but returning true consumes the long press
     * either way.
     */
    boolean onPhotoLongClick(View v) {
        if (ChatPushService.hasCloudDiskRight(dropboxConfig)) {
            showMoreMenu();
        }
        return true;
    }

    /**
     * A single tap on the image closes the screen just like back.
     */
    void onPhotoTap(View view, float x, float y) {
        onBackPressed();
    }

    /**
     * The isAdded guard skips the work when the preview arrives after the fragment was removed.
     * The file card is swapped for the pager, a new adapter is built from the list each time, and
     * previewMode is set so the state can be restored.
     */
    private void showPreview(List<String> urlList) {
        if (isAdded()) {
            if (AtworkConfig.lockPreviewOrientation) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
            previewMode = true;
            if (WatermarkCache.getInstance().isFlagged(watermark)) {
                watermarkView.setVisibility(View.VISIBLE);
                ColleagueInfoUtils.showWatermark(mActivity, watermarkView, dropbox.mSourceId);
            }

            previewPager.setVisibility(View.VISIBLE);
            fileDetailView.setVisibility(View.GONE);
            previewAdapter = null;
            previewAdapter = new PhotoPagerAdapter(mActivity, urlList);
            previewPager.setAdapter(previewAdapter);
        }
    }

    /**
     * The status is set to Downloading before updateDownloadState, so that call sees the new state
     * and shows the progress row and current sizes at once.
     */
    private void startDownload() {
        dropbox.downloadStatus = Dropbox.DownloadStatus.Downloading;
        updateDownloadState(true);
        updateDownloadProgress();

        ChatPushService.getInstance().downloadFile(mActivity, dropbox, new ChatPushService.TransferCallback() {
            @Override
            public void onDropboxUpdated(Dropbox dropboxCallback) {
                // The service may hand back a new record object, and later progress writes go to
                // whichever object the field holds.
                dropbox = dropboxCallback;
            }

            @Override
            public void onProgress(long downloadedSize) {
                dropbox.downloadedSize = downloadedSize;
                updateDownloadProgress();
            }

            @Override
            public void onComplete(Dropbox dropboxCallback) {
                // updateDownloadState(false) reads the status and local path again to decide
                // whether the open button replaces the download button.
                updateDownloadState(false);
                DropboxBaseActivity.sendDataFreshBroadcast();
            }

            @Override
            public void onError(Dropbox newFile) {
                dropbox = newFile;
                updateDownloadState(false);
            }
        });
    }

    /**
     * Moves a single file: the id list always holds one entry, and the parent folder comes from
     * the current record.
     */
    private void moveToDropbox(final Dropbox file) {
        ArrayList<String> selectedFileIds = new ArrayList<>();
        selectedFileIds.add(file.mFileId);
        MoveToDropboxActivity.start(mActivity, file.mDomainId, file.mSourceId, file.sourceType, dropbox.parentId, selectedFileIds);
    }

    /**
     * Copies an existing local file into the account's download folder under getFileName plus
     * extension. With no usable local file it downloads the original instead. The parameter hides
     * the field of the same name, though handleMenuAction passes that same field.
     */
    private void saveToPhone(Dropbox dropbox) {
        if (!TextUtils.isEmpty(dropbox.localPath)) {
            File sourceFile = new File(dropbox.localPath);

            if (sourceFile.exists()) {
                String newPath = FilePaths.getInstance().getFilePath(AccountManager.getInstance().getDownloadPath(mActivity), ChatPushService.getInstance().getFileName(mActivity, dropbox));
                if (!TextUtils.isEmpty(dropbox.fileExtension)) {
                    newPath += ("." + dropbox.fileExtension);
                }
                try {
                    // A numbered name is searched for only when the target path equals the source
                    // path, ignoring case. For example, if photo.jpg is already the source,
                    // photo(1).jpg is tried, then photo(2).jpg, until a path that does not exist
                    // is found.
                    if (sourceFile.getAbsolutePath().equalsIgnoreCase(newPath)) {
                        int i = 1;
                        while (true) {
                            newPath = FilePaths.getInstance().getFilePath(AccountManager.getInstance().getDownloadPath(mActivity), ChatPushService.getInstance().getFileName(mActivity, dropbox)) + "(" + i + ")";
                            if (!TextUtils.isEmpty(dropbox.fileExtension)) {
                                newPath += ("." + dropbox.fileExtension);
                            }
                            File newFile = new File(newPath);
                            if (!newFile.exists()) {
                                newPath = newFile.getAbsolutePath();
                                break;
                            }
                            ++i;
                        }
                    }

                    FileUtils.copyFile(sourceFile.getAbsolutePath(), newPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                File newFile = new File(newPath);
                // The record now points at the copy; it is saved through the service, list screens
                // are told to refresh, and a toast names the target folder.
                dropbox.localPath = newPath;
                ChatPushService.getInstance().updateDropbox(dropbox);
                DropboxBaseActivity.sendDataFreshBroadcast();
                ToastUtils.showToastFormat(R.string.save_image_to_mobile_success, newFile.getParent());
                if ("gif".equalsIgnoreCase(dropbox.fileExtension)) {
                    showGifPreview();
                }


                return;
            }
        }
        downloadOriginalImage(dropbox);
    }

    /**
     * Shows the indicator until the transfer ends and ignores progress. On completion the record
     * is stored in the DAO and in the field; a GIF is then displayed, and any other file gets a
     * toast naming its folder.
     */
    private void downloadOriginalImage(final Dropbox dropbox) {
        loadingDialog.show();
        ChatPushService.getInstance().downloadFile(mActivity, dropbox, new ChatPushService.TransferCallback() {
            @Override
            public void onDropboxUpdated(Dropbox dropboxCallback) {
                FileDetailFragment.this.dropbox = dropboxCallback;
            }

            @Override
            public void onProgress(long downloadedSize) {

            }

            @Override
            public void onComplete(Dropbox dropboxCallback) {
                loadingDialog.dismiss();
                File newFile = new File(dropboxCallback.localPath);
                FileDetailFragment.this.dropbox = dropboxCallback;

                CloudDiskFileDao.getInstance().insertFile(dropboxCallback);
                DropboxBaseActivity.sendDataFreshBroadcast();

                if ("gif".equalsIgnoreCase(dropboxCallback.fileExtension)) {
                    showGifPreview();
                } else {
                    ToastUtils.showToastFormat(R.string.save_image_to_mobile_success, newFile.getParent());
                }
            }

            @Override
            public void onError(Dropbox newFile) {
                FileDetailFragment.this.dropbox = newFile;
                loadingDialog.dismiss();
                ToastUtils.showToast(R.string.download_org_image_fail);
            }
        });
    }

    @Override
    protected boolean onBackPressed() {
        // Only Discussion and Organization sources mark the activity result as OK before
        // finishing. Returning false follows the base class contract.
        if (dropbox != null && (Dropbox.SourceType.Discussion.equals(dropbox.sourceType) || Dropbox.SourceType.Organization.equals(dropbox.sourceType))) {
            mActivity.setResult(Activity.RESULT_OK);
        }
        finish(true);
        return false;
    }


    /**
     * Shows the new file name after the file was modified,
     * and refreshes the dropbox list after the other handled results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 290 with OK, the first returned record replaces the current one and the file
        // name on the card is refreshed. An empty list changes nothing.
        if (requestCode == 290 && resultCode == Activity.RESULT_OK) {

            List<Dropbox> dropboxList = data.getParcelableArrayListExtra("KEY_INTENT_MODIFY_DROPBOX_CALLBACK");
            if (!CollectionUtils.isEmpty(dropboxList)) {
                dropbox = dropboxList.get(0);
                fileNameView.setText(StringUtils.ellipsize(dropbox.mFileName, 40, 10, 12, 12));
                DropboxBaseActivity.sendDataFreshBroadcast();
            }
        } else if (requestCode == 561 || (requestCode == 10030 && resultCode == Activity.RESULT_OK)) {
            DropboxBaseActivity.sendDataFreshBroadcast();
        }
    }

    /**
     * Deletes the current file on the server, using its parent, domain and source. On success the
     * local copies are removed, lists refresh, and the activity finishes.
     */
    public void deleteFile() {
        final List<String> fileIds = new ArrayList<>();
        fileIds.add(dropbox.mFileId);
        ChatPushService.getInstance().deleteDropboxFiles(mActivity, fileIds, dropbox.parentId, dropbox.mDomainId, dropbox.sourceType, dropbox.mSourceId, new DropboxApi.DeleteCallback() {
            @Override
            public void onSuccess(List<Dropbox> dropboxList) {
                ChatPushService.getInstance().deleteLocalFiles(mActivity, fileIds);
                DropboxBaseActivity.sendDataFreshBroadcast();
                mActivity.finish();
            }

            @Override
            public void onError(int error_code) {
                // Only error 204003 is reported, with a folder or a file message depending on
                // isFolder; all other codes fail silently.
                if (error_code == 204003) {
                    if (ChatPushService.isFolder(mActivity, dropbox)) {
                        ToastUtils.showToast(R.string.no_right_ops_this_folder);
                    } else {
                        ToastUtils.showToast(R.string.no_right_delete_file);
                    }
                }

            }
        });
    }

    /**
     * Swaps the progress row and the bottom bar. Both changes below only ever apply their new
     * state; nothing here restores the "download" label or the download button.
     */
    public void updateDownloadState(boolean isDownloading) {
        downloadLayout.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        bottomFunctionLayout.setVisibility(isDownloading ? View.GONE : View.VISIBLE);

        if (Dropbox.DownloadStatus.Pause.equals(dropbox.downloadStatus) || Dropbox.DownloadStatus.Fail.equals(dropbox.downloadStatus)) {
            downloadText.setText(AtworkApplication.getResourceString(R.string.download_continue));
        }

        // The open button replaces download only if save-to-phone is not hidden, the record is
        // Downloaded or Not_Upload, and the local file really exists.
        if (!AtworkConfig.hideSaveToPhone && (Dropbox.DownloadStatus.Downloaded.equals(dropbox.downloadStatus) || Dropbox.UploadStatus.Not_Upload.equals(dropbox.mUploadStatus)) && !TextUtils.isEmpty(dropbox.localPath) && new File(dropbox.localPath).exists()) {
            downloadFunction.setVisibility(View.GONE);
            openFunction.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The isAdded guard keeps getString from running after detach. The text reads
     * "<downloading>(downloaded/total)" with both sizes formatted by ChatFileUtils.
     */
    private void updateDownloadProgress() {
        if (isAdded()) {
            StringBuilder progress = new StringBuilder(getString(R.string.dropbox_downloading));
            progress.append("(").append(ChatFileUtils.formatFileSize((int) dropbox.downloadedSize));
            progress.append("/");
            progress.append(ChatFileUtils.formatFileSize(dropbox.mFileSize)).append(")");
            downloadProgressText.setText(progress.toString());
        }
    }

    /**
     * Started from the activity with request code 561, a code onActivityResult treats as a refresh
     * trigger.
     */
    private void saveToDropbox(Dropbox dropbox) {
        Intent intent = SaveToDropboxActivity.newIntent(mActivity, dropbox, false);
        mActivity.startActivityForResult(intent, 561);
    }

    /**
     * The watermark is applied before decoding. The current frame is set as a bitmap first, then
     * replaced by the animated drawable, and the frame bitmap is recycled. IO and null-pointer
     * failures are only logged, and the loading indicator is dismissed in every case.
     */
    private void loadGifInto(ImageView imageView, String localPath) {
        try {
            if (WatermarkCache.getInstance().isFlagged(watermark)) {
                watermarkView.setVisibility(View.VISIBLE);
                ColleagueInfoUtils.showWatermark(mActivity, watermarkView, dropbox.mSourceId);
            }
            GifDrawable gifDrawable = new GifDrawable(localPath);
            Bitmap bitmap = gifDrawable.getCurrentFrame();
            imageView.setImageBitmap(bitmap);
            imageView.setImageDrawable(gifDrawable);
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        loadingDialog.dismiss();
    }

    /**
     * Clearing photoView here is what the null check in showBitmap guards against for late image
     * callbacks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        photoViewAttacher = null;
        if (photoView != null){
            photoView.destroyDrawingCache();

        }
        photoView = null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved with onViewStateRestored, which reads the same keys back.
        outState.putBoolean("DATA_PREVIEW_MODE", previewMode);

        // The URL list is stored only when non-empty. The cast requires the list to be an
        // ArrayList instance, which holds for the initial value; lists from the preview callback
        // are stored as received.
        if (!CollectionUtils.isEmpty(previewTranslateList)) {
            outState.putStringArrayList("DATA_PREVIEW_TRANSLATE_LIST", (ArrayList<String>) previewTranslateList);
        }
    }

    /**
     * Runs after onViewCreated, so a restored preview replaces the file card that refreshContent
     * has just set up.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (null != savedInstanceState) {
            previewMode = savedInstanceState.getBoolean("DATA_PREVIEW_MODE", false);

            previewTranslateList = savedInstanceState.getStringArrayList("DATA_PREVIEW_TRANSLATE_LIST");

            if (previewMode) {
                showPreview(previewTranslateList);
            }
        }
    }

    /**
     * Only passes the change to the base class; no view state is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
