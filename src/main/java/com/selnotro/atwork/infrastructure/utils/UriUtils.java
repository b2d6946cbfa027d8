/*
 * Resolves a Uri to a file system path. File uris and uris without a scheme give their own path,
 * content uris are looked up through the content resolver's DATA column, and any other scheme
 * gives null.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    /**
     * The file path behind a file:// or content:// uri, or null when the provider has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (null == uri) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || null == uri.getScheme()) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Only the DATA column is requested. A provider without it either returns no such
            // column (index -1) or throws; both end in null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (0 <= index) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogUtil.e("UriUtils", "no path for " + uri, e);
        } finally {
            // The cursor is closed on every path, including the early return from inside the try.
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }
}
