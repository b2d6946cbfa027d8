package com.youdao.sdk.ydonlinetranslate;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youdao.sdk.app.YouDaoApplication;

/**
 * Stand-in for the Youdao translate SDK's online translator. The real one asks the Youdao
 * service, which cannot be reached here: every lookup ends in onError on the main thread
 * (APPKEY_ERROR without a key, else HTTP_REQUEST_ERROR).
 */
public final class Translator {

    private final TranslateParameters parameters;

    private Translator(TranslateParameters parameters) {
        this.parameters = parameters;
    }

    public static Translator getInstance(TranslateParameters parameters) {
        return new Translator(parameters);
    }

    public void lookup(final String input, final TranslateListener listener) {
        final TranslateErrorCode error = TextUtils.isEmpty(YouDaoApplication.getApplicationKey())
                ? TranslateErrorCode.APPKEY_ERROR : TranslateErrorCode.HTTP_REQUEST_ERROR;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
