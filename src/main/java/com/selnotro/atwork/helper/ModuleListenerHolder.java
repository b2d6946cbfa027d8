package com.selnotro.atwork.helper;

import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.modules.app.loader.AppLoader;

import java.util.List;

/**
 * A stateless single instance is shared by all callers. Each group-apps result is passed to
 * OrganizationManager.removeLoadedApps.
 */
final class ModuleListenerHolder implements AppLoader.GroupAppsCallback {

    private static final com.selnotro.atwork.helper.ModuleListenerHolder INSTANCE = new com.selnotro.atwork.helper.ModuleListenerHolder();


    private ModuleListenerHolder() {
        super();
    }

    public static AppLoader.GroupAppsCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onLoaded(String orgCode, List<App> moduleGroups) {
        OrganizationManager.removeLoadedApps(orgCode, moduleGroups);
    }
}
