/*
 * Provides one process-wide clipboard writer chosen by platform level: the first getInstance call
 * picks the legacy or API 11 subclass and caches it, and later calls return that cached object
 * whatever context they pass.
 */
package com.melletix.k9.contacts;

import android.content.Context;
import android.os.Build;

public abstract class ClipboardHelper {
	private static ClipboardHelper instance = null;

    protected Context mContext;


    public static ClipboardHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();

        if (instance == null) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                instance = new ClipboardHelperLegacy(appContext);
            } else {
                instance = new ClipboardHelperApi11(appContext);
            }
        }

        return instance;
    }


    protected ClipboardHelper(Context context) {
        mContext = context;
    }


    public abstract void copyText(String label, String text);
}
