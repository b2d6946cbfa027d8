/*
 * Callback types for the dialog buttons; each receives the dialog that fired it, typed as
 * DialogCallbacks.
 */
package com.selnotro.atwork.component.alertdialog;

public interface DialogCallbacks {

    interface PositiveListener {
        void onAction(DialogCallbacks dialogCallbacks);
    }

    interface NegativeListener {
        void onAction(DialogCallbacks dialogCallbacks);
    }
}
