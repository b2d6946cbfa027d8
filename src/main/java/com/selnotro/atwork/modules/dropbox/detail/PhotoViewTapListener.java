/*
 * A PhotoView tap listener that passes the tapped view and the x and y values from
 * PhotoViewAttacher unchanged to the detail fragment's onPhotoTap.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

final class PhotoViewTapListener implements PhotoViewAttacher.OnPhotoTapListener {

    private final FileDetailFragment fragment;

    private PhotoViewTapListener(FileDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static PhotoViewAttacher.OnPhotoTapListener create(FileDetailFragment fragment) {
        return new PhotoViewTapListener(fragment);
    }


    @Override
    public void onPhotoTap(View view, float x, float y) {
        fragment.onPhotoTap(view, x, y);
    }
}
