package com.selnotro.atwork.modules.main.home;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;

/**
 * Sessions of the current org's app notices that no tab owns: new apps and hidden apps.
 */
public class NoticeKeys {

    public static String getAppKey() {
        return "APP_KEY_" + OrgManager.getInstance().getCurrentOrgCode(AtworkApplication.appContext);
    }

    public static String getHiddenAppKey() {
        return "HIDDEN_APP_KEY_" + OrgManager.getInstance().getCurrentOrgCode(AtworkApplication.appContext);
    }
}
