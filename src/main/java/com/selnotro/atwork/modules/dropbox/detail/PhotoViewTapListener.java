package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;

/**
 * Hands the view and both float coordinates from the callback straight to the fragment's
 * onPhotoTap.
 */
final class PhotoViewTapListener implements uk.co.senab.photoview.d.d_2 {

    private final FileDetailFragment fragment;

    private PhotoViewTapListener(FileDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static uk.co.senab.photoview.d.d_2 create(FileDetailFragment fragment) {
        return new PhotoViewTapListener(fragment);
    }


    @Override
    public void b(View view, float v, float v1) {
        fragment.onPhotoTap(view, v, v1);
    }
}
