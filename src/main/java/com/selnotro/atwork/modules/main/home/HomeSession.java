package com.selnotro.atwork.modules.main.home;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;

/**
 * The home session: where apps placed on the home ("me") page count their unread notices, one
 * per org.
 */
public class HomeSession {

    private static final String PREFIX = "HOME_SESSION_";

    public static String getSessionId() {
        return PREFIX + OrgManager.getInstance().getCurrentOrgCode(AtworkApplication.appContext);
    }
}
