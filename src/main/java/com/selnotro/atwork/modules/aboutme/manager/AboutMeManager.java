package com.selnotro.atwork.modules.aboutme.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;

/**
 * Tells the "me" tab that what it shows changed (the orgs, the current org's settings): it
 * rebuilds its list when it hears ACTION_REFRESH_ABOUT_ME.
 */
public class AboutMeManager {

    public static final String ACTION_REFRESH_ABOUT_ME = "ACTION_REFRESH_ABOUT_ME";

    public static void refresh() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent(ACTION_REFRESH_ABOUT_ME));
    }
}
