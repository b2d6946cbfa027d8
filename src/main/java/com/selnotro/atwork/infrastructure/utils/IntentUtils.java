/*
 * Adds read and write URI grant flags to an intent, either always or only from Android N on;
 * addFlags keeps any flags already set.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.content.Intent;
import android.os.Build;

public class IntentUtils {

    public static void addUriGrantFlagsIfNeeded(Intent shareIntent) {
        if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            addUriGrantFlags(shareIntent);
        }
    }

    public static void addUriGrantFlags(Intent shareIntent) {
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
}
