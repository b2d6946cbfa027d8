/*
 * Computes MD5 digests of files or strings and renders them as 32 lowercase hex characters.
 * Missing files, empty paths and any exception give "" instead of throwing, so callers cannot tell
 * a failure from an absent input.
 */
package com.selnotro.atwork.infrastructure.utils.encryption;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Util {

    public static String fileMd5ByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        return fileMd5(new File(path));
    }

    public static String fileMd5(File file) {
        String value = "";
        FileInputStream in;
        // A null or nonexistent file skips hashing and returns "".
        if (null != file && file.exists()) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[1024];
                    int len;
                    // Streams the file in 1024-byte chunks so large files are never held in
                    // memory; the finally block closes the stream even if a read throws.
                    while ((len = in.read(buffer)) != -1) {
                        digest.update(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }

                value = toHex(digest.digest());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    public static String stringMd5(String content) {
        String value = "";
        try {
            // Uses the platform default charset; null content throws NullPointerException inside
            // the try, so the result is "".
            value = toHex(MessageDigest.getInstance("MD5").digest(content.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String toHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer(bytes.length * 2);

        int digital;

        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so negative values are shifted into 0..255: byte -1 becomes
            // 255, giving "ff".
            digital = bytes[i];

            if (digital < 0) {
                digital += 256;
            }
            // Pads to two digits so every byte yields exactly two characters: byte 10 becomes "0"
            // + "a" = "0a".
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Long.toString(digital, 16));
        }

        return md5str.toString();
    }
}
