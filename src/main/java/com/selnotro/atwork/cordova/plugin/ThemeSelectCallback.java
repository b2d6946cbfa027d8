/*
 * Bridges OrganizationCache's org-code loading to ThemePlugin. It captures the theme request and
 * callback context up front. When the cache reports the loaded org codes, it passes all three to
 * switchOrgTheme. The list is forwarded unchanged and nothing is checked here, so an empty or null
 * list reaches the plugin as it is.
 */
package com.selnotro.atwork.cordova.plugin;

import java.util.List;

import org.apache.cordova.CallbackContext;

import com.selnotro.atwork.cache.OrganizationCache;
import com.selnotro.atwork.cordova.plugin.model.ThemeRequest;

final class ThemeSelectCallback implements OrganizationCache.OrgCodesCallback {

    private final ThemePlugin plugin;

    private final ThemeRequest config;

    private final CallbackContext callbackContext;

    private ThemeSelectCallback(ThemePlugin plugin, ThemeRequest config, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.config = config;
        this.callbackContext = callbackContext;
    }

    public static OrganizationCache.OrgCodesCallback create(ThemePlugin plugin, ThemeRequest config, CallbackContext callbackContext) {
        return new ThemeSelectCallback(plugin, config, callbackContext);
    }

    @Override
    public void onOrgCodesLoaded(List orgCodes) {
        plugin.switchOrgTheme(config, callbackContext, orgCodes);
    }

}
