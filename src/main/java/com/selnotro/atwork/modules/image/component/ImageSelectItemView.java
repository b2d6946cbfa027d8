/*
 * A FrameLayout grid cell that shows one image with a selection checkbox over it, inflated from
 * item_image_select. setData copies the image's isSelected flag into the checkbox on each call,
 * but reloads the picture only when the path differs from the last bound one. Rebinding the same
 * image after a selection change therefore updates only the checkbox. setChecked and
 * setCheckBoxUnShow act on the checkbox alone, and GONE also removes it from layout.
 */
package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.ImageFile;
import com.selnotro.atwork.utils.ImageLoader;

public class ImageSelectItemView extends FrameLayout {
    private final static String TAG = ImageSelectItemView.class.getSimpleName();
    /**
     * 是否选中该图片
     */
    private CheckBox checkBox;
    /**
     * 图片
     */
    private ImageView imageView;
    /**
     * Last image bound by setData; its path decides whether the next setData must reload the
     * picture.
     */
    private ImageFile imageInfo;

    public ImageSelectItemView(Context context) {
        super(context);
        initView(context);
    }

    public ImageSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageSelectItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    /**
     * 绑定控件
     *
     * @param context
     */
    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_image_select, this);
        imageView = (ImageView) view.findViewById(R.id.image_item);
        checkBox = (CheckBox) view.findViewById(R.id.image_select);
    }

    /**
     * 绑定数据和显示图片
     *
     * @param imageInfo
     */
    public void setData(final ImageFile imageInfo) {
        // A null argument leaves the cell exactly as it was.
        if (imageInfo != null) {
            checkBox.setChecked(imageInfo.isSelected);
            // On the first call nothing is bound yet, so the image always loads. Later calls
            // reload only for a different path, so the same path bound twice keeps the already
            // displayed picture.
            if (this.imageInfo == null || !this.imageInfo.imagePath.equals(imageInfo.imagePath)) {
                this.imageInfo = imageInfo;
                ImageLoader.displayImage(imageInfo.imagePath, imageView, ImageLoader.defaultOptions());
            }
        }
    }

    /**
     * 选中图片
     *
     * @param isChecked 是否选中图片
     */
    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    /**
     * 隐藏checkbox
     */
    public void setCheckBoxUnShow() {
        checkBox.setVisibility(GONE);
    }
}
