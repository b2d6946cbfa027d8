package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonSpread;

/**
 * The body of the config request; timestamp in seconds.
 */
public class MConfigRequest {

    public String appKey;
    public String appVer;
    public long timestamp;

    @Override
    public String toString() {
        return JsonSpread.toJson(this);
    }
}
