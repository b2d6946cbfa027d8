/*
 * Shows device images in a grid and lets the user pick them, working under one of two hosts. An
 * ImageSelectActivity supplies the shared selected-image list, mode flags and an optional
 * ChooseImagesRequest. A FileSelectActivity supplies its shared file list, which selectedImages is
 * rebuilt from. onCreateView builds the grid, then a worker thread loads albums and all images
 * from MediaStoreManager and posts message 1110 to mHandler, which refreshes the adapter on the
 * handler's thread. Taps first pass limit checks, or open a preview or crop instead, and then
 * write the change into the host's lists and tell the host to refresh.
 */
package com.selnotro.atwork.modules.image.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.cordova.plugin.model.ChooseImagesRequest;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.file.ImageFile;
import com.selnotro.atwork.infrastructure.model.file.MediaBucket;
import com.selnotro.atwork.infrastructure.model.file.MediaStoreManager;
import com.selnotro.atwork.modules.chat.messaging.ChatFileHelper;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.fragment.BaseFileSelectFragment;
import com.selnotro.atwork.modules.image.preview.ImageSelectAdapter;
import com.selnotro.atwork.modules.image.activity.ImagePreviewActivity;
import com.selnotro.atwork.modules.image.activity.ImageSelectActivity;
import com.selnotro.atwork.modules.image.listener.AlbumCallback;
import com.selnotro.atwork.modules.image.component.ImageSelectItemView;
import com.selnotro.atwork.utils.ChatFileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageSelectFragment extends BaseFileSelectFragment {

    public static final String TAG = ImageSelectFragment.class.getSimpleName();
    /**
     * Reassigned by loadData on the worker thread; selectAlbum indexes into it.
     */
    public List<MediaBucket> albums = new ArrayList<>();
    private MediaStoreManager fileManager;
    private AlbumCallback imageSelectCallback;
    private GridView gridView;
    /**
     * Holds the images shown in the grid, indexed by grid position in handleItemClick; loadData
     * and selectAlbum replace the list rather than change it.
     */
    private List<ImageFile> currentImages = new ArrayList<>();
    /**
     * Is the FileSelectActivity's own selectedFileList, so toggleFile edits the host's list
     * directly; stays null under an ImageSelectActivity host.
     */
    private List<FileItem> fileModels;
    /**
     * Under an ImageSelectActivity host this is that activity's list, so adds and removes here
     * show up there; in file mode it is a new list built from fileModels.
     */
    private List<ImageFile> selectedImages;
    private ImageSelectAdapter imageAdapter;
    private Activity mActivity;
    private boolean isFileMode = false;
    private boolean isLimitedMode = false;
    private boolean isDirectSelect = false;
    private ChooseImagesRequest chooseImagesRequest;
    private boolean singleChoiceMode;

    private int lastMessageWhat;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // init must run before loadData queries buckets and images.
        fileManager = MediaStoreManager.getInstance();
        fileManager.init(activity);
        mActivity = activity;
        // The host type picks the mode; a host of neither type leaves the callback, selection list
        // and file list null.
        if (activity instanceof com.selnotro.atwork.modules.image.activity.ImageSelectActivity) {
            imageSelectCallback = (com.selnotro.atwork.modules.image.activity.ImageSelectActivity) activity;
            selectedImages = ((com.selnotro.atwork.modules.image.activity.ImageSelectActivity) mActivity).selectedImages;
            isLimitedMode = ((com.selnotro.atwork.modules.image.activity.ImageSelectActivity) mActivity).selectImageWithEdit;
            isDirectSelect = ((com.selnotro.atwork.modules.image.activity.ImageSelectActivity) mActivity).dataImageCrop;
            chooseImagesRequest = ((com.selnotro.atwork.modules.image.activity.ImageSelectActivity) mActivity).chooseImagesRequest;
            singleChoiceMode = ((com.selnotro.atwork.modules.image.activity.ImageSelectActivity) mActivity).fromCordovaPlugin;
        } else if (activity instanceof FileSelectActivity) {
            isFileMode = true;
            fileModels = ((FileSelectActivity) activity).selectedFileList;
            // Runs during attach so selectedImages exists before initView hands it to the adapter.
            loadImagesFromFiles();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_image, container, false);
        initView(view);
        // Loading starts after initView, so the adapter normally exists when message 1110 arrives.
        showLoadingAndLoad();
        return view;
    }

    /**
     * Created without a Looper, so it uses the looper of the thread that constructs the fragment;
     * messages sent from loadData's worker thread are handled there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            lastMessageWhat = msg.what;
            switch (lastMessageWhat) {
                // images loaded in the background
                case 1110:
                    // imageSelectCallback is set only for ImageSelectActivity hosts, hence the
                    // file-mode check before using it.
                    if (ImageSelectFragment.this.imageAdapter != null) {
                        ImageSelectFragment.this.imageAdapter.updateData(ImageSelectFragment.this.currentImages, selectedImages);
                        if (!isFileMode) {
                            ImageSelectFragment.this.imageSelectCallback.onAlbumsLoaded(albums);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending 1110 message so a load that finishes after destroy does not reach the
        // adapter.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void initView(View view) {
        gridView = (GridView) view.findViewById(R.id.image_gridview);
        imageAdapter = new ImageSelectAdapter(mActivity, currentImages, selectedImages);
        // Checkboxes are hidden in limited mode, or when the single-choice flag and a full-mode
        // request are both set.
        imageAdapter.setHideCheckBox(isLimitedMode || (singleChoiceMode && isFullMode()));
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(mItemClickListener);
    }

    private AdapterView.OnItemClickListener mItemClickListener = (parent, view, position, id) -> {
        List<Object> args = new ArrayList<>();
        args.add(parent);
        args.add(view);
        args.add(Integer.valueOf(position));
        args.add(Long.valueOf(id));
        // The boxed click arguments go along with a class, method name and signature descriptor
        // naming the listener.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/image/fragment/ImageSelectFragment$$Lambda$1", "onItemClick",
                "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        handleItemClick(parent, view, position, id);
    };

    void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageSelectItemView imageItemView = (ImageSelectItemView) view;
        // position indexes currentImages, which lines up with the grid only while both were last
        // set through updateData.
        ImageFile item = currentImages.get(position);
        if (item != null) {
            // File mode checks checkSelectionLimit and mirrors the change into fileModels; image
            // mode uses checkSelectLimit, which may open a preview or crop instead of toggling.
            if (isFileMode) {
                toggleImageSelection(imageItemView, item);
            } else {
                toggleLimitedImage(imageItemView, item);
            }
        }
    }

    private void openPreview(ImageFile image) {
        // With the host's dataImageCrop flag set, the tapped image goes straight to cropping.
        if (isDirectSelect) {
            ((ImageSelectActivity) mActivity).cropImage(image);
        } else {
            List<ImageFile> previewsImages = new ArrayList<>();
            previewsImages.add(image);
            // Marked selected on the object placed in the preview list.
            image.isSelected = true;
            Intent intent = ImagePreviewActivity.newIntent(mActivity, ImagePreviewActivity.ImagePreviewMode.IMAGE_SELECT);
            intent.putExtra("image_select_list", (Serializable) previewsImages);
            intent.putExtra("DATA_SELECT_FULL_MODE", ((ImageSelectActivity) mActivity).isFullModeSelected());
            // Started from the host activity, so the result with request code 10001 comes back to
            // that activity.
            mActivity.startActivityForResult(intent, 10001);
        }
    }

    private void toggleImageSelection(ImageSelectItemView view, ImageFile file) {
        // Limits are checked only when adding; an already-selected image can always be deselected.
        if (!file.isSelected && checkSelectionLimit(ChatFileHelper.imageFileToFileItem(file))) {
            return;
        } else {
            file.isSelected = !file.isSelected;
            // fileModels is updated before selectedImages and the host refresh in updateSelection.
            toggleImageInFileList(file);
            updateSelection(view, file);
        }
    }

    private void toggleImageInFileList(ImageFile file) {
        FileItem fileItem = ChatFileHelper.imageFileToFileItem(file);
        toggleFile(fileItem);
    }

    private void toggleLimitedImage(ImageSelectItemView view, ImageFile file) {
        if (!file.isSelected && checkSelectLimit(file)) {
            return;
        } else {
            file.isSelected = !file.isSelected;
            updateSelection(view, file);
        }
    }

    /**
     * Matches on image path ignoring case rather than on object identity, so another ImageFile for
     * the same path counts as selected; a match is removed, otherwise the file is added.
     */
    private void updateSelection(ImageSelectItemView view, ImageFile file) {
        boolean hasContains = false;
        for (ImageFile selectedImage : selectedImages) {
            if (selectedImage != null && file.imagePath.equalsIgnoreCase(selectedImage.imagePath)) {
                hasContains = true;
                selectedImages.remove(selectedImage);
                view.setChecked(false);
                if (isFileMode) {
                    ((FileSelectActivity) mActivity).onSelectedFilesChanged();
                } else {
                    ((ImageSelectActivity) mActivity).refreshViews();
                }
                // Breaking right after the remove ends the for-each before its iterator could
                // throw ConcurrentModificationException.
                break;
            }
        }

        if (!hasContains) {
            // Size is filled before adding so later total-size checks count this image.
            fillImageSize(file);
            selectedImages.add(file);
            view.setChecked(true);
            if (isFileMode) {
                ((FileSelectActivity) mActivity).onSelectedFilesChanged();
            } else {
                ((ImageSelectActivity) mActivity).refreshViews();
            }
        }
    }

    private void fillImageSize(ImageFile file) {
        // Reads the size from disk only when it is 0; a missing file leaves it at 0.
        if (0 == file.size) {
            File f = new File(file.imagePath);
            if(f.exists()) {
                file.size = f.length();
            }
        }
    }

    private void showLoadingAndLoad() {
        LoadingController loadingController = new LoadingController(mActivity);
        loadingController.show(R.string.images_loading);
        // A new single-thread executor per call; shutdown lets the queued load finish and then
        // releases the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                loadData(loadingController);
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
        executor.shutdown();
    }

    /**
     * Runs on the worker thread: it reassigns albums and currentImages, then message 1110 has
     * mHandler push currentImages into the adapter.
     */
    void loadData(LoadingController loadingController) {
        albums = fileManager.getBuckets(true, true);
        currentImages = fileManager.getAllImages();
        mHandler.obtainMessage(1110).sendToTarget();
        loadingController.dismiss();
    }

    /**
     * index must be within albums or get throws; switches the grid to that bucket's images and
     * keeps the current selection.
     */
    public void selectAlbum(int index) {
        if (albums != null && imageAdapter != null && mActivity != null) {
            MediaBucket folder = albums.get(index);
            if (folder != null) {
                currentImages = folder.images;
                imageAdapter.updateData(currentImages, selectedImages);
            }
        }
    }

    public void refresh() {
        if (albums != null && imageAdapter != null && mActivity != null) {
            imageAdapter.updateData(currentImages, selectedImages);
        }
    }

    /**
     * Rebuilds selectedImages from the leading image entries of fileModels and stops at the first
     * non-image item; for example image, document, image yields one image.
     */
    private void loadImagesFromFiles() {
        selectedImages = null;
        selectedImages = new ArrayList<>();
        if (fileModels == null || fileModels.isEmpty()) {
            return;
        }
        for (FileItem fileItem : fileModels) {
            if (fileItem != null) {
                if (fileItem.fileType.equals(FileItem.FileType.File_Image)) {
                    ImageFile f = ChatFileHelper.fileItemToImageFile(fileItem);
                    selectedImages.add(f);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * An entry counts as present only when path (ignoring case) and file type both match; it is
     * then removed, otherwise the file is added with its size read from disk if 0.
     */
    private void toggleFile(FileItem file) {
        boolean hasContains = false;
        for (FileItem fileItem : fileModels) {
            if (fileItem != null && fileItem.filePath.equalsIgnoreCase(file.filePath)) {
                if (fileItem.fileType.equals(file.fileType)) {
                    hasContains = true;
                    fileModels.remove(fileItem);
                    break;
                }
            }
        }

        if (!hasContains) {
            if (0 == file.size) {
                File f = new File(file.filePath);
                if(f.exists()) {
                    file.size = f.length();
                }
            }
            fileModels.add(file);
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Finishes the host activity and returns false.
        getActivity().finish();
        return false;
    }

    @Override
    protected void onSelectionChanged(FileItem selectedFile) {
        toggleFile(selectedFile);
    }

    @Override
    protected List<FileItem> getSelectedFiles() {
        // Returns the host's live list, which is null under an ImageSelectActivity host.
        return fileModels;
    }

    /**
     * Returns true when the tap must not toggle the selection, either because a limit is hit or
     * because a preview or crop opened. Checks run in order: count, single size, total size, then
     * the full-image size limit.
     */
    protected boolean checkSelectLimit(ImageFile image) {
        boolean isLimit = false;
        // in these modes a tap opens the preview instead of toggling the selection
        if (isLimitedMode || isFullMode()) {
            // Even under the total limit, isLimit is set, since the preview replaces the toggle.
            if (isOverTotalSize(image)) {
                toast(getString(R.string.max_total_select_image_size, ChatFileUtils.formatFileSize(getMaxTotalSize())));
                isLimit = true;
            } else {
                openPreview(image);
                isLimit = true;
            }
        } else if (isCountFull()) {
            toast(getString(R.string.max_select_images, "" + getMaxCount()));
            isLimit = true;
        } else if (isOverSingleImageSize(image)) {
            toast(getString(R.string.max_single_select_image_size, ChatFileUtils.formatFileSize(getMaxSingleSize())));
            isLimit = true;
        } else if (isOverTotalSize(image)) {
            toast(getString(R.string.max_total_select_image_size, ChatFileUtils.formatFileSize(getMaxTotalSize())));
            isLimit = true;
        } else if (mActivity instanceof com.selnotro.atwork.modules.image.activity.ImageSelectActivity) {
            com.selnotro.atwork.modules.image.activity.ImageSelectActivity imageSelectActivity = (com.selnotro.atwork.modules.image.activity.ImageSelectActivity) mActivity;
            // Applies only to an ImageSelectActivity host with the full-size option on, using
            // AppConfig.fullImageSizeLimit.
            if (imageSelectActivity.isFullModeSelected()) {
                if (imageSelectActivity.isOverFullSizeLimit(image.size)) {
                    toast(getString(R.string.full_img_size_limit, ChatFileUtils.formatFileSize(AppConfig.fullImageSizeLimit)));
                    isLimit = true;
                }
            }
        }

        return isLimit;
    }

    private boolean isCountFull() {
        // Uses >= because the check runs before adding: with no request the maximum is 9, so with
        // 9 selected a tenth is refused.
        return selectedImages.size() >= getMaxCount();
    }

    private boolean isOverSingleImageSize(ImageFile image) {
        long maxSingle = getMaxSingleSize();
        // -1 means no limit, which is the value returned when there is no request.
        return -1 != maxSingle && image.size > maxSingle;
    }

    /**
     * Adds the candidate's size to the sizes already selected: 3 MB + 4 MB selected plus a 2 MB
     * candidate is 9 MB, which is refused under an 8 MB limit.
     */
    private boolean isOverTotalSize(ImageFile image) {
        long max = getMaxTotalSize();

        if (-1 != max) {
            long total = 0;

            for (ImageFile file : selectedImages) {

                // Images whose size was never filled add 0 here.
                total += file.size;
            }

            total += image.size;

            if (total > max) {
                return true;
            }
        }

        return false;
    }

    public boolean hasRequest() {
        return chooseImagesRequest != null;
    }

    public boolean isFullMode() {
        // Needs a request that allows selection; without a request, taps follow the count and size
        // checks.
        return hasRequest() && chooseImagesRequest.isSelectionAllowed();
    }

    public int getMaxCount(){
        if (hasRequest()) {
            return chooseImagesRequest.fileLimit.maxSelectCount;
        }

        return 9;
    }

    /**
     * -1 stands for no single-image size limit.
     */
    public long getMaxSingleSize(){
        if (hasRequest()) {
            return chooseImagesRequest.fileLimit.singleSelectSize;
        }

        return -1;
    }

    /**
     * -1 stands for no total size limit.
     */
    public long getMaxTotalSize(){
        if (hasRequest()) {
            return chooseImagesRequest.fileLimit.totalSelectSize;
        }

        return -1;
    }
}
