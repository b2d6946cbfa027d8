/*
 * Loads organization settings on a background AsyncTask, merges them into the settings cached by
 * OrgManager, persists the result, and reports the map on the main thread. The fetch goes through
 * OrganizationService, which returns null on any failure. In that case, and when the body is blank
 * or just an empty JSON object, the cached map is returned unchanged.
 */
package com.selnotro.atwork.api.sdk.service2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.helper.ResponseBodyReader;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class OrganizationSettingsLoader {
    public static final String TAG = OrganizationSettingsLoader.class.getSimpleName();
    private static OrganizationSettingsLoader instance = new OrganizationSettingsLoader();

    public interface SettingsCallback extends BaseApiCallback {
        /**
         * Receives the resulting map, which is null when nothing was fetched and nothing was
         * cached, together with the organization code that was requested.
         */
        void onSettingsLoaded(Map<String, OrganizationSettings> map, String str);
    }


    public interface DomainCallback extends BaseApiCallback {
        void onDomainSettings(DomainSettings domainSettings);

        void onDomainError();
    }

    public static OrganizationSettingsLoader getInstance() {
        synchronized (TAG) {
            if (instance == null) {
                instance = new OrganizationSettingsLoader();
            }
            return instance;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void loadSettings(final Context context, final String orgCode, final long version, final SettingsCallback callback) {
        new AsyncTask<Void, Void, Map<String, OrganizationSettings>>() {
            @Override
            protected Map<String, OrganizationSettings> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                Map<String, OrganizationSettings> dataList;
                ApiResponse response = OrganizationService.getInstance().fetchOrganizationSettings(context, orgCode, version);
                // The cache is read after the network call returns, so the merge uses whatever
                // OrgManager holds at that moment.
                Map<String, OrganizationSettings> cached = OrgManager.getInstance().getOrgSettings(context);
                if (response != null) {
                    String content = ResponseBodyReader.readResult(response.result);
                    // A blank body or the literal {} counts as no new settings and leaves the
                    // stored cache untouched.
                    if (!TextUtils.isEmpty(content) && !"{}".equalsIgnoreCase(content)) {
                        dataList = new Gson().fromJson(content, new TypeToken<Map<String, OrganizationSettings>>(){}.getType());
                        // With no cache, the fetched JSON text is stored exactly as received,
                        // without reserializing it.
                        if (cached == null) {
                            OrgManager.getInstance().saveOrgSettings(context, content);
                        } else {
                            // merge the fetched settings into the cached ones and persist the result
                            cached.putAll(dataList);
                            // putAll lets fetched entries override cached entries with the same
                            // key. For example, cached {A:a1, B:b1} plus fetched {B:b2, C:c1} is
                            // saved and returned as {A:a1, B:b2, C:c1}.
                            OrgManager.getInstance().saveOrgSettings(context, new Gson().toJson(cached));
                            dataList = cached;
                        }
                    } else {
                        dataList = cached;
                    }
                } else {
                    dataList = cached;
                }
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return dataList;
            }

            @Override
            protected void onPostExecute(Map<String, OrganizationSettings> result) {
                super.onPostExecute(result);
                // The callback is optional; when given, it runs on the main thread and also
                // receives the orgCode passed in.
                if (callback != null) {
                    callback.onSettingsLoaded(result, orgCode);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }
}
