/*
 * Stand-in for the usage statistics SDK (Umeng-like, obfuscated as com.f.b), a service that reports
 * to its maker's servers: the agent the app reports page views and events to. It sends nothing
 * anywhere; it keeps the config it was started with and counts what it is told, so the app runs
 * without the service.
 */
package com.f.b;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b_2 {

    /** The agent's start config: context, channel, app key. */
    public static class b_3 {
        public final Context context;
        public final String channel;
        public final String appKey;

        public b_3(Context context, String channel, String appKey) {
            this.context = context;
            this.channel = channel;
            this.appKey = appKey;
        }
    }

    private static volatile b_3 sConfig;
    private static volatile boolean sCatchErrors;
    private static volatile boolean sDebug;
    private static volatile String sCurrentPage;
    private static final Map<String, Integer> sEvents = new ConcurrentHashMap<>();

    /** Starts the agent with its config. */
    public static void a(b_3 config) {
        sConfig = config;
    }

    /** Whether crashes are reported. */
    public static void eP(boolean enable) {
        sCatchErrors = enable;
    }

    /** Debug logging of the agent. */
    public static void eQ(boolean enable) {
        sDebug = enable;
    }

    public static void onResume(Context context) {
        sCurrentPage = context == null ? null : context.getClass().getName();
    }

    public static void onPause(Context context) {
        sCurrentPage = null;
    }

    /** A page (fragment) became visible. */
    public static void oy(String page) {
        sCurrentPage = page;
    }

    /** A page (fragment) was left. */
    public static void oz(String page) {
        if (page != null && page.equals(sCurrentPage)) {
            sCurrentPage = null;
        }
    }

    /** One occurrence of the event. */
    public static void cc(Context context, String eventId) {
        Integer count = sEvents.get(eventId);
        sEvents.put(eventId, count == null ? 1 : count + 1);
    }
}
