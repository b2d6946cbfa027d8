/*
 * Adapts image files for selection, giving one ImageSelectItemView per image. Each image's
 * isSelected flag is recomputed from a separate list of selected images by matching on image
 * paths. Both the constructor and updateData run this marking before any view binds, so the views
 * show the current selection. An optional flag hides the checkboxes on views as they are bound.
 */
package com.selnotro.atwork.modules.image.preview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.file.ImageFile;
import com.selnotro.atwork.modules.image.component.ImageSelectItemView;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectAdapter extends BaseAdapter {
    private static final String TAG = ImageSelectAdapter.class.getSimpleName();

    private Context mContext;
    private List<ImageFile> items;
    /*
     * 保存已经被选择的ImageFile对象
     */
    private List<ImageFile> selectedItems;
    private boolean hideCheckBox;

    /**
     * Each newly created item view is added here and never removed, while recycled views are not
     * added again.
     */
    private List<ImageSelectItemView> selectItemViews = new ArrayList<ImageSelectItemView>();

    public ImageSelectAdapter(Context context, List<ImageFile> items, List<ImageFile> selectedItems) {
        if (context == null || items == null || selectedItems == null) {
            throw new IllegalArgumentException("invalid argument on " + TAG);
        }

        mContext = context;
        this.items = items;
        this.selectedItems = selectedItems;
        markSelectedItems();
    }


    /**
     * Both lists must be non-null because markSelectedItems iterates over them, and unlike the
     * constructor this method does not check them.
     */
    public void updateData(List<ImageFile> items, List<ImageFile> selectedItems) {
        this.items = items;
        this.selectedItems = selectedItems;
        markSelectedItems();
        notifyDataSetChanged();
    }


    /**
     * Clears each item's flag and then sets it if any selected image has an equal imagePath. For
     * example, items A and B with selected list [B] give A false and B true. Null entries in
     * either list are skipped. Matching compares path strings, so a different object with the same
     * path still counts as selected.
     */
    private void markSelectedItems() {
        for (ImageFile image : items) {
            if (image != null) {
                image.isSelected = false;
                for (ImageFile selectedImage : selectedItems) {
                    if (selectedImage != null && selectedImage.imagePath.equals(image.imagePath)) {
                        image.isSelected = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageSelectItemView selectItemView = null;

        if (convertView == null) {
            selectItemView = new ImageSelectItemView(mContext);
            selectItemViews.add(selectItemView);
        }
        else {
            selectItemView = (ImageSelectItemView) convertView;
        }

        selectItemView.setData(items.get(position));
        // Checkboxes are hidden only when the flag is true, and nothing here shows them again.
        if(hideCheckBox){
            selectItemView.setCheckBoxUnShow();
        }
        return selectItemView;
    }

    /**
     * The new value takes effect only for views bound after this call, so views already on screen
     * change only when they are bound again, for example after notifyDataSetChanged.
     */
    public void setHideCheckBox(boolean hideCheckBox) {
        this.hideCheckBox = hideCheckBox;
    }
}
