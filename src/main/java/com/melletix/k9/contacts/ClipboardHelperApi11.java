/*
 * Copies text through the ClipData clipboard API, so the label is stored with the text as a
 * plain-text clip that replaces the current primary clip.
 */
package com.melletix.k9.contacts;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

@TargetApi(11)
public class ClipboardHelperApi11 extends ClipboardHelper {
    public ClipboardHelperApi11(Context context) {
        super(context);
    }

    @Override
    public void copyText(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager)
                mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }
}
