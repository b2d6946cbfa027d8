package com.youdao.sdk.ydonlinetranslate;

import com.youdao.sdk.ydtranslate.Translate;

/**
 * Stand-in for the Youdao translate SDK's lookup listener; called on the main thread.
 */
public interface TranslateListener {

    void onError(TranslateErrorCode error);

    void onResult(Translate result, String input);
}
