/*
 * Bridges SecureFileHelper's path callback to an ImageViewerFragment.PathHandler. The resulting
 * file path is paired with a view fixed at creation, so the handler receives both together.
 */
package com.selnotro.atwork.modules.image.actions;

import android.view.View;

import com.selnotro.atwork.infrastructure.utils.encryption.SecureFileHelper;

final class StringCallback implements SecureFileHelper.PathCallback {

    private final ImageViewerFragment.PathHandler handler;
    private final View view;

    private StringCallback(ImageViewerFragment.PathHandler handler, View view) {
        this.handler = handler;
        this.view = view;
    }

    public static SecureFileHelper.PathCallback create(ImageViewerFragment.PathHandler handler, View view) {
        return new StringCallback(handler, view);
    }

    @Override
    public void onResult(String filePath) {
        this.handler.onPathReady(this.view, filePath);
    }
}
