/*
 * Feeds a list of category rows. getCount shows five rows, or six when getSdCardPath finds a
 * removable card at construction. Each row's position indexes the parallel TITLES, ICONS and
 * mCounts arrays as well as FileCategory.values(). Counts arrive later through setFolderCounts,
 * which swaps the array and redraws; until then every count is 0.
 */
package com.selnotro.atwork.modules.file.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.file.component.LocalFileItem;

import java.io.File;

/**
 * The kinds of local files the picker offers, each with its count where it is known: images,
 * audio, video and downloads, then the phone's storage and an SD card when there is one.
 */
public class FileCategoryAdapter extends BaseAdapter {

    /**
     * Declaration order is the row order, since getItem maps a position to values()[position];
     * reordering here reorders the rows and must be matched in TITLES and ICONS.
     */
    public enum FileCategory {
        Image, Audio, Video, DownloadFile, PhoneRam, SDCard
    }

    private static final int[] TITLES = {R.string.file_category_image, R.string.file_category_audio, R.string.file_category_video,
            R.string.file_category_download, R.string.file_category_phone, R.string.file_category_sdcard};

    private static final int[] ICONS = {R.mipmap.icon_b_photo, R.mipmap.icon_b_music, R.mipmap.icon_b_video,
            R.mipmap.icon_file_category_download, R.mipmap.icon_file_category_phone, R.mipmap.icon_file_category_sdcard};

    private final Activity mActivity;
    /**
     * setFolderCounts must supply at least as many entries as getCount rows, because getView reads
     * mCounts[position] directly.
     */
    private int[] mCounts = new int[6];
    private final boolean mHasSdCard;

    public FileCategoryAdapter(Activity activity) {
        mActivity = activity;
        // Read once, so a card inserted or removed later does not change the row count of this
        // adapter.
        mHasSdCard = null != getSdCardPath(activity);
    }

    public void setFolderCounts(int[] counts) {
        mCounts = counts;
        notifyDataSetChanged();
    }

    /**
     * The root of a removable SD card, or null when the device has none.
     */
    public static String getSdCardPath(Context context) {
        // Gives the app's files directory on each storage volume, with null entries for volumes
        // that are not available.
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        File primary = Environment.getExternalStorageDirectory();
        for (File dir : dirs) {
            if (null == dir) {
                continue;
            }
            String path = dir.getAbsolutePath();
            // Cuts the app-specific suffix to get the volume root, e.g.
            // /storage/card/Android/data/x/files becomes /storage/card; a path without the suffix
            // (index -1) is used whole.
            int app = path.indexOf("/Android/data");
            String root = app > 0 ? path.substring(0, app) : path;
            // The first volume whose root differs from the primary storage is taken as the SD
            // card.
            if (!root.equals(primary.getAbsolutePath())) {
                return root;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // The SD card row is last, so leaving it out only shortens the list by one.
        return mHasSdCard ? 6 : 5;
    }

    @Override
    public FileCategory getItem(int position) {
        return FileCategory.values()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getItemTitle(int position) {
        // Fills any format placeholder in the title with an empty string and trims, giving the
        // bare name without a count.
        return String.format(mActivity.getString(TITLES[position]), "").trim();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalFileItem item = convertView instanceof LocalFileItem ? (LocalFileItem) convertView : new LocalFileItem(mActivity);
        item.setIcon(ICONS[position]);
        item.setName(mActivity.getString(TITLES[position]), mCounts[position]);
        // the phone's storage starts a second group
        item.setTopViewVisible(FileCategory.PhoneRam == getItem(position));
        return item;
    }
}
