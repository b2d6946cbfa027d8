/*
 * Lists the entries of a DirectoryListing, binding each FileEntry to an SDCardFileItem together
 * with the selection list and the select-mode flag. refreshData replaces both the folder and the
 * selection reference, then redraws.
 */
package com.selnotro.atwork.modules.file.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.file.DirectoryListing;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.modules.file.component.SDCardFileItem;

import java.util.List;

/**
 * The entries of one folder of the phone's storage or SD card: folders to open, files to tick.
 */
public class FileItemAdapter extends BaseAdapter {

    private final Activity mActivity;
    private DirectoryListing mFolder;
    /**
     * Not final, unlike the select mode, because refreshData can point it at a different list.
     */
    private List<FileItem> mSelectedFiles;
    private final boolean mSelectMode;

    public FileItemAdapter(Activity activity, DirectoryListing folder, List<FileItem> selectedFiles, boolean selectMode) {
        mActivity = activity;
        mFolder = folder;
        mSelectedFiles = selectedFiles;
        mSelectMode = selectMode;
    }

    public void refreshData(DirectoryListing folder, List<FileItem> selectedFiles) {
        mFolder = folder;
        mSelectedFiles = selectedFiles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A missing folder, or a folder with a null file list, shows as zero rows.
        return null == mFolder || null == mFolder.files ? 0 : mFolder.files.size();
    }

    @Override
    public Object getItem(int position) {
        // Relies on getCount keeping positions in range, which needs mFolder and its files to be
        // non-null.
        return mFolder.files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SDCardFileItem item = convertView instanceof SDCardFileItem ? (SDCardFileItem) convertView : new SDCardFileItem(mActivity);
        // getItem returns Object, so the entry is cast back to FileEntry before binding.
        item.setFileInfo((DirectoryListing.FileEntry) getItem(position), mSelectedFiles, mSelectMode);
        return item;
    }
}
