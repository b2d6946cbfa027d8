package com.selnotro.atwork.infrastructure.config;

/**
 * Settings of the running app that are not stored: whether the chat in use is a secret
 * (burn-after-reading) chat, in which images and files cannot be forwarded or saved.
 */
public class AppSettings {

    private static final AppSettings sInstance = new AppSettings();

    private volatile boolean secretMode = false;

    public static AppSettings getInstance() {
        return sInstance;
    }

    public boolean isSecretMode() {
        return secretMode;
    }

    public void setSecretMode(boolean secretMode) {
        this.secretMode = secretMode;
    }
}
