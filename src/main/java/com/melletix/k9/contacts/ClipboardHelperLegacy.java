/*
 * Copies text through the older text clipboard, which stores only the string, so the label
 * argument is ignored.
 */
package com.melletix.k9.contacts;

import android.content.Context;
import android.text.ClipboardManager;

public class ClipboardHelperLegacy extends ClipboardHelper {
    public ClipboardHelperLegacy(Context context) {
        super(context);
    }

    @Override
    public void copyText(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager)
                mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }
}
