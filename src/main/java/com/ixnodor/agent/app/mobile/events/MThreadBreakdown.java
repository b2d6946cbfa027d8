package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonSpread;

/**
 * A crash: Java (crash_type 1), native (2) or ANR (3), with where and in which session it
 * happened.
 */
public class MThreadBreakdown {

    public int crash_type = 1;
    public String crash_name;
    public String class_name;
    public String method_name;
    public String lineNum;
    public String track_details;
    public String native_track;
    public String cpu_arch;
    public long mem_free;
    public int cpu_used;
    public long collect_time;
    public long timestamp;
    public int session_setup;
    public long session_start;
    public long session_end;
    public String session_id;

    @Override
    public String toString() {
        return JsonSpread.toJson(this);
    }
}
