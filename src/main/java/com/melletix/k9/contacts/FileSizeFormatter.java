package com.melletix.k9.contacts;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Sizes for display ("12 KB", "3.4 MB"), in the user's locale.
 */
public class FileSizeFormatter {

    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}
