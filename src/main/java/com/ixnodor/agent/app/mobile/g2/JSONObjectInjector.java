package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Wraps the JSONObject constructors and records the time each takes as a "json" event under the
 * class and method the caller names. A constructor that throws records nothing and the
 * JSONException reaches the caller as it would without the wrapper.
 */
public final class JSONObjectInjector {

    private final static String eventType = "json";

    public static JSONObject JSONObjectInjector(String className, String methodName) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        JSONObject result = new JSONObject();
        insertJsonEvent(enterTime, className, methodName);
        return result;
    }

    public static JSONObject JSONObjectInjector(String json, String className, String methodName) throws JSONException {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        JSONObject result = new JSONObject(json);
        insertJsonEvent(enterTime, className, methodName);
        return result;
    }

    public static JSONObject JSONObjectInjector(JSONTokener tokener, String className, String methodName) throws JSONException {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        JSONObject result = new JSONObject(tokener);
        insertJsonEvent(enterTime, className, methodName);
        return result;
    }

    static void insertJsonEvent(long enterTime, String className, String methodName) {
        try {
            MobileDispatcher.insertCommonEvent(enterTime, IxnodorTimer.getIxnodorTimeMilli() - enterTime, className, methodName, eventType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
