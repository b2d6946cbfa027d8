package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonSpread;

/**
 * A user action with a screenshot of the screen (base64 JPEG), for the record socket.
 */
public class MActionRecord {

    public String event_class;
    public String event_method;
    public String event_text;
    public String img_data;

    @Override
    public String toString() {
        return JsonSpread.toJson(this);
    }
}
