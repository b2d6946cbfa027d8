/*
 * Holds process-wide static state: the application and its context, lazily loaded domain settings,
 * a cached domain id and lifecycle flags. getDomainSettings asks DomainSettingsManager for
 * settings using appContext on the first call and returns the stored object on later calls.
 */
package com.selnotro.atwork.infrastructure;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;

import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.orgsettings.DomainSettingsManager;

public class BaseApplication extends MultiDexApplication {

    public static Application application;

    public static Context appContext;

    public static DomainSettings domainSettings;

    public static String cachedDomainId;

    public static String CLEAR_EMAIL_UNREAD_ACTION = "action_clear_email_unread";


    public static boolean sIsFirstLaunch = false;

    public static boolean sIsInForeground = false;

    public static boolean sIsTerminated = false;

    @Nullable
    public static DomainSettings getDomainSettings() {
        // Null is never cached, so while the manager keeps returning null every call tries the
        // load again.
        if (null == domainSettings) {
            domainSettings = DomainSettingsManager.getInstance().getDomainSettings(appContext);
        }

        return domainSettings;
    }
}
