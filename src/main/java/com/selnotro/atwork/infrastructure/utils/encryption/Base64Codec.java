/*
 * Encodes and decodes standard Base64 by delegating to java.util.Base64, turning failures into
 * empty results instead of exceptions.
 */
package com.selnotro.atwork.infrastructure.utils.encryption;

public class Base64Codec {

    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private static int[] alphabetIndex = new int[128];

    static {
        for(int i = 0; i < ALPHABET.length; i++) {
            alphabetIndex[ALPHABET[i]] = i;
        }
    }

    /**
     * 编码
     * @param data 二进制原数据
     * @return base64编码字符串
     */
    public static String encode(byte[] data) {
        String encodedData = "";
        try {

            // A null array makes the encoder throw, which is caught, so the method returns "".
            encodedData = java.util.Base64.getEncoder().encodeToString(data);
        } catch (Exception e) {

        }
        return encodedData;
    }

    /**
     * 解码
     * @param base64EncodedData base64编码原数据
     * @return 解码后二进制数据
     */
    public static byte[] decode(String base64EncodedData) {
        byte[] data;
        try {
            // The basic decoder rejects any character outside the Base64 alphabet, line breaks
            // included, so such input or null gives an empty array.
            data = java.util.Base64.getDecoder().decode(base64EncodedData);
        } catch (Exception e) {
            data = new byte[0];
        }

        return data;
    }
}
