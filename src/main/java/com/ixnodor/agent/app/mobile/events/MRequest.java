/*
 * Holds one HTTP request record. toString turns its public fields into JSON with JsonSpread, and
 * that text is the record. Nothing here checks the values, so an unset field comes through as
 * whatever JsonSpread writes for null or zero.
 */
package com.ixnodor.agent.app.mobile.events;

import com.ixnodor.agent.app.util.JsonSpread;

/**
 * One HTTP request: timing, size and, for failures, the error details.
 */
public class MRequest {

    public String url;
    public String domain;
    public String httpMethod;
    public long execute_time;
    public String session_id;
    public int response_time;
    public String ixnodor_request_info;
    public String request_trace;
    public String request_id;
    public String http_body;
    public int is_error;
    public String error_code;
    public String error_type;
    public String responseHeaders;
    public String exceptionStack;
    public String responseBody;
    public long mem_free;
    public long mem_used;
    public int receive;
    public int send;
    public long first_packet_time;
    public float dnsDuration;
    public float tcpDuration;
    public float sslDuration;
    /** True for records made from a failed request. */
    public boolean done;

    @Override
    public String toString() {
        return JsonSpread.toJson(this);
    }
}
