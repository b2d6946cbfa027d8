/*
 * Backs a list of FileItem rows. Each row view gets its item plus the shared selection list, so it
 * can show whether the item is picked. refreshData swaps in a new file list and redraws.
 */
package com.selnotro.atwork.modules.file.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.modules.file.component.FileItemLinearLayoutView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of files to pick (recent files, audio, video, downloads), ticked when they are in the
 * picker's selection; without ticks in single-select mode.
 */
public class FileFolderAdapter extends BaseAdapter {

    private final Activity mActivity;
    private List<FileItem> mFiles;
    private final List<FileItem> mSelectedFiles;
    private final boolean mSelectMode;

    public FileFolderAdapter(Activity activity, List<FileItem> files, List<FileItem> selectedFiles, boolean selectMode) {
        mActivity = activity;
        // A null list becomes empty, so getCount returns 0 instead of failing.
        mFiles = null == files ? new ArrayList<FileItem>() : files;
        // Kept by reference, so ticks follow changes made to this list elsewhere once the list
        // redraws.
        mSelectedFiles = selectedFiles;
        mSelectMode = selectMode;
    }

    public void refreshData(List<FileItem> files) {
        mFiles = null == files ? new ArrayList<FileItem>() : files;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public FileItem getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileItemLinearLayoutView view = convertView instanceof FileItemLinearLayoutView
                ? (FileItemLinearLayoutView) convertView : new FileItemLinearLayoutView(mActivity);
        view.setFileData(getItem(position), mSelectedFiles);
        // Set on every bind, so a reused row also has its checkbox hidden in single-select mode.
        view.setCheckBoxHidden(mSelectMode);
        return view;
    }
}
