/*
 * Unlike the Youdao SDK, nothing here reaches Youdao: lookup checks the key from
 * YouDaoApplication.init, then a worker thread posts q, source and target as JSON to the app's
 * server and reads data.translations[].translatedText into a Translate; after the key check, any
 * exception or a non-200 answer reaches the listener as HTTP_REQUEST_ERROR on the main thread.
 */
package com.youdao.sdk.ydonlinetranslate;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.ydtranslate.Translate;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the Youdao translate SDK's online translator. The real one asks the Youdao
 * service, which cannot be reached here: a lookup asks the translate endpoint of the app's
 * stand-in server instead ({api}language/translate/v2, AppConfig.API_URL, with the application
 * key), on a worker thread, and reports on the main thread: onResult with the translation, or
 * onError (APPKEY_ERROR without a key, HTTP_REQUEST_ERROR when the server does not answer it).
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
        final Handler main = new Handler(Looper.getMainLooper());
        final String key = YouDaoApplication.getApplicationKey();
        if (TextUtils.isEmpty(key)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(TranslateErrorCode.APPKEY_ERROR);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Translate result = null;
                try {
                    result = request(key, input);
                } catch (Exception e) {
                    result = null;
                }
                final Translate translate = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null == translate) {
                            listener.onError(TranslateErrorCode.HTTP_REQUEST_ERROR);
                        } else {
                            listener.onResult(translate, input);
                        }
                    }
                });
            }
        }, "youdao-lookup").start();
    }

    /** AUTO as the source lets the server detect it; AUTO as the target is English for Chinese, else Chinese. */
    private static String code(Language language) {
        return Language.ENGLISH == language ? "en" : Language.CHINESE == language ? "zh-CN" : null;
    }

    private static boolean chinese(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }

    private Translate request(String key, String input) throws Exception {
        JSONObject body = new JSONObject();
        body.put("q", input);
        String source = code(parameters.from());
        if (null != source) {
            body.put("source", source);
        }
        String target = code(parameters.to());
        body.put("target", null != target ? target : chinese(input) ? "en" : "zh-CN");

        // Unlike the real SDK, this stub reads the server address from the app's AppConfig by
        // reflection; a missing class or field throws and ends as HTTP_REQUEST_ERROR.
        Class<?> config = Class.forName("com.selnotro.atwork.infrastructure.support.AppConfig");
        String server = String.valueOf(config.getField("API_URL").get(null));
        server = server.endsWith("/") ? server : server + "/";
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "language/translate/v2?key="
                + URLEncoder.encode(key, "UTF-8")).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (200 != connection.getResponseCode()) {
                return null;
            }
            InputStream in = connection.getInputStream();
            String data = IOUtils.toString(in, "UTF-8");
            in.close();
            JSONArray translations = new JSONObject(data)
                    .getJSONObject("data").getJSONArray("translations");
            Translate translate = new Translate();
            for (int i = 0; i < translations.length(); i++) {
                translate.getTranslations().add(translations.getJSONObject(i).getString("translatedText"));
            }
            return translate;
        } finally {
            connection.disconnect();
        }
    }
}
