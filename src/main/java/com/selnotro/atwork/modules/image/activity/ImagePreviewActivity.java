/*
 * Pages through a list of local images and returns the caller's choice when it closes. onCreate
 * reads the mode, the list and the full-size flag from the intent and wires the controls; showPage
 * keeps the index text, the tick box and the Send label in step with the page shown. Each
 * ImageFile.isSelected holds its tick, and selectedImages, updateSendText, onFullSizeChecked and
 * buildResult all read that shared state. A result leaves through buildResult on Send, on back in
 * IMAGE_SELECT, or straight after an edit in CAMERA mode.
 */
package com.selnotro.atwork.modules.image.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.ImageFile;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.FileBytesStore;
import com.selnotro.atwork.modules.image.actions.ImageLongPressHandler;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.utils.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows local images full screen before they are sent. IMAGE_SELECT: the images picked in the
 * image picker, each can be unticked; the ticked ones go back under
 * result_select_preview_image_intent, with image_send when Send was pressed. CAMERA: the photo just
 * taken, which can be edited; Send returns its path under data_img_path.
 */
public class ImagePreviewActivity extends AtworkBaseActivity {

    /**
     * The mode decides which controls show and which extras the result holds; IMAGE_SELECT is used
     * when the intent carries none.
     */
    public enum ImagePreviewMode {
        IMAGE_SELECT, CAMERA
    }

    private static final String KEY_MODE = "DATA_IMAGE_PREVIEW_MODE";
    /**
     * Request code for ImageEditActivity, matched in onActivityResult.
     */
    private static final int REQUEST_EDIT = 10002;

    private ImagePreviewMode mMode = ImagePreviewMode.IMAGE_SELECT;
    /**
     * One page per entry; an edit replaces its entry in place.
     */
    private List<ImageFile> mImages = new ArrayList<>();
    /**
     * Whether originals are sent. It starts from the intent and changes only when
     * onFullSizeChecked accepts the new value.
     */
    private boolean mFullMode;

    private ViewPager mPager;
    private TextView mIndexText;
    private CheckBox mSelectCheckBox;
    private CheckBox mFullSizeCheckBox;
    private TextView mSendText;
    private ImageLongPressHandler mLongPressHandler;

    public static Intent newIntent(Context context, ImagePreviewMode mode) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(KEY_MODE, mode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        ImagePreviewMode mode = (ImagePreviewMode) getIntent().getSerializableExtra(KEY_MODE);
        if (null != mode) {
            mMode = mode;
        }
        List<ImageFile> images = (List<ImageFile>) getIntent().getSerializableExtra("image_select_list");
        if (null != images) {
            // The images are held in an ArrayList of this activity's own, which onActivityResult
            // updates with set.
            mImages = new ArrayList<>(images);
        }
        mFullMode = getIntent().getBooleanExtra("DATA_SELECT_FULL_MODE", false);

        mPager = (ViewPager) findViewById(R.id.image_preview_pager);
        mIndexText = (TextView) findViewById(R.id.image_preview_index);
        mSelectCheckBox = (CheckBox) findViewById(R.id.image_preview_select);
        mFullSizeCheckBox = (CheckBox) findViewById(R.id.cb_send_full_image);
        mSendText = (TextView) findViewById(R.id.tv_send);
        TextView editText = (TextView) findViewById(R.id.tv_edit);
        mLongPressHandler = new ImageLongPressHandler(this);

        findViewById(R.id.back_btn).setOnClickListener(v -> onBackPressed());
        mSendText.setOnClickListener(v -> onSendClick());
        editText.setOnClickListener(v -> onEditClick());
        mSelectCheckBox.setOnCheckedChangeListener(ImagePreviewCheckListener.create(this));
        // The box is ticked before its listener is attached, so the starting value skips the size
        // check.
        mFullSizeCheckBox.setChecked(mFullMode);
        mFullSizeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onFullSizeChecked(isChecked));

        boolean camera = ImagePreviewMode.CAMERA.equals(mMode);
        mSelectCheckBox.setVisibility(camera ? View.GONE : View.VISIBLE);
        // The full-size box shows only outside CAMERA, and only when the caller asked for it.
        mFullSizeCheckBox.setVisibility(!camera && getIntent().getBooleanExtra("DATA_OPEN_FULL_MODE_SELECT", false) ? View.VISIBLE : View.GONE);
        editText.setVisibility(camera ? View.VISIBLE : View.GONE);
        // In CAMERA every image starts ticked, so Send is enabled for the photo.
        if (camera) {
            for (ImageFile image : mImages) {
                image.isSelected = true;
            }
        }

        mPager.setAdapter(new ImagePagerAdapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // The first page is set up here; the page listener reports only later page changes.
        showPage(0);
    }

    private void showPage(int position) {
        if (mImages.isEmpty()) {
            return;
        }
        // Position 0 of 3 images shows "1/3".
        mIndexText.setText((position + 1) + "/" + mImages.size());
        // This fires onCheckedStateChanged, which writes the same value back to the current item.
        mSelectCheckBox.setChecked(mImages.get(position).isSelected);
        updateSendText();
    }

    /**
     * The tick of the image shown.
     */
    void onCheckedStateChanged(CompoundButton buttonView, boolean isChecked) {
        if (mImages.isEmpty()) {
            return;
        }
        // The tick applies to the page currently shown.
        mImages.get(mPager.getCurrentItem()).isSelected = isChecked;
        updateSendText();
    }

    private void onFullSizeChecked(boolean isChecked) {
        if (isChecked) {
            for (ImageFile image : selectedImages()) {
                // Any ticked image over AppConfig.fullImageSizeLimit refuses the tick. Unticking
                // the box calls this method again with false, which leaves mFullMode false.
                if (AppConfig.fullImageSizeLimit < sizeOf(image)) {
                    ToastUtils.showToastFormat(R.string.full_img_size_limit, ChatFileUtils.formatFileSize(AppConfig.fullImageSizeLimit));
                    mFullSizeCheckBox.setChecked(false);
                    return;
                }
            }
        }
        mFullMode = isChecked;
    }

    private long sizeOf(ImageFile image) {
        // A size of 0 is read from the file on disk instead; a missing file gives 0.
        return 0 != image.size ? image.size : new File(image.imagePath).length();
    }

    private List<ImageFile> selectedImages() {
        List<ImageFile> selected = new ArrayList<>();
        for (ImageFile image : mImages) {
            if (image.isSelected) {
                selected.add(image);
            }
        }
        return selected;
    }

    private void updateSendText() {
        int count = selectedImages().size();
        String send = getString(R.string.button_send);
        // In IMAGE_SELECT with 2 ticked the label reads "Send(2)". CAMERA mode or 0 ticked gives
        // the plain label, and 0 ticked also disables it.
        mSendText.setText(ImagePreviewMode.CAMERA.equals(mMode) || 0 == count ? send : send + "(" + count + ")");
        mSendText.setEnabled(0 != count);
    }

    private void onSendClick() {
        // Nothing is returned while no image is ticked.
        if (selectedImages().isEmpty()) {
            return;
        }
        setResult(RESULT_OK, buildResult(true));
        finish();
    }

    private void onEditClick() {
        if (!mImages.isEmpty()) {
            // The image on the current page is the one edited.
            startActivityForResult(ImageEditActivity.createIntent(this, mImages.get(mPager.getCurrentItem())), REQUEST_EDIT);
        }
    }

    private Intent buildResult(boolean send) {
        Intent data = new Intent();
        if (ImagePreviewMode.CAMERA.equals(mMode)) {
            // CAMERA returns only the first image's path, or null when the list is empty.
            data.putExtra("data_img_path", mImages.isEmpty() ? null : mImages.get(0).imagePath);
        } else {
            // Only ticked images are returned, in list order.
            data.putExtra("result_select_preview_image_intent", (Serializable) selectedImages());
            data.putExtra("image_send", send);
            data.putExtra("DATA_SELECT_FULL_MODE", mFullMode);
        }
        return data;
    }

    /**
     * Leaving without sending hands back the ticks changed here (IMAGE_SELECT).
     */
    @Override
    public void onBackPressed() {
        if (ImagePreviewMode.IMAGE_SELECT.equals(mMode)) {
            // In CAMERA, back sets no result.
            setResult(RESULT_OK, buildResult(false));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold, so a cancelled edit leaves the list unchanged.
        if (REQUEST_EDIT == requestCode && RESULT_OK == resultCode && null != data) {
            ImageFile edited = (ImageFile) data.getSerializableExtra(ImageEditActivity.IMAGE_EXTRA_KEY);
            if (null != edited) {
                // The edited image comes back ticked and replaces the entry on the current page.
                edited.isSelected = true;
                mImages.set(mPager.getCurrentItem(), edited);
                // With getItemPosition returning POSITION_NONE, this rebuilds the pages so the
                // edited file is shown.
                mPager.getAdapter().notifyDataSetChanged();
                if (ImagePreviewMode.CAMERA.equals(mMode)) {
                    // In CAMERA a finished edit sends at once.
                    onSendClick();
                }
            }
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // Each page decodes its bitmap from the path. If decoding gives null, the page stays
            // empty and has no long press.
            Bitmap bitmap = FileBytesStore.decodeBitmap(mImages.get(position).imagePath, false);
            if (null != bitmap) {
                photoView.setImageBitmap(bitmap);
                // Saving is offered only in CAMERA mode, so the save item appears only for the
                // photo just taken.
                mLongPressHandler.attach(photoView, bitmap, ImagePreviewMode.CAMERA.equals(mMode));
            }
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as changed, so the pager recreates them all on
            // notifyDataSetChanged.
            return POSITION_NONE;
        }
    }
}
