package com.selnotro.atwork.modules.main.home;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;

/**
 * Session ids of the main screen's notice owners.
 */
public class HomeHelper {

    /**
     * The app grid's session: the current org.
     */
    public static String getCurrentOrgId() {
        return OrgManager.getInstance().getCurrentOrgCode(AtworkApplication.appContext);
    }

    /**
     * The shortcut apps of the "me" page count in the home session.
     */
    public static String getShortcutSessionId() {
        return HomeSession.getSessionId();
    }
}
