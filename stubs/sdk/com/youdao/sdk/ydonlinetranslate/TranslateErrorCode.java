package com.youdao.sdk.ydonlinetranslate;

/**
 * Stand-in for the Youdao translate SDK's error codes.
 */
public enum TranslateErrorCode {
    /** The Youdao service could not be reached. */
    HTTP_REQUEST_ERROR,
    /** init was not called with a key. */
    APPKEY_ERROR
}
