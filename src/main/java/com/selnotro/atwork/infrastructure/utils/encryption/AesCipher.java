/*
 * Wraps javax.crypto AES in ECB mode with PKCS5 padding, keyed directly by a string's bytes. The
 * byte-array methods catch every exception, print it and return null. The string methods build on
 * them: encryptString Base64-encodes the result and decryptString Base64-decodes its input first,
 * each returning "" when the byte step gives null.
 */
package com.selnotro.atwork.infrastructure.utils.encryption;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    @NonNull
    public static Cipher createAesCipher(String key, int opmode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        // getBytes uses the platform default charset, and the result must be 16, 24 or 32 bytes or
        // init throws InvalidKeyException; a 16-character ASCII key gives AES-128.
        SecretKey secretKey = new SecretKeySpec(key.getBytes(), "AES");

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(opmode, secretKey);

        return cipher;
    }

    @Nullable
    public static byte[] encryptBytes(byte[] bytes, String key)  {

        byte[] encryptedBytes = null;
        try {
            Cipher cipher = createAesCipher(key, Cipher.ENCRYPT_MODE);
            encryptedBytes = cipher.doFinal(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedBytes;
    }

    /**
     * A null content throws NullPointerException here, outside the catch in encryptBytes.
     */
    public static String encryptString(String content, String key) {
        byte[] bytes = encryptBytes(content.getBytes(), key);
        return null != bytes ? Base64Codec.encode(bytes) : "";
    }

    public static byte[] decryptBytes(byte[] encryptedBytes, String key){

        byte[] bytes = null;
        try {
            Cipher cipher = createAesCipher(key, Cipher.DECRYPT_MODE);
            bytes = cipher.doFinal(encryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static String decryptString(String encodedDataBase64, String key) {
        byte[] encryptedBytes = Base64Codec.decode(encodedDataBase64);
        byte[] decodedBytes = decryptBytes(encryptedBytes, key);
        // The plaintext bytes are decoded with the platform default charset, so it must match the
        // charset used when encrypting.
        return null != decodedBytes ? new String(decodedBytes) : "";
    }



}
