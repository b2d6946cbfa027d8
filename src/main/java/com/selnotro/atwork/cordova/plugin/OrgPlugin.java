package com.selnotro.atwork.cordova.plugin;

import android.content.Context;

import com.selnotro.atwork.cordova.plugin.model.OrgCodeRequestJson;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.utils.PluginResultUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class OrgPlugin extends CordovaPlugin {



    /**
     * Answers "getCurrentOrgCode" with the org code currently selected in the app, wrapped in
     * OrgCodeRequestJson. Args are ignored, and other actions return false.
     */
    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {

        if ("getCurrentOrgCode".equals(action)) {
            OrgCodeRequestJson orgCodeModel = new OrgCodeRequestJson();
            // The hosting activity is the Context for the org lookup.
            Context context = this.cordova.getActivity();
            String orgCode = OrgManager.getInstance().getCurrentOrgCode(context);
            orgCodeModel.mOrgCode = orgCode;

            PluginResultUtils.sendSuccess(orgCodeModel, callbackContext);
            return true;
        }

        return false;

    }


}
