package com.selnotro.translate;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * A translation backend (Google, Youdao). Languages are given as the app's locale types: 0
 * simplified Chinese, 1 traditional Chinese, 2 English; a null source lets the backend detect it.
 */
public interface TranslateService {

    /**
     * Hands the backend its key; call once before translating.
     */
    void init(Context context, String key);

    /**
     * The result reaches the callback on the main thread; null when the translation failed.
     */
    void translate(String text, @Nullable Integer from, Integer to, TranslateCallback callback);
}
