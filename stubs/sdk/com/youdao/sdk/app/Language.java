package com.youdao.sdk.app;

/**
 * Stand-in for the Youdao translate SDK's languages (the ones the app asks for).
 */
public enum Language {
    AUTO,
    CHINESE,
    ENGLISH
}
