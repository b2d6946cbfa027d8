/*
 * Lets the user pick images from device albums and returns them to the caller in one of several
 * result shapes. Intent extras read at creation set the mode flags and any preselected list. The
 * hosted ImageSelectFragment shows the grid, while this activity owns selectedImages, the title
 * bar counter, the edit and preview buttons, the full-size checkbox and an album popup. Preview
 * and edit run as child activities; their results replace the selection and may confirm it at
 * once. Confirming returns compressed paths with image info, returns the raw list with the
 * full-size flag, or compresses on a background thread before finishing.
 */
package com.selnotro.atwork.modules.image.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.cordova.plugin.model.ChooseImagesRequest;
import com.selnotro.atwork.cordova.plugin.model.ImgSelectedResponseJson;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.file.ImageFile;
import com.selnotro.atwork.infrastructure.model.file.MediaBucket;
import com.selnotro.atwork.infrastructure.utils.BitmapUtils;
import com.selnotro.atwork.infrastructure.utils.FileBytesStore;
import com.selnotro.atwork.modules.image.actions.ImageSelectFragment;
import com.selnotro.atwork.modules.image.listener.AlbumCallback;
import com.selnotro.atwork.modules.image.component.ImageAlbumPopupWindow;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.support.FragmentStack;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectActivity extends AtworkBaseActivity implements AlbumCallback {

    private TextView titleText;
    private TextView rightTextView;
    private ImageView backButton;

    private CheckBox fullSizeCheckBox;
    private TextView fullSizeText;
    private TextView albumText;
    private TextView previewText;
    private TextView editText;

    /**
     * Dim overlay added over the content in initViews. It is visible only while the album popup is
     * open, and the popup's dismiss listener hides it again.
     */
    View maskView;

    private LinearLayout changeAlbumArea;

    private RelativeLayout albumSelectLayout;

    private FragmentStack fragmentSwitcher;
    private ImageSelectFragment selectFragment;

    /**
     * Set only when the launching intent carries a request; that request's autoSelect value then
     * overrides fromCordovaPlugin.
     */
    public ChooseImagesRequest chooseImagesRequest;

    /**
     * When true, finishWithResult compresses the images on a background thread and returns their
     * paths instead of the image list; it also switches the confirm label to the done text.
     */
    public boolean fromCordovaPlugin;
    /**
     * Forces single-select behaviour through isSingleSelect.
     */
    public boolean selectImageWithEdit;

    public boolean dataImageCrop;

    /**
     * Filled by onAlbumsLoaded and handed to each new album popup; onItemSelected indexes into it.
     */
    private List<MediaBucket> albumList = new ArrayList<>();
    /**
     * 已经选择的图片.
     */
    public List<ImageFile> selectedImages = new ArrayList<>();
    /**
     * Takes priority in onConfirmSelect: the whole selection is returned as compressed paths with
     * image info. It also hides the preview button.
     */
    public boolean selectImages;

    private ViewTreeObserver viewTreeObserver;
    private ImageAlbumPopupWindow albumPopup;
    /**
     * 图片选择框动态高度
     */
    private int popupHeight = 100;

    private LoadingController loadingDialog;

    /**
     * fullModeSelected holds the user's full-size choice, while openFullModeSelect only decides
     * whether the checkbox and its label are shown at all.
     */
    private boolean fullModeSelected = false;
    private boolean openFullModeSelect = false;
    final Activity activity = this;

    /**
     * Carries no extras; callers add the keys that readIntentExtras reads.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ImageSelectActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);

        // Extras are read first because setup and refreshViews depend on the mode flags they set.
        readIntentExtras();

        initViews();

        bindClickListeners();

        // The fragment must exist before setup and refreshViews, since isSingleSelect and
        // getMaxCount both ask it.
        initSelectFragment();

        setup();

        refreshViews();
    }

    /**
     * Re-syncs the counter, the edit button and the full-size checkbox with selectedImages; it is
     * called again after the selection changes.
     */
    public void refreshViews() {
        updateRightText();

        updateEditButton();

        updateFullSizeState();
    }

    private void initViews() {
        this.backButton = (ImageView) findViewById(R.id.title_bar_common_back);

        this.titleText = (TextView) findViewById(R.id.title_bar_common_title);
        this.rightTextView = (TextView) findViewById(R.id.title_bar_common_right_text);
        this.albumText = (TextView) findViewById(R.id.select_image_album);
        this.previewText = (TextView) findViewById(R.id.tv_preview);
        this.editText = (TextView) findViewById(R.id.tv_edit);
        this.albumSelectLayout = (RelativeLayout) findViewById(R.id.album_select_layout);
        this.changeAlbumArea = (LinearLayout) findViewById(R.id.change_album_area);
        this.fullSizeCheckBox = (CheckBox) findViewById(R.id.cb_send_full_image);
        this.fullSizeText = (TextView) findViewById(R.id.tv_full_size);

        viewTreeObserver = albumSelectLayout.getViewTreeObserver();
        // The layout has no height until it is measured, so its height is taken on the first
        // pre-draw. The listener then removes itself so this runs once; until then popupHeight
        // keeps its default of 100.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                albumSelectLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                popupHeight = albumSelectLayout.getMeasuredHeight();
                return true;
            }
        });

        // semi-transparent mask shown behind the album popup
        maskView = new View(this);
        maskView.setBackgroundColor(Color.BLACK);
        maskView.setAlpha(0.5f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(maskView, lp);
        maskView.setVisibility(View.GONE);
    }

    private void showAlbumPopup() {
        // A new popup is built on every open from the current albumList.
        albumPopup = new ImageAlbumPopupWindow(this, albumList, this);

        // With bottom gravity the y offset lifts the popup by popupHeight, the measured height of
        // albumSelectLayout, so it sits above that bar.
        albumPopup.showAtLocation((View) findViewById(R.id.rl_image_select), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, popupHeight);
        maskView.setVisibility(View.VISIBLE);
        albumPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideMask();
            }
        });
    }

    void hideMask() {
        maskView.setVisibility(View.GONE);
    }

    private void setup() {
        titleText.setText(R.string.select_image);

        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(getRightTextLabel());
        albumText.setFocusable(true);
        albumText.setClickable(true);

        if (isSingleSelect()) {
            rightTextView.setVisibility(View.GONE);
            previewText.setVisibility(View.GONE);
        }

        if (selectImages) {
            previewText.setVisibility(View.GONE);
        }

        if (openFullModeSelect) {
            fullSizeCheckBox.setVisibility(View.VISIBLE);
            fullSizeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when launched for editing or when the fragment reports full mode; in both cases
     * onConfirmSelect returns only the first selected image.
     */
    private boolean isSingleSelect() {
        return selectImageWithEdit || selectFragment.isFullMode();
    }

    private void bindClickListeners() {
        rightTextView.setOnClickListener(clickListener);
        albumText.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        editText.setOnClickListener(clickListener);
        previewText.setOnClickListener(clickListener);
        changeAlbumArea.setOnClickListener(clickListener);
        // Each check change is first reported to MobileDispatcher.monitorListener with the button
        // and state, then handled by onFullSizeChecked.
        fullSizeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            List<Object> list = new ArrayList<>();
            list.add(buttonView);
            list.add(Boolean.valueOf(isChecked));
            MobileDispatcher.monitorListener(list,
                    "com/selnotro/atwork/modules/image/activity/ImageSelectActivity$$Lambda$3", "onCheckedChanged",
                    "onCheckedChanged(Landroid/widget/CompoundButton;Z)V");
            onFullSizeChecked(buttonView, isChecked);
        });
    }

    /**
     * Refuses to turn full size on while any selected image is over AppConfig.fullImageSizeLimit:
     * it shows the formatted limit and unchecks the box. Unchecking fires this listener again with
     * false, which lands in the else branch and leaves fullModeSelected false.
     */
    void onFullSizeChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && hasOversizedSelected()) {
            ToastUtils.showToastFormat(R.string.full_img_size_limit, ChatFileUtils.formatFileSize(AppConfig.fullImageSizeLimit));
            fullSizeCheckBox.setChecked(false);
        } else {
            fullModeSelected = isChecked;
        }
    }

    private void readIntentExtras() {
        this.fromCordovaPlugin = getIntent().getBooleanExtra("from_cordova_plugin", false);
        this.selectImageWithEdit = getIntent().getBooleanExtra("selectImageWithEdit", false);
        this.dataImageCrop = getIntent().getBooleanExtra("data_image_crop", false);
        this.selectImages = getIntent().getBooleanExtra("selectImages", false);

        // A list passed in becomes the initial selection; without one, the selection starts empty.
        List<ImageFile> multiSelectList = (List<ImageFile>) getIntent().getSerializableExtra("multi_select_list");
        if (multiSelectList != null) {
            this.selectedImages = multiSelectList;
        }

        ChooseImagesRequest chooseImagesRequest = getIntent().getParcelableExtra("data_choose_image_request");

        if (null != chooseImagesRequest) {
            this.chooseImagesRequest = chooseImagesRequest;

            // Whenever a request is present, this replaces the value read from the
            // from_cordova_plugin extra.
            this.fromCordovaPlugin = chooseImagesRequest.autoSelect;

        }

        this.openFullModeSelect = getIntent().getBooleanExtra("DATA_OPEN_FULL_MODE_SELECT", false);
    }

    private View.OnClickListener clickListener = v -> {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/image/activity/ImageSelectActivity$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        onViewClicked(v);
    };

    void onViewClicked(View view) {
        switch (view.getId()) {
            // The edit button is shown only when exactly one image is selected (see
            // updateEditButton), so index 0 is that image. Request code 10002 routes the result to
            // onEditResult.
            case R.id.tv_edit:
                startActivityForResult(ImageEditActivity.createIntent(this, selectedImages.get(0)), 10002);
                break;

            case R.id.select_image_album:
            case R.id.change_album_area:
                showAlbumPopup();
                break;

            case R.id.title_bar_common_back:
                finish();
                activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;

            case R.id.tv_preview:
                // An empty selection shows a toast instead of opening the preview. Otherwise the
                // preview receives the selection and both full-size flags, and request code 10001
                // routes its answer to onPreviewResult.
                if (selectedImages.isEmpty()) {
                    Toast.makeText(this, getString(R.string.cannot_preview), Toast.LENGTH_LONG).show();
                    break;
                }
                Intent intent = ImagePreviewActivity.newIntent(this, ImagePreviewActivity.ImagePreviewMode.IMAGE_SELECT);
                intent.putExtra("image_select_list", (Serializable) this.selectedImages);
                intent.putExtra("DATA_SELECT_FULL_MODE", fullModeSelected);
                intent.putExtra("DATA_OPEN_FULL_MODE_SELECT", openFullModeSelect);

                startActivityForResult(intent, 10001);
                break;

            case R.id.title_bar_common_right_text:
                // With nothing selected, a tap on the confirm text is ignored.
                if (!selectedImages.isEmpty()) {
                    onConfirmSelect();
                }
                break;

            default:

                break;
        }
    }

    /**
     * Chooses how to return, and the first match wins: selectImages returns every image with
     * compressed paths and info, single-select returns only the first image, and anything else
     * goes through finishWithResult. The single-select branch needs at least one selected image.
     */
    public void onConfirmSelect() {
        if (selectImages) {
            returnSelectedImages(selectedImages);
        } else if (isSingleSelect()) {
            returnSingleImage(selectedImages.get(0));
        } else {
            finishWithResult();
        }
    }

    private void initSelectFragment() {
        // The grid fragment is added into the fragment_select_image container under its TAG.
        fragmentSwitcher = new FragmentStack(this, R.id.fragment_select_image);
        selectFragment = new ImageSelectFragment();
        fragmentSwitcher.add(selectFragment, ImageSelectFragment.TAG);
    }

    @Override
    public void onAlbumsLoaded(List<MediaBucket> albums) {
        // A null list is ignored, which keeps whatever albums were loaded before.
        if (albums != null) this.albumList = albums;
    }

    @Override
    public void onItemSelected(int position) {
        // position indexes albumList, the same list the popup was built from; the fragment
        // switches to that album and the label shows the bucket name.
        selectFragment.selectAlbum(position);
        MediaBucket bucket = albumList.get(position);
        albumText.setText(bucket.name);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open album popup; only a second press leaves, with the same slide
        // animation as the back button.
        if (albumPopup != null && albumPopup.isShowing()) {
            albumPopup.dismiss();
        } else {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    /**
     * Finish activity and return selected images.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // The plugin path shows a compressing dialog and finishes later from compressAndReturn.
        // The other path returns at once with RESULT_OK, putting the ImageFile list under
        // GET_IMAGE_LIST_FLAG along with the full-size flag.
        if (this.fromCordovaPlugin) {
            loadingDialog = new LoadingController(this);
            loadingDialog.show(R.string.compressing);
            compressAndReturn(selectedImages, bundle, intent);
        } else {
            bundle.putSerializable("GET_IMAGE_LIST_FLAG", (Serializable) selectedImages);
            bundle.putBoolean("DATA_SELECT_FULL_MODE", fullModeSelected);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the request codes used at launch: 10001 for preview and 10002 for edit.
        if (10001 == requestCode) {
            onPreviewResult(resultCode, data);
        } else if (10002 == requestCode) {
            onEditResult(resultCode, data);
        }
    }

    private void onEditResult(int requestCode, Intent data) {
        // On success, the edited image becomes the sole selection and is confirmed straight away.
        if (requestCode == RESULT_OK && data != null) {
            ImageFile imageFile = (ImageFile) data.getSerializableExtra(ImageEditActivity.IMAGE_EXTRA_KEY);
            replaceSelectedImage(imageFile);
            onConfirmSelect();
        }
    }

    private void onPreviewResult(int resultCode, Intent data) {
        // The preview's list replaces the selection, and its full-size flag replaces
        // fullModeSelected (false when absent). If the user sent from the preview, the selection
        // is confirmed; otherwise single-select clears it, and the grid and title bar are
        // refreshed.
        if (resultCode == Activity.RESULT_OK && data != null) {
            List<ImageFile> previewResult = (List<ImageFile>) data.getSerializableExtra("result_select_preview_image_intent");
            if (previewResult != null) {
                replaceSelectedImages(previewResult);
                boolean send = data.getBooleanExtra("image_send", false);
                fullModeSelected = data.getBooleanExtra("DATA_SELECT_FULL_MODE", false);
                // When this changes the checkbox state, onFullSizeChecked runs and can switch full
                // size back off for an oversized selection.
                updateFullSizeState();
                if (send) {
                    onConfirmSelect();
                } else {
                    if (isSingleSelect()) {
                        selectedImages.clear();
                    }
                    selectFragment.refresh();
                    refreshViews();
                }
            }
        }
    }

    /**
     * Only images flagged isSelected are checked, and the loop stops at the first one over the
     * limit.
     */
    private boolean hasOversizedSelected() {
        boolean overLimit = false;
        for (ImageFile file : selectedImages) {
            if (file.isSelected && isOverFullSizeLimit(file.size)) {
                overLimit = true;
                break;
            }
        }
        return overLimit;
    }

    /**
     * The comparison is strictly greater, so a file exactly at the limit is allowed. With a limit
     * of 10, a size of 11 returns true and a size of 10 returns false.
     */
    public boolean isOverFullSizeLimit(long fileSize) {
        return AppConfig.fullImageSizeLimit < fileSize;
    }

    private void updateFullSizeState() {
        // Sums the sizes of the images flagged isSelected, sets the label, and then syncs the
        // checkbox with fullModeSelected.
        long fileSize= 0;
        for(ImageFile file : selectedImages){
            if (file.isSelected) {
                fileSize += file.size;
            }
        }
        if( 0 != fileSize){
            fullSizeText.setText(getString(R.string.original_img));
        }else{
            fullSizeText.setText(getString(R.string.original_img));
        }
        fullSizeCheckBox.setChecked(fullModeSelected);
    }

    private void replaceSelectedImages(List<ImageFile> images) {
        // Clears and refills in place, so the field keeps pointing at the same list object.
        selectedImages.clear();
        selectedImages.addAll(images);
    }

    private void replaceSelectedImage(ImageFile image) {
        selectedImages.clear();
        selectedImages.add(image);
    }

    /**
     * Crop mode (data_image_crop): the image tapped is the result at once.
     */
    public void cropImage(ImageFile image) {
        // This skips onConfirmSelect, so the selectImages and single-select return paths are not
        // used here.
        replaceSelectedImage(image);
        finishWithResult();
    }

    private void finishUpload(Bundle bundle, ArrayList imagePaths, Intent intent) {
        // Runs on the UI thread after compression. It dismisses the dialog, then returns the
        // compressed paths under imagePaths with RESULT_OK.
        loadingDialog.dismiss();
        bundle.putSerializable("imagePaths", imagePaths);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Deprecated
    public void compressAndReturn(final List<ImageFile> selectedList, final Bundle bundle, final Intent intent) {
        // Compression runs off the UI thread with one FileBytesStore call per image in list order,
        // so imagePaths follows the selection order.
        new Thread() {
            @Override
            public void run() {
                // The thread body and the posted runnable are each bracketed by MobileDispatcher
                // start and end calls, and start() also reports the thread before starting it.
                MobileDispatcher.IxnodorThreadStart();
                final ArrayList<String> imagePaths = new ArrayList<>();
                for (ImageFile mImageFile : selectedList) {
                    String path = FileBytesStore.getCompressedImagePath(ImageSelectActivity.this, mImageFile.imagePath);
                    imagePaths.add(path);
                }
                // finishUpload dismisses loadingDialog, so the result is posted only when a dialog
                // exists; finishWithResult always creates one before calling here.
                if (loadingDialog != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MobileDispatcher.IxnodorThreadStart();
                            finishUpload(bundle, imagePaths, intent);
                            MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                        }
                    });
                }
                MobileDispatcher.IxnodorThreadEnd("java.lang.Thread", "run");
            }

            @Override
            public synchronized void start() {
                MobileDispatcher.IxnodorThreadStart(this);
                super.start();
            }
        }.start();
    }

    /**
     * Update title bar right text with current selected images.
     */
    public void updateRightText() {
        // For example, with 3 selected and a maximum of 9, the text reads label(3/9) in black;
        // with none selected it is the bare label in gray.
        int count = selectedImages.size();
        if (count == 0) {
            rightTextView.setText(getRightTextLabel());
            rightTextView.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
        } else {
            String rightText = getRightTextLabel() + "(" + count + "/" + getMaxCount() + ")";
            rightTextView.setText(rightText);
            rightTextView.setTextColor(getResources().getColor(R.color.common_item_black));
        }
    }

    private int getMaxCount() {
        // The cap comes from the grid fragment.
        return selectFragment.getMaxCount();
    }

    @NonNull
    public String getRightTextLabel() {
        // Any of these three modes shows the done label; otherwise the send label is used.
        if (fromCordovaPlugin || selectImageWithEdit || selectImages) {
            return getString(R.string.done);
        } else {
            return getString(R.string.button_send);
        }
    }

    public void updateEditButton() {
        // Editing works on a single image, so the button appears only when exactly one is
        // selected.
        if (1 == selectedImages.size()) {
            editText.setTextColor(ContextCompat.getColor(this, R.color.white));
            editText.setVisibility(View.VISIBLE);
        } else {
            editText.setVisibility(View.GONE);
        }
    }

    public void returnSingleImage(ImageFile image) {
        // An empty path returns nothing and leaves the activity open.
        if (!TextUtils.isEmpty(image.imagePath)) {
            String path;
            path = FileBytesStore.getCompressedImagePath(this, image.imagePath);
            returnSingleResult(path, image, "");
        }
    }


    private void returnSingleResult(String path, ImageFile image, String mediaId) {
        // key holds the original path and imageUrl the compressed one, and size and dimensions are
        // read from the compressed file. The result goes back with code 272 under
        // data_select_imgs.
        ImgSelectedResponseJson imgSelectedResponseJson = new ImgSelectedResponseJson();
        imgSelectedResponseJson.key = image.imagePath;
        imgSelectedResponseJson.imageUrl = path;
        imgSelectedResponseJson.mediaId = mediaId;
        BitmapUtils.ImageInfo imageInfo = BitmapUtils.readImageInfo(path);
        imgSelectedResponseJson.imageInfo = new ImgSelectedResponseJson.ImageInfo();
        imgSelectedResponseJson.imageInfo.height = imageInfo.height;
        imgSelectedResponseJson.imageInfo.width = imageInfo.width;
        imgSelectedResponseJson.imageInfo.size = imageInfo.size;
        Intent intent = new Intent();
        intent.putExtra("data_select_imgs", imgSelectedResponseJson);
        setResult(272, intent);
        finish();
    }

    private void returnSelectedImages(List<ImageFile> selectedImages) {
        // Each image gets the same fields as in returnSingleResult, without mediaId. They are
        // collected in selection order and returned as a parcelable list with code 288.
        ArrayList<ImgSelectedResponseJson> imgSelectedResponseJsons = new ArrayList<>();
        for (ImageFile image : selectedImages) {
            String path = FileBytesStore.getCompressedImagePath(this, image.imagePath);
            BitmapUtils.ImageInfo imageInfo = BitmapUtils.readImageInfo(path);
            ImgSelectedResponseJson imgSelectedResponseJson = new ImgSelectedResponseJson();
            imgSelectedResponseJson.key = image.imagePath;
            imgSelectedResponseJson.imageUrl = path;
            imgSelectedResponseJson.imageInfo = new ImgSelectedResponseJson.ImageInfo();
            imgSelectedResponseJson.imageInfo.height = imageInfo.height;
            imgSelectedResponseJson.imageInfo.width = imageInfo.width;
            imgSelectedResponseJson.imageInfo.size = imageInfo.size;
            imgSelectedResponseJsons.add(imgSelectedResponseJson);
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data_select_imgs", imgSelectedResponseJsons);
        intent.putExtras(bundle);
        setResult(288, intent);
        finish();
    }

    public boolean isFullModeSelected() {
        return fullModeSelected;
    }
}
