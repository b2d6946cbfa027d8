package com.selnotro.atwork.support;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

/**
 * Holds no state, so one shared instance serves every dialog. The negative action goes to
 * AtworkBaseActivity.onDialogCancel.
 */
final class StaticEventForwarder implements DialogCallbacks.NegativeListener {

    private StaticEventForwarder() {
    }

    private static final StaticEventForwarder INSTANCE = new StaticEventForwarder();

    public static DialogCallbacks.NegativeListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onAction(DialogCallbacks target) {
        AtworkBaseActivity.onDialogCancel(target);
    }
}
