/*
 * Times one JSONArray parse and records it through JSONObjectInjector.insertJsonEvent, so array
 * and object parses share the "json" event type.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.util.IxnodorTimer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Wraps the JSONArray constructor the same way JSONObjectInjector wraps JSONObject's.
 */
public final class JSONArrayInjector {

    public static JSONArray JSONArrayInjector(String json, String className, String methodName) throws JSONException {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        JSONArray result = new JSONArray(json);
        JSONObjectInjector.insertJsonEvent(enterTime, className, methodName);
        return result;
    }
}
