/*
 * Encrypts bytes with Triple DES in ECB mode with PKCS5 padding; every failure propagates to the
 * caller as an exception.
 */
package com.selnotro.atwork.infrastructure.utils.encryption;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DesEdeCipher {

    /**
     * 3DES加密方法
     *
     * @param key 密钥
     * @param src 需要加密的数据
     * @return 返回加密后的数据
     * @throws Exception
     */
    public static byte[] desEdeEncrypt(byte[] key, byte[] src) throws Exception {
        // 由密钥数据生成密钥
        DESedeKeySpec dks = new DESedeKeySpec(key);
        SecretKey securekey = SecretKeyFactory.getInstance("desede").generateSecret(dks);
        // Padding always adds 1 to 8 bytes to reach a multiple of 8, so 10 input bytes give 16 and
        // 16 give 24.
        Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
        // 初始化
        cipher.init(Cipher.ENCRYPT_MODE, securekey);
        // 加密数据
        return cipher.doFinal(src);
    }
}
