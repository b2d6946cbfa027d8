/*
 * Sends text to the configured translation endpoint as a JSON POST and parses the reply. The
 * shared instance holds the key and URL that GoogleTranslateService.init sets, so init must run
 * before requestTranslation, or the query string carries a null key.
 */
package com.selnotro.translate.google;

import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.translate.google.model.GoogleTranslateRequest;
import com.selnotro.translate.google.model.GoogleTranslateResponse;

/**
 * Lazily created shared client that holds the API key and the service URL (settings file,
 * translate.url).
 */
public class GoogleTranslateClient {

    private static GoogleTranslateClient instance;

    private String key;

    private String url;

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
     * A full URL, or a path under the app's server (AppConfig.API_URL).
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Blocks on the HTTP call, so GoogleTranslateService runs it off the main thread; returns null
     * when the response is not successful.
     */
    public GoogleTranslateResponse requestTranslation(String text, String from, String to) {

        GoogleTranslateRequest request = new GoogleTranslateRequest();
        request.query = text;

        // A null or empty source stays unset, so the backend detects the language.
        if (!StringUtils.isEmpty(from)) {
            request.source = from;
        }
        request.target = to;

        // A url without "://" is joined to AppConfig.API_URL: with url "translate/v2" and key
        // "abc", the request goes to AppConfig.API_URL + "translate/v2?key=abc".
        String serviceUrl = (null != url && url.contains("://") ? url : AppConfig.API_URL + url) + "?key=" + key;

        ApiResponse response = HttpClient.getInstance().postHttp(serviceUrl, JsonUtil.toJson(request));

        if (response.isSuccess()) {
            return JsonUtil.fromJson(response.result, GoogleTranslateResponse.class);
        }
        return null;
    }
}
