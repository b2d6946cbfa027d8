package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonSpread;

/**
 * App start: from init to the main entry activity's onResume, in milliseconds.
 */
public class MStartup {

    public long startMilli;
    public long endMilli;
    public long durationMicro;

    @Override
    public String toString() {
        return JsonSpread.toJson(this);
    }
}
