/*
 * Turns a dialog's negative-button action into a call to DialogHelper.handleContextAction, passing
 * along the CommonAlertDialog and Context captured when the listener is made by create.
 */
package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class ContextCallback implements DialogCallbacks.NegativeListener{
    private final CommonAlertDialog target;
    private final Context context;

    private ContextCallback(CommonAlertDialog target, Context context) {
        this.target = target;
        this.context = context;
    }

    /**
     * A new listener is built on each call; the target dialog and context stay fixed for that
     * listener's lifetime.
     */
    public static DialogCallbacks.NegativeListener create(CommonAlertDialog target, Context context) {
        return new ContextCallback(target, context);
    }

    @Override
    public void onAction(DialogCallbacks callbacks) {
        DialogHelper.handleContextAction(target, context, callbacks);
    }
}
