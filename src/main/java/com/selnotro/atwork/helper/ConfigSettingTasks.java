/*
 * Reads and writes ConfigSetting records in SettingStore off the main thread, using the shared
 * ThreadPool executor. loadConfigSettings looks up a setting by key, source type and category in
 * the background, then passes whatever SettingStore.getSetting returned to the callback in
 * onPostExecute. saveConfigSettings only stores a setting and reports nothing back. Both methods
 * return at once, before any database work has run.
 */
package com.selnotro.atwork.helper;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.db.service.dao.SettingStore;
import com.selnotro.atwork.manager.callback.ResultCallback;
import com.selnotro.atwork.infrastructure.model.setting.ConfigSetting;
import com.selnotro.atwork.infrastructure.model.setting.SettingCategory;
import com.selnotro.atwork.infrastructure.model.setting.SourceType;
import com.selnotro.atwork.infrastructure.support.ThreadPool;

public class ConfigSettingTasks {

    /**
     * callback must be non-null, because deliverResult calls it with no check. It is invoked
     * exactly once per call, even when the lookup finds nothing.
     */
    public static void loadConfigSettings(@NonNull final String settingKey,
                                          @NonNull final SourceType settingType,
                                          final SettingCategory settingParam,
                                          final ResultCallback<ConfigSetting> callback) {
        new AsyncTask<Void, Void, ConfigSetting>() {
            @Override
            protected ConfigSetting doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ConfigSetting result = loadSetting(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            @Override
            protected void onPostExecute(ConfigSetting configSetting) {
                // onPostExecute runs on the main thread, so the callback may update UI directly.
                deliverResult(configSetting);
            }

            protected ConfigSetting loadSetting(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ConfigSetting cs = SettingStore.getSetting(settingKey, settingType, settingParam);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return cs;
            }

            protected void deliverResult(ConfigSetting result) {
                callback.onResult(result);
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Nothing is returned and no callback is made, so the caller cannot learn whether or when
     * saveSetting finished.
     */
    public static void saveConfigSettings(@NonNull final ConfigSetting setting) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                SettingStore.saveSetting(setting);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return null;
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }
}
