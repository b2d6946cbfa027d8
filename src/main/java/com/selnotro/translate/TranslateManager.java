package com.selnotro.translate;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.translate.TranslateSdk;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.locale.LocaleUtils;
import com.selnotro.translate.google.GoogleTranslateService;
import com.selnotro.translate.youdao.YoudaoTranslateService;

/**
 * Process-wide holder of the current translation backend.
 */
public class TranslateManager {

    private static TranslateManager instance;

    private TranslateService translator;

    private TranslateManager() {

    }

    public static TranslateManager getInstance() {
        if (instance == null) {
            instance = new TranslateManager();
        }
        return instance;
    }

    public TranslateService getTranslator() {
        return translator;
    }

    /**
     * Any other value keeps the previous translator, which stays null until a supported provider
     * is set. Creating the service does not call init, so the key still has to be passed through
     * getTranslator().init.
     */
    public void setTranslateProvider(TranslateSdk translateSdk) {
        if (TranslateSdk.YOUDAO == translateSdk) {
            translator = new YoudaoTranslateService();
        } else if (TranslateSdk.GOOGLE == translateSdk) {
            translator = new GoogleTranslateService();
        }
    }

    /**
     * The source language is passed as null so the backend detects it. The target comes from the
     * locale type of the context. The first call sets up the provider and key of the settings
     * file (AppConfig.translateConfig).
     */
    public void translate(Context context, String content, TranslateCallback translateCallback) {
        if (null == translator) {
            setTranslateProvider(AppConfig.translateConfig.getTranslateSdk());
            if (null == translator) {
                translateCallback.onResult(null);
                return;
            }
            getTranslator().init(context.getApplicationContext(), AppConfig.translateConfig.getKey());
        }
        getTranslator().translate(content, null, LocaleUtils.getLocaleType(context), translateCallback);
    }
}
