/*
 * Adapts a list of media buckets (albums) for display, giving one ImageAlbumItem view per bucket
 * in list order. The list is stored by reference, so changes the caller makes to it show only
 * after the data set is reported as changed.
 */
package com.selnotro.atwork.modules.image.preview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.file.MediaBucket;
import com.selnotro.atwork.modules.image.component.ImageAlbumItem;

import java.util.List;

public class ImageAlbumAdapter extends BaseAdapter {
    private static final String TAG = ImageAlbumAdapter.class.getSimpleName();
    private Context mContext;
    private List<MediaBucket> albums;

    public ImageAlbumAdapter(Context context, List<MediaBucket> albums) {
        // Null arguments are rejected here so that getCount and getView can use both fields
        // without null checks.
        if (context == null || albums == null) {
            throw new IllegalArgumentException("invalid argument on " + TAG);
        }

        mContext = context;
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return this.albums.size();
    }

    @Override
    public Object getItem(int position) {
        return this.albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an album's id changes if entries before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageAlbumItem albumItem = null;

        if (convertView == null) {
            albumItem = new ImageAlbumItem(mContext);
        }
        else {
            // This cast assumes every recycled view passed in was created by this adapter as an
            // ImageAlbumItem.
            albumItem = (ImageAlbumItem) convertView;
        }

        // Binds on every call, because a recycled view still shows the album from its earlier
        // position.
        albumItem.setImageAlbum(albums.get(position));

        return albumItem;
    }
}
