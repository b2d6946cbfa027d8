package com.ixnodor.agent.app.mobile.db;

/**
 * One stored event: its row id, event type, JSON text and the time it was stored.
 */
public class MEvent {

    private final long _id;
    private final String type;
    private final String event;
    private final long time;

    public MEvent(long _id, String type, String event, long time) {
        this._id = _id;
        this.type = type;
        this.event = event;
        this.time = time;
    }

    public long get_id() {
        return _id;
    }

    public String getType() {
        return type;
    }

    public String getEvent() {
        return event;
    }

    public long getTime() {
        return time;
    }
}
