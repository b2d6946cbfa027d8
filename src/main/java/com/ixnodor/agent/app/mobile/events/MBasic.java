/*
 * Builds one upload's JSON. The public fields carry the device, app and session facts. addList
 * files each stored event under its event type in a map keyed by type. toString writes the facts,
 * then one array per type in the order the types were first added. thread_breakdowns is put in by
 * the constructor, so it always comes first and is present even when empty.
 */
package com.ixnodor.agent.app.mobile.events;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ixnodor.agent.app.util.JsonSpread;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One upload: the device and app facts (EventsHolder.collectInfo) and the stored events, listed
 * under their event type ("requests", "nest_view_tracking", "thread_breakdowns", ...).
 */
public class MBasic {

    public String app_key;
    public String uid;
    public String dev_val;
    public String os = "android";
    public String os_version;
    public int sdk_int;
    public String manufacturer;
    public String model;
    public String cpu_arch;
    public String package_name;
    public String app_version;
    public String channel;
    public String network;
    public String session_id;
    public long timestamp;
    public int is_new;
    public boolean is_tracking;

    /**
     * This list is also the map's thread_breakdowns entry. toString drops whatever JsonSpread
     * wrote under this name and re-adds the list from the map, so its events appear as parsed
     * objects.
     */
    public final List<String> thread_breakdowns = new ArrayList<String>();

    private final transient Map<String, List<String>> events = new LinkedHashMap<String, List<String>>();

    public MBasic() {
        events.put("thread_breakdowns", thread_breakdowns);
    }

    /**
     * Adds one stored event (its JSON text) to target's list for the type.
     */
    public void addList(MBasic target, String eventType, String event) {
        // Locks the target's map, the same lock toString holds, so an event added during
        // serialization waits until the text is built. Example: adding {"a":1} under requests puts
        // "requests":[{"a":1}] in the output.
        synchronized (target.events) {
            List<String> list = target.events.get(eventType);
            if (list == null) {
                list = new ArrayList<String>();
                target.events.put(eventType, list);
            }
            list.add(event);
        }
    }

    /**
     * The facts, then one array per event type holding the events as JSON objects.
     */
    @Override
    public String toString() {
        JsonObject root = new JsonParser().parse(JsonSpread.toJson(this)).getAsJsonObject();
        root.remove("thread_breakdowns");
        JsonParser parser = new JsonParser();
        synchronized (events) {
            for (Map.Entry<String, List<String>> entry : events.entrySet()) {
                JsonArray array = new JsonArray();
                for (String event : entry.getValue()) {
                    JsonElement element;
                    try {
                        element = parser.parse(event);
                    } catch (Exception e) {
                        // Text that fails to parse is kept as a JSON string rather than dropped.
                        element = new JsonPrimitive(event);
                    }
                    array.add(element);
                }
                root.add(entry.getKey(), array);
            }
        }
        return root.toString();
    }
}
