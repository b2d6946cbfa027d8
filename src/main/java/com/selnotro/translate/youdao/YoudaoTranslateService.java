/*
 * Runs translations through the Youdao SDK: init registers the key with the SDK, and translate
 * builds parameters from the numeric language types and hands the text to the SDK's Translator.
 * The listener reports back later, and the callback gets the first translation, or null on an
 * error or an empty result.
 */
package com.selnotro.translate.youdao;

import android.content.Context;
import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.translate.TranslateCallback;
import com.selnotro.translate.TranslateService;
import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.ydonlinetranslate.TranslateErrorCode;
import com.youdao.sdk.ydonlinetranslate.TranslateListener;
import com.youdao.sdk.ydonlinetranslate.TranslateParameters;
import com.youdao.sdk.ydonlinetranslate.Translator;
import com.youdao.sdk.ydtranslate.Translate;

public class YoudaoTranslateService implements TranslateService {

    @Override
    public void init(Context context, String key) {
        YouDaoApplication.init(context, key);
    }

    @Override
    public void translate(String text, @Nullable Integer from, Integer to, final TranslateCallback callback) {
        Language fromLanguage = toLanguage(from);
        Language toLanguage = toLanguage(to);

        TranslateParameters tps = new TranslateParameters.Builder()
                .from(fromLanguage).to(toLanguage).build();

        // Parameters are built anew on each call, so every lookup uses the languages passed in.
        Translator translator = Translator.getInstance(tps);
        translator.lookup(text, new TranslateListener() {
            @Override
            public void onError(TranslateErrorCode error) {
                callback.onResult(null);
            }

            @Override
            public void onResult(Translate result, String input) {
                // Unlike the Google service, an empty result here also yields null rather than "".
                if (result == null || CollectionUtils.isEmpty(result.getTranslations())) {
                    callback.onResult(null);
                } else {
                    callback.onResult(result.getTranslations().get(0));
                }
            }
        });
    }

    /**
     * Types 0 and 1 both give CHINESE, so they reach the same target here while the Google service
     * separates them; 2 gives ENGLISH, and null or any other value gives AUTO.
     */
    private Language toLanguage(@Nullable Integer from) {
        if (from == null) {
            return Language.AUTO;
        }

        if (0 == from || 1 == from) {
            return Language.CHINESE;
        } else if (2 == from) {
            return Language.ENGLISH;
        }
        return Language.AUTO;
    }
}
