package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonSpread;

/**
 * A user interaction (click, touch, item click ...) or the startup mark.
 */
public class MUserEvent {

    /** The latest user event and its tag. */
    public static volatile MUserEvent globalUserEvent;
    public static volatile String globalEventTag;

    public String event_type;
    public long timestamp;
    public String action_name;
    public String action_tile;
    public String event_tag;
    public String sender_name;
    public String superview_name;
    public String target_name;

    @Override
    public String toString() {
        return JsonSpread.toJson(this);
    }
}
