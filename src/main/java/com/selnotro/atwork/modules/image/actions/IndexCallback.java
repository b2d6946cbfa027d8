/*
 * Adapts the view-ready notification into a call to playMovieAt on one fragment, passing the ready
 * index through unchanged.
 */
package com.selnotro.atwork.modules.image.actions;

final class IndexCallback implements ImageViewerFragment.OnViewReadyListener {

    private final ImageViewerFragment fragment;

    private IndexCallback(ImageViewerFragment fragment) {
        this.fragment = fragment;
    }

    public static ImageViewerFragment.OnViewReadyListener create(ImageViewerFragment fragment) {
        return new IndexCallback(fragment);
    }

    @Override
    public void onViewReady(int index) {
        this.fragment.playMovieAt(index);
    }
}
