/*
 * Gson model of the translation reply, shaped as in the sample below; callers read only its first
 * translated text.
 */
package com.selnotro.translate.google.model;

import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoogleTranslateResponse {

    /**
     * {
     * "data": {
     * "translations": [
     * {
     * "translatedText": "Mi casa es tu casa"
     * }
     * ]
     * }
     * }
     */
    @SerializedName("data")
    public Data data;

    class Data {
        @SerializedName("translations")
        public List<GoogleTranslation> translations;
    }


    public boolean hasTranslations() {
        return data != null && !CollectionUtils.isEmpty(data.translations);
    }

    /**
     * Returns "" rather than null when data or its list is missing or empty, so an empty reply
     * reaches the callback as "" and only a failed request gives null.
     */
    public String getFirstTranslatedText() {
        return hasTranslations() ? data.translations.get(0).translatedText : "";

    }
}
