/*
 * Decodes JSON text from the server or from a Cordova bridge call into model objects, turning
 * parse failures into a null return instead of an exception. fromJson and fromJsonMaybeAdapted
 * handle response bodies, either through JsonUtil or through a Gson that knows the app enum
 * adapters. fromCordovaJson turns the text into a JSON array and decodes its first element through
 * fromJsonArray.
 */
package com.selnotro.atwork.api.sdk.helper;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ixnodor.agent.app.mobile.g2.JSONArrayInjector;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.app.enums.AppBundleKind;
import com.selnotro.atwork.infrastructure.model.app.type.AppBundleKindAdapter;
import com.selnotro.atwork.infrastructure.model.app.enums.AppModel;
import com.selnotro.atwork.infrastructure.model.app.type.AppModelAdapter;
import com.selnotro.atwork.infrastructure.model.app.enums.BannerType;
import com.selnotro.atwork.infrastructure.model.app.type.BannerTypeAdapter;
import com.selnotro.atwork.infrastructure.model.app.enums.DisplayMode;
import com.selnotro.atwork.infrastructure.model.app.type.DisplayModeAdapter;
import com.selnotro.atwork.infrastructure.model.app.enums.ProgressBarType;
import com.selnotro.atwork.infrastructure.model.app.type.ProgressBarTypeAdapter;
import com.selnotro.atwork.infrastructure.model.app.enums.RecommendMode;
import com.selnotro.atwork.infrastructure.model.app.type.RecommendModeAdapter;
import com.selnotro.atwork.infrastructure.model.app.enums.ScreenMode;
import com.selnotro.atwork.infrastructure.model.app.type.ScreenModeAdapter;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;

public class NetGsonHelper {

    @Nullable
    public static <T extends BasicResponseJSON> T fromJson(String json, Class<T> clz) {
        return fromJsonMaybeAdapted(json, false, clz);
    }

    /**
     * With useAdapt false the text goes to JsonUtil; with true, a newly built Gson carrying the
     * enum adapters is used. Any exception, including malformed JSON, is printed, logged under the
     * NetGsonHelper tag and turned into null, so callers must null-check the result.
     */
    @Nullable
    public static <T extends BasicResponseJSON> T fromJsonMaybeAdapted(String json, boolean useAdapt, Class<T> clz) {
        try {
            return useAdapt ? fromJsonWithAdapters(json, clz) : JsonUtil.fromJson(json, clz);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("NetGsonHelper", Log.getStackTraceString(e));
        }
        return null;
    }

    @Nullable
    public static <T > T fromCordovaJson(String paramsJson, Class<T> clz) {
        try {
            // Null, empty and the literal "[]" all return null without parsing. Only JSONException
            // is caught here, so other exceptions propagate to the caller.
            if (!TextUtils.isEmpty(paramsJson) && !paramsJson.equals("[]")) {
                JSONArray array = JSONArrayInjector.JSONArrayInjector(paramsJson,"com/selnotro/atwork/api/sdk/util/NetGsonHelper","fromCordovaJson");
                return fromJsonArray(array, clz);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public static <T> T fromJsonArray(JSONArray jsonArr, Class<T> clz) {
        try {
            // Only index 0 is decoded and later elements are ignored. For example, for
            // [{"id":1},"x"] the text {"id":1} is handed to JsonUtil. An empty array makes
            // getString throw, which yields null.
            String params = jsonArr.getString(0);
            return JsonUtil.fromJson(params, clz);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static <T> T fromJsonWithAdapters(String json, Class<T> clz) {
        return buildGson().fromJson(json, clz);
    }
    /**
     * A new Gson is built on every adapted decode. The seven registered adapters cover the app
     * enum types named in each registerTypeAdapter call, and all other types use Gson defaults.
     */
    private static Gson buildGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(AppModel.class, new AppModelAdapter());
        builder.registerTypeAdapter(AppBundleKind.class, new AppBundleKindAdapter());
        builder.registerTypeAdapter(ScreenMode.class, new ScreenModeAdapter());
        builder.registerTypeAdapter(DisplayMode.class, new DisplayModeAdapter());
        builder.registerTypeAdapter(RecommendMode.class, new RecommendModeAdapter());
        builder.registerTypeAdapter(BannerType.class, new BannerTypeAdapter());
        builder.registerTypeAdapter(ProgressBarType.class, new ProgressBarTypeAdapter());
        return builder.create();
    }

}
