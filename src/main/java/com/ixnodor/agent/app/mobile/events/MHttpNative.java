package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonSpread;

/**
 * DNS, TCP, SSL and first-packet timings (ms) that the native layer measured for a host;
 * dnsStartTime in native microseconds.
 */
public class MHttpNative {

    public String url;
    public long dnsStartTime;
    public float dnsdur;
    public float tcpdur;
    public float ssldur;
    public float firstdur;

    @Override
    public String toString() {
        return JsonSpread.toJson(this);
    }
}
