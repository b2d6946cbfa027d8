/*
 * Positive-button listener for a dialog: when the positive action fires, the callback object is
 * passed to installApp on the AppItemView given to create.
 */
package com.selnotro.atwork.modules.app.component;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks.PositiveListener;

final class AppItemHandlerListener implements PositiveListener {
    private final AppItemView appItemView;

    private AppItemHandlerListener(AppItemView appItemView) {
        this.appItemView = appItemView;
    }

    public static PositiveListener create(AppItemView appItemView) {
        return new AppItemHandlerListener(appItemView);
    }

    @Override // com.selnotro.atwork.component.alertdialog.DialogCallbacks.PositiveListener
    public void onAction(DialogCallbacks dialogCallbacks) {
        // The dialog callbacks are forwarded as is, so installApp receives the same object the
        // dialog supplied.
        this.appItemView.installApp(dialogCallbacks);
    }
}
