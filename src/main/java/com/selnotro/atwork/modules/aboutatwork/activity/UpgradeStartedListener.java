/*
 * Adapts a dialog's negative-button callback to AppUpgradeActivity: create wraps the activity, and
 * onAction hands the dialog to onNegativeClick there, so the activity alone decides what the
 * button does.
 */
package com.selnotro.atwork.modules.aboutatwork.activity;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class UpgradeStartedListener implements DialogCallbacks.NegativeListener {
    private final AppUpgradeActivity activity;

    private UpgradeStartedListener(AppUpgradeActivity activity) {
        this.activity = activity;
    }

    public static DialogCallbacks.NegativeListener create(AppUpgradeActivity activity) {
        return new UpgradeStartedListener(activity);
    }

    @Override
    public void onAction(DialogCallbacks dialog) {
        activity.onNegativeClick(dialog);
    }
}
