/*
 * Runs Google translations: init copies the key and the configured URL onto the shared
 * GoogleTranslateClient, and translate turns the numeric language types into codes, posts the
 * request on a pool thread and hands the outcome to the callback. The callback gets null when the
 * request fails and "" when the reply has no translation.
 */
package com.selnotro.translate.google;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.beeworks.AppHolder;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.translate.TranslateCallback;
import com.selnotro.translate.TranslateService;
import com.selnotro.translate.google.model.GoogleTranslateResponse;

import org.json.JSONObject;

public class GoogleTranslateService implements TranslateService {

    @Override
    public void init(Context context, String apiKey) {
        // Stores the key and the service URL of the settings file on the shared client, so they
        // apply to every Google request made afterwards.
        GoogleTranslateClient.getInstance().setKey(apiKey);
        // Without a "translate" object in the settings the URL is "", so requests go to
        // AppConfig.API_URL itself, followed by the key.
        JSONObject translate = AppHolder.getInstance().load(context).optJSONObject("translate");
        GoogleTranslateClient.getInstance().setUrl(null == translate ? "" : translate.optString("url"));
    }

    @Override
    public void translate(final String text, @Nullable final Integer from, final Integer to, final TranslateCallback callback) {
        // The AsyncTask on ThreadPool's executor keeps the blocking network call off the main
        // thread, and onPostExecute then delivers the result on the main thread.
        new AsyncTask<Void, Void, GoogleTranslateResponse>() {

            @Override
            protected GoogleTranslateResponse doInBackground(Void... voids) {
                MobileDispatcher.IxnodorThreadStart();
                String fromLanguageCode = languageCode(from);
                String toLanguageCode = languageCode(to);

                GoogleTranslateResponse response = GoogleTranslateClient.getInstance()
                        .requestTranslation(text, fromLanguageCode, toLanguageCode);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(GoogleTranslateResponse response) {
                handleResponse(response);
            }

            protected void handleResponse(GoogleTranslateResponse response) {
                if (response != null) {
                    callback.onResult(response.getFirstTranslatedText());
                } else {
                    callback.onResult(null);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor(), new Void[]{});
    }

    /**
     * Maps 0 to "zh-CN", 1 to "zh-TW" and 2 to "en"; null or any other value gives "", which for
     * the source leaves detection to the backend.
     */
    public String languageCode(@Nullable Integer from) {
        if (from == null) {
            return "";
        }
        if (0 == from) {
            return "zh-CN";
        } else if (1 == from) {
            return "zh-TW";
        } else if (2 == from) {
            return "en";
        }
        return "";
    }
}
