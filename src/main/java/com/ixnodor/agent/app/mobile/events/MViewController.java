/*
 * Holds one lifecycle record's fields as public values; toString hands them to JsonSpread to make
 * the record's JSON text.
 */
package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonSpread;

/**
 * One activity lifecycle step (view tracking record).
 */
public class MViewController {

    public String class_name;
    public long timestamp;
    public long duration;
    public String view_class;
    public String view_class_raw;
    public String view_event;
    public String view_event_raw;
    public String previous_class;
    public String method_name;
    public String page_name;

    @Override
    public String toString() {
        return JsonSpread.toJson(this);
    }
}
