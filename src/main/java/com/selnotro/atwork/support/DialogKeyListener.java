package com.selnotro.atwork.support;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Shared key listener without state. Its return value comes from AtworkBaseActivity.onDialogKey
 * and tells the dialog whether the key was consumed.
 */
final class DialogKeyListener implements DialogInterface.OnKeyListener {

    private DialogKeyListener() {
    }

    private static final DialogKeyListener INSTANCE = new DialogKeyListener();

    public static DialogInterface.OnKeyListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return AtworkBaseActivity.onDialogKey(dialog, keyCode, event);
    }
}
