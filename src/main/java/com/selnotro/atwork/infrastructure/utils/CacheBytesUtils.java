/*
 * Reads cached bytes under the MD5 key and, only when ByteArrayUtils finds them empty, falls back
 * to the type key, returning whatever that gives.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

public class CacheBytesUtils {

    public static byte[] loadBytesWithFallback(Context context, String fileTypeBytesCacheKey, String fileMd5BytesCacheKey) {
        byte[] cacheBytes = FileBytesStore.getBytes(context, fileMd5BytesCacheKey);
        if (ByteArrayUtils.isEmpty(cacheBytes)) {
            cacheBytes = FileBytesStore.getBytes(context, fileTypeBytesCacheKey);
        }
        return cacheBytes;
    }
}
