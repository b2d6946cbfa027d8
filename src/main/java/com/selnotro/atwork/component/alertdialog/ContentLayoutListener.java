/*
 * Global-layout listener that ties a CommonAlertDialog to its view tree: every layout pass calls
 * centerContentPadding, so the side padding follows the content's latest measured width.
 */
package com.selnotro.atwork.component.alertdialog;

import android.view.ViewTreeObserver;

final class ContentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final CommonAlertDialog dialog;

    private ContentLayoutListener(CommonAlertDialog dialog) {
        this.dialog = dialog;
    }

    public static ViewTreeObserver.OnGlobalLayoutListener create(CommonAlertDialog dialog) {
        return new ContentLayoutListener(dialog);
    }

    @Override
    public void onGlobalLayout() {
        dialog.centerContentPadding();
    }

}
