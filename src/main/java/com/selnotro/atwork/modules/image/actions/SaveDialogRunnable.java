/*
 * Runnable that carries a fragment, its loading controller and an image path, and passes the
 * controller and path to fragment.onQrResult when run.
 */
package com.selnotro.atwork.modules.image.actions;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.component.LoadingController;

final class SaveDialogRunnable implements Runnable {

    private final ImageViewerFragment fragment;
    private final LoadingController loadingController;
    private final String imagePath;

    private SaveDialogRunnable(ImageViewerFragment fragment, LoadingController loadingController, String imagePath) {
        this.fragment = fragment;
        this.loadingController = loadingController;
        this.imagePath = imagePath;
    }

    public static Runnable create(ImageViewerFragment fragment, LoadingController loadingController, String imagePath) {
        return new SaveDialogRunnable(fragment, loadingController, imagePath);
    }

    @Override
    public void run() {
        // Start and end calls bracket the work on whichever thread runs this, in the same way as
        // the background save in ImageEditFragment.
        MobileDispatcher.IxnodorThreadStart();
        // The controller is passed along rather than dismissed here, leaving onQrResult to handle
        // it.
        this.fragment.onQrResult(this.loadingController, this.imagePath);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
