/*
 * Fetches the current org's advertisement configs of one type without blocking the caller.
 * fetchAdvertisements runs the blocking request on the shared ThreadPool executor and hands the
 * parsed list back to the listener. request signals failure only by returning null, which becomes
 * onFail; any list, even an empty one, goes to onSuccess. The org code and access token are read
 * from OrgManager and AccountManager when the request runs, so the login must already be in place.
 */
package com.selnotro.atwork.api.sdk.advertisement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.helper.ResponseBodyReader;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.infrastructure.model.advertisement.AdvertisementConfig;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.ThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the advertisements of one type (e.g. the start page) configured for the current org.
 */
public class AdvertisementService {

    /**
     * Created eagerly and holds no state, so every caller shares the one instance.
     */
    private static final AdvertisementService sInstance = new AdvertisementService();

    public interface OnAdvertisementsFetchListener {
        void onFail();

        void onSuccess(List<AdvertisementConfig> advertisementConfigs);
    }

    private AdvertisementService() {
    }

    public static AdvertisementService getInstance() {
        return sInstance;
    }

    /**
     * The listener is called on the main thread; a failed request or an unreadable reply gives
     * onFail.
     */
    @SuppressLint("StaticFieldLeak")
    public void fetchAdvertisements(final Context context, final String type, final OnAdvertisementsFetchListener listener) {
        // The anonymous task keeps the context and the listener alive until it finishes, which is
        // what the lint suppression covers.
        new AsyncTask<Void, Void, List<AdvertisementConfig>>() {
            @Override
            protected List<AdvertisementConfig> doInBackground(Void... params) {
                // The background work is bracketed by these two MobileDispatcher calls, and the
                // end call names the method it closes.
                MobileDispatcher.IxnodorThreadStart();
                List<AdvertisementConfig> configs = request(context, type);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return configs;
            }

            @Override
            protected void onPostExecute(List<AdvertisementConfig> configs) {
                if (configs == null) {
                    listener.onFail();
                } else {
                    listener.onSuccess(configs);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Blocking call that returns null for a failed HTTP call, for a body whose status is not 0, or
     * for a result Gson cannot read as a list. It returns an empty list when a status 0 body has
     * no result.
     */
    private static List<AdvertisementConfig> request(Context context, String type) {
        String orgCode = OrgManager.getInstance().getCurrentOrgCode(context);
        // The arguments fill the template's placeholders in this order: org code, type, token.
        String url = String.format(ApiConfig.getInstance().getAdvertisementUrl(), orgCode, type, AccountManager.getInstance().getAccessToken(context));
        ApiResponse response = HttpClient.getInstance().getHttp(url);
        if (!response.isSuccess()) {
            return null;
        }
        BasicResponseJSON basic = NetGsonHelper.fromJson(response.result, BasicResponseJSON.class);
        if (basic == null || basic.status != 0) {
            return null;
        }
        String result = ResponseBodyReader.readResult(response.result);
        if (result == null) {
            return new ArrayList<>();
        }
        try {
            return new Gson().fromJson(result, new TypeToken<List<AdvertisementConfig>>() {
            }.getType());
        } catch (RuntimeException e) {
            // A malformed result is reported as a failure instead of being thrown on the worker
            // thread.
            return null;
        }
    }
}
