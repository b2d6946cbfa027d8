/*
 * Adapts a dialog's positive-button callback to AppUpgradeActivity: the static create factory
 * wraps the activity, and onAction forwards the dialog to the activity's onPositiveClick, leaving
 * all handling there.
 */
package com.selnotro.atwork.modules.aboutatwork.activity;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class UpgradeFinishedListener implements DialogCallbacks.PositiveListener {
    private final AppUpgradeActivity activity;

    private UpgradeFinishedListener(AppUpgradeActivity activity) {
        this.activity = activity;
    }

    public static DialogCallbacks.PositiveListener create(AppUpgradeActivity activity) {
        return new UpgradeFinishedListener(activity);
    }

    @Override
    public void onAction(DialogCallbacks dialog) {
        activity.onPositiveClick(dialog);
    }
}
