/*
 * Pairs the engine value with a key string, both fixed at construction; only the key has a getter.
 */
package com.selnotro.atwork.infrastructure.model.translate;

public class XunfeiSdkKey {
    private XunfeiSdk xunfeiSdk;
    private String key;

    public XunfeiSdkKey(XunfeiSdk translateSdk, String key) {
        this.xunfeiSdk = translateSdk;
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
