/*
 * Builds AES/CBC/PKCS5Padding ciphers keyed from the MD5 of the logged-in user's password, and
 * uses them to encrypt or decrypt a whole byte array in one call. secretKey and iv each read the
 * password and hash it the same way, so the key and the initialization vector are the same 16
 * bytes. getCipher combines the two on every call, and encrypt and decrypt turn any failure into
 * an empty array.
 */
package com.selnotro.atwork.socket.crypto;

import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * aes128 加密
 */
public class AesCrypto {

    /**
     * 密钥：登录用户信息的 MD5
     */
    private static SecretKeySpec secretKey() throws
            NoSuchAlgorithmException {
        // The password is read on every call, so each cipher follows whichever account is logged
        // in at that moment. A null password makes getBytes throw NullPointerException, which
        // encrypt and decrypt catch.
        String password = AccountManager.getInstance().getLoginPassword(BaseApplication.appContext);

        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] bytes = password.getBytes();
        md.update(bytes);
        // MD5 always gives 16 bytes, which is exactly an AES-128 key.
        byte[] digest = md.digest();

        //密钥：长度为16
        return new SecretKeySpec(digest, "AES");
    }

    /**
     * 初始化向量，要与加密cipher中的相同
     */
    private static IvParameterSpec iv() throws NoSuchAlgorithmException {
        String password = AccountManager.getInstance().getLoginPassword(BaseApplication.appContext);

        MessageDigest md = MessageDigest.getInstance("MD5");
        // The digest is computed as in secretKey, so the IV equals the key. Both sides must derive
        // it this way for CBC to recover the first block.
        byte[] bytes = password.getBytes();
        md.update(bytes);
        byte[] digest = md.digest();

        /**
         * 初始向量，长度要求16
         */
        return new IvParameterSpec(digest);
    }

    /**
     * 获取 Cipher
     *
     * @param mode Cipher.ENCRYPT_MODE 或 Cipher.DECRYPT_MODE
     */
    @NonNull
    public static Cipher getCipher(int mode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        //参数一：AES的加密方式 cbc加密方式
        //参数二：加密的填充方式：PKCS5Padding
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        /**
         * 1.加密 or 解密标识 Cipher.ENCRYPT_MODE：加密 Cipher.DECRYPT_MODE：解密
         * 2.密钥：长度为16
         * 3.初始向量
         */
        cipher.init(mode, secretKey(), iv());
        return cipher;
    }

    /**
     * 加密，失败时返回空数组
     */
    public static byte[] encrypt(byte[] source) {
        byte[] result = new byte[0];
        try {
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
            // PKCS5 padding turns even empty input into one 16-byte block, so an empty array from
            // encrypt only ever signals a failure.
            result = cipher.doFinal(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解密，失败时返回空数组
     */
    public static byte[] decrypt(byte[] source) {
        byte[] result = new byte[0];
        try {
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
            result = cipher.doFinal(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
