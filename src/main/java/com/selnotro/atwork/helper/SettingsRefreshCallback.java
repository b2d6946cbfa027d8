package com.selnotro.atwork.helper;

import android.content.Context;

import java.util.List;

final class SettingsRefreshCallback implements OrganizationManager.OrgCodesCallback {

    private final Context context;


    private SettingsRefreshCallback(Context context) {
        this.context = context;
    }

    public static OrganizationManager.OrgCodesCallback create(Context context) {
        return new SettingsRefreshCallback(context);
    }

    @Override
    public void onOrgCodesLoaded(List<String> orgCodes) {
        // Passes the loaded org codes, along with the context kept at creation, to
        // OrganizationManager.onRemainingOrgCodesLoaded.
        OrganizationManager.onRemainingOrgCodesLoaded(context, orgCodes);
    }
}
