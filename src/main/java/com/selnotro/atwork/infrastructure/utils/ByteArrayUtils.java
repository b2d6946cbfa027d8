/*
 * Null-safe emptiness check: a null array and a zero-length array both count as empty.
 */
package com.selnotro.atwork.infrastructure.utils;

public class ByteArrayUtils {

    public static boolean isEmpty(byte[] bytes) {
        return null == bytes || 0 == bytes.length;
    }
}
