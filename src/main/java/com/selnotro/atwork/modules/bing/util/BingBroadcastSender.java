/*
 * Static helpers that each send an Intent carrying only a fixed action string through
 * LocalBroadcastManager on the application context. Only receivers registered in this app for that
 * exact action get it, and none of the intents carry extras.
 */
package com.selnotro.atwork.modules.bing.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;

public class BingBroadcastSender {

    /**
     * 刷新bingtab中未读过的必应数目
     */
    public static void sendRefreshBingCount() {
        // Receivers match on this exact string, so renaming it here stops delivery without any
        // error.
        Intent intent = new Intent("REFRESH_BING_COUNT");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    public static void sendRefreshUiAdapter() {
        Intent intent = new Intent("ACTION_REFRESH_UI_ADAPTER");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    public static void sendRefreshUiTotally() {
        Intent intent = new Intent("ACTION_REFRESH_UI_TOTALLY");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    public static void sendRefreshReplyLightly() {
        Intent intent = new Intent("ACTION_REFRESH_BING_REPLY_LIGHTLY");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);

    }

}
