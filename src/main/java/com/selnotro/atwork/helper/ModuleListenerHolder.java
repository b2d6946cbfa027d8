package com.selnotro.atwork.helper;

import com.selnotro.atwork.modules.app.loader.AppLoader;

import java.util.List;

/**
 * A stateless single instance is shared by all callers. Each group-apps result is passed to
 * OrganizationManager.access$3100.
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
    public void onGroupAppsLoaded(String orgCode, List moduleGroups) {
        OrganizationManager.access$3100(orgCode, moduleGroups);
    }
}
