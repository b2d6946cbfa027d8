/*
 * Wraps static calls on b_2 behind a singleton, and each public method forwards its call only when
 * enabled is true. init passes the application context, channel and id into b_2, then turns debug
 * off through setDebug.
 */
package com.selnotro.atwork.helper;

import android.content.Context;

import com.f.b.b_2;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.LogUtil;

public class StatisticsManager {
    public StatisticsManager() {
    }

    /**
     * Read once when an instance is built, so later changes to AppConfig.enableStatistics do not
     * reach an existing instance.
     */
    private boolean enabled = AppConfig.enableStatistics;

    /**
     * instance is already created during static initialisation, so the null branch only runs if
     * instance has been set to null.
     */
    public static StatisticsManager getInstance() {
        synchronized (TAG) {
            if(null == instance) {
                instance = new StatisticsManager();
            }
            return instance;
        }
    }
    public static final String TAG = StatisticsManager.class.getSimpleName();

    public static StatisticsManager instance = new StatisticsManager();

    public void init(String channel, String id)
    {
        if (enabled) {
            b_2.a(new b_2.b_3(AtworkApplication.appContext, channel, id));
            // Goes through getInstance, so this call depends on that instance's enabled flag
            // rather than this one's.
            getInstance().setDebug(false);
            b_2.eP(true);
        }
    }

    public void setDebug(boolean enable)
    {
        if (enabled) {
            b_2.eQ(enable);
        }
    }

    public void onResume(Context activity) {
        if (enabled) {
            b_2.onResume(activity);
            LogUtil.i("Resume","show  "+activity);
        }
    }

    public void onPause(Context activity) {
        if (enabled) {
            b_2.onPause(activity);
        }
    }

    public void onPageStart(String activity){
        if (enabled) {
            b_2.oy(activity);
        }
    }
    public void onPageEnd(String activity){
        if (enabled) {
            b_2.oz(activity);
        }
    }
    public void onEvent(Context context, String eventId)
    {
        if (enabled) {
            b_2.cc(context, eventId);
        }
    }
}
