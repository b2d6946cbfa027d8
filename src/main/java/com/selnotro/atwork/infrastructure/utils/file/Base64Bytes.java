package com.selnotro.atwork.infrastructure.utils.file;

import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.encryption.Base64Codec;
import com.selnotro.atwork.infrastructure.utils.encryption.SecureFileHelper;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * Reads and writes the bytes of the app's files. When file encryption is on, files under the
 * app's root (SecureFileHelper.isEncryptedFile) are kept AES-encrypted on disk: writes encrypt
 * and reads decrypt, so callers always see the plain bytes.
 */
public class Base64Bytes {

    private static final String TAG = "Base64Bytes";

    /**
     * The plain bytes of the file; an empty array when it is missing or cannot be read.
     */
    public static byte[] readBytes(String path) {
        if (StringUtils.isEmpty(path) || !new File(path).exists()) {
            return new byte[0];
        }
        try {
            byte[] bytes = FileUtils.readFileToByteArray(new File(path));
            if (SecureFileHelper.isEncryptedFile(path) && 0 < bytes.length) {
                bytes = SecureFileHelper.createDecryptCipher().doFinal(bytes);
            }
            return bytes;
        } catch (Exception e) {
            LogUtil.e(TAG, "read failed: " + path, e);
            return new byte[0];
        }
    }

    /**
     * Writes the bytes over the file (encrypted where the path calls for it), creating its
     * directory. Null bytes write nothing. Returns whether the file was written.
     */
    public static boolean writeBytes(String path, byte[] bytes) {
        if (StringUtils.isEmpty(path) || null == bytes) {
            return false;
        }
        try {
            byte[] content = bytes;
            if (SecureFileHelper.isEncryptedFile(path)) {
                content = SecureFileHelper.createEncryptCipher().doFinal(bytes);
            }
            FileUtils.writeByteArrayToFile(new File(path), content);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "write failed: " + path, e);
            return false;
        }
    }

    /**
     * The file's plain bytes as Base64 text ("" for a missing file).
     */
    public static String encodeFile(String path) {
        return Base64Codec.encode(readBytes(path));
    }

    /**
     * Stores the plain file at sourcePath as targetPath, encoded (encrypted) as targetPath calls
     * for. The source stays.
     */
    public static boolean encodeFile(String sourcePath, String targetPath) {
        File source = new File(sourcePath);
        if (!source.exists()) {
            return false;
        }
        try {
            return writeBytes(targetPath, FileUtils.readFileToByteArray(source));
        } catch (IOException e) {
            LogUtil.e(TAG, "encode failed: " + sourcePath, e);
            return false;
        }
    }

    /**
     * A stream that writes into out encrypted when file encryption is on, else out itself.
     */
    public static OutputStream getOutputStream(OutputStream out) {
        if (!AppConfig.FILE_ENCRYPT_ENABLED) {
            return out;
        }
        try {
            Cipher cipher = SecureFileHelper.createEncryptCipher();
            return new CipherOutputStream(out, cipher);
        } catch (Exception e) {
            LogUtil.e(TAG, "no cipher, writes will fail", e);
            return new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    throw new IOException("no cipher", e);
                }

                @Override
                public void close() throws IOException {
                    out.close();
                }
            };
        }
    }
}
