/*
 * Pairs a translation engine with its key string in an immutable holder; both values are fixed at
 * construction and read through getters.
 */
package com.selnotro.atwork.infrastructure.model.translate;

public class TranslateSdkKey {
    private TranslateSdk translateSdk;
    private String key;

    /**
     * Neither argument is checked, so both may be null.
     */
    public TranslateSdkKey(TranslateSdk translateSdk, String key) {
        this.translateSdk = translateSdk;
        this.key = key;
    }

    public TranslateSdk getTranslateSdk() {
        return translateSdk;
    }

    public String getKey() {
        return key;
    }
}
