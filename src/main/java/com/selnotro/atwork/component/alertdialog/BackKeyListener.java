/*
 * Dialog key listener that swallows the back key, shared as one stateless instance because it
 * holds no per-dialog state.
 */
package com.selnotro.atwork.component.alertdialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements android.content.DialogInterface.OnKeyListener {

    private static final android.content.DialogInterface.OnKeyListener INSTANCE = new BackKeyListener();

    private BackKeyListener() {}

    public static android.content.DialogInterface.OnKeyListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes both the down and up events of the back key, so the dialog never
        // sees them; any other key returns false and gets default handling.
        return KeyEvent.KEYCODE_BACK == keyCode;
    }
}
