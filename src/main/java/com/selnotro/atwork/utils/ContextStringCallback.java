/*
 * Wraps a dialog's positive-button action so that the captured CommonAlertDialog, Context and
 * string key are forwarded, together with the dialog's callbacks, to
 * DialogHelper.handleContextStringAction.
 */
package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

final class ContextStringCallback implements DialogCallbacks.PositiveListener {
    private final CommonAlertDialog target;
    private final Context context;
    private final String key;

    private ContextStringCallback(CommonAlertDialog target, Context context, String key) {
        this.target = target;
        this.context = context;
        this.key = key;
    }

    /**
     * The key is stored as given and passed unchanged on every onAction call of the returned
     * listener.
     */
    public static DialogCallbacks.PositiveListener create(CommonAlertDialog target, Context context, String key) {
        return new ContextStringCallback(target, context, key);
    }

    @Override
    public void onAction(DialogCallbacks callbacks) {
        DialogHelper.handleContextStringAction(target, context, key, callbacks);
    }
}
