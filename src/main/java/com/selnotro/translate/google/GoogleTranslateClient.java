package com.selnotro.translate.google;

import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.translate.google.model.GoogleTranslateRequest;
import com.selnotro.translate.google.model.GoogleTranslateResponse;

/**
 * Lazily created shared client that holds the API key.
 */
public class GoogleTranslateClient {

    private static GoogleTranslateClient instance;

    private String key;

    public static GoogleTranslateClient getInstance() {
        if (instance == null) {
            instance = new GoogleTranslateClient();
        }
        return instance;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns the parsed body on success, or null when the HTTP call does not succeed.
     */
    public GoogleTranslateResponse requestTranslation(String text, String from, String to) {

        GoogleTranslateRequest request = new GoogleTranslateRequest();
        request.query = text;

        // An empty source is left unset so the service detects the source language.
        if (!StringUtils.isEmpty(from)) {
            request.source = from;
        }
        request.target = to;

        // The key is sent as a query parameter, while the text and languages go in the JSON body.
        String url = "https://translation.googleapis.com/language/translate/v2?key=" + key;

        ApiResponse response = HttpClient.getInstance().postHttp(url, JsonUtil.toJson(request));

        if (response.isSuccess()) {
            return JsonUtil.fromJson(response.result, GoogleTranslateResponse.class);
        }
        return null;
    }
}
