package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonSpread;

import java.util.Map;

/**
 * The app's own user data (setCustomUserInfo), sent once after an upload.
 */
public class MUserinfo {

    public String id;
    public Map<String, String> ext_user_info;
    public String app_key;
    public String uid;
    /** Set once the server took it; not part of the record. */
    public transient boolean done = false;

    @Override
    public String toString() {
        return JsonSpread.toJson(this);
    }
}
