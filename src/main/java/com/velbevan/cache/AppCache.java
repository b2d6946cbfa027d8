package com.velbevan.cache;

import android.util.LruCache;

import com.selnotro.atwork.infrastructure.model.app.App;

import java.util.List;

/**
 * Process-wide cache of apps keyed by appId. Each entry counts as one, so the cap is an entry
 * count rather than bytes.
 */
public class AppCache extends BaseCache {

    private static String TAG = AppCache.class.getSimpleName();

    private static AppCache instance = new AppCache();

    private LruCache<String, App> apps;

    private AppCache() {
        // With a 256 MB heap, cacheSize is 262144, so this holds at most 26214 apps.
        apps = new LruCache<>(cacheSize / 10);
    }

    public static AppCache getInstance() {
        return instance;
    }

    public App getApp(String appId) {
        return apps.get(appId);
    }

    public void removeApp(String appId) {
        apps.remove(appId);
    }

    public void putApp(App app) {
        if (app != null) {
            apps.put(app.appId, app);
        }
    }

    /**
     * A null list throws here. Null elements are skipped.
     */
    public void putApps(List<App> list) {
        for (App app : list) {
            if (app != null) {
                putApp(app);
            }
        }
    }
}
