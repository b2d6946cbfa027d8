/*
 * Lets the web layer change the theme stored for an organization or read the theme in use.
 * "changeTheme" parses an org code and theme from args and loads the org codes through
 * OrganizationCache. switchOrgTheme, given that list, stores the theme and applies it at once if
 * that org is the current one. "getTheme" returns ThemeManager's current theme directly.
 */
package com.selnotro.atwork.cordova.plugin;

import java.util.List;

import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.cordova.plugin.model.ThemeRequest;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.helper.OrgSettingsManager;
import com.selnotro.theme.view.ThemeManager;
import com.selnotro.atwork.cache.OrganizationCache;
import com.selnotro.atwork.utils.PluginResultUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class ThemePlugin extends CordovaPlugin {



    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {

        if ("changeTheme".equals(action)) {
            ThemeRequest themeRequest = NetGsonHelper.fromCordovaJson(args, ThemeRequest.class);
            // A missing request body and a blank org code are both rejected with the same "empty
            // arguments" error before any org lookup is made.
            boolean isEmptyArguments = null == themeRequest || StringUtils.isEmpty(themeRequest.mOrgCode);
            if (isEmptyArguments) {
                PluginResultUtils.sendError("empty arguments", callbackContext);

            } else {
                OrganizationCache.getInstance().loadOrgCodes(cordova.getActivity(), ThemeSelectCallback.create(this, themeRequest, callbackContext));
            }
            return true;
        } else if ("getTheme".equals(action)) {

            PluginResultUtils.sendSuccess(ThemeManager.getInstance().getCurrentTheme(), callbackContext);
            return true;
        }

        return false;
    }



    void switchOrgTheme(ThemeRequest themeRequest, CallbackContext callbackContext, List list) {
        // The org code must appear in the loaded list, and contains matches by equals, unlike the
        // case-insensitive current-org check below. If it is absent, the caller gets "org not
        // found".
        if (list.contains(themeRequest.mOrgCode)) {
            OrgSettingsManager.getInstance().updateThemeType(cordova.getActivity(), themeRequest.mOrgCode, themeRequest.theme);

            // The theme is applied at once only when the target org is the one currently selected.
            // For any other org, only the stored setting changes.
            if (OrgManager.getInstance().getCurrentOrgCode(cordova.getActivity()).equalsIgnoreCase(themeRequest.mOrgCode)) {
                ThemeManager.getInstance().changeOrgTheme(themeRequest.mOrgCode, null);
            }
            callbackContext.success();

        } else {
            PluginResultUtils.sendError("org not found", callbackContext);
        }
    }



}
