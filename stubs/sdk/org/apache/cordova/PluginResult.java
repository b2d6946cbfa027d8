/*
 * Stand-in for Apache Cordova Android (org.apache.cordova), whose served framework needs AndroidX
 * while this app is on support library 28. A plugin's answer to one exec call: a status and a
 * message that goes to the page's callback. Only the members the app calls.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {

    public enum Status {
        NO_RESULT,
        OK,
        CLASS_NOT_FOUND_EXCEPTION,
        ILLEGAL_ACCESS_EXCEPTION,
        INSTANTIATION_EXCEPTION,
        MALFORMED_URL_EXCEPTION,
        IO_EXCEPTION,
        INVALID_ACTION,
        JSON_EXCEPTION,
        ERROR
    }

    private final int status;
    /**
     * The message as a JavaScript literal (a quoted string, an object, an array, a number...).
     */
    private final String encodedMessage;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this(status, status.name());
    }

    public PluginResult(Status status, String message) {
        this.status = status.ordinal();
        this.encodedMessage = JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status.ordinal();
        this.encodedMessage = null == message ? "null" : message.toString();
    }

    public PluginResult(Status status, JSONArray message) {
        this.status = status.ordinal();
        this.encodedMessage = null == message ? "null" : message.toString();
    }

    public PluginResult(Status status, int i) {
        this.status = status.ordinal();
        this.encodedMessage = String.valueOf(i);
    }

    public PluginResult(Status status, boolean b) {
        this.status = status.ordinal();
        this.encodedMessage = String.valueOf(b);
    }

    public void setKeepCallback(boolean b) {
        this.keepCallback = b;
    }

    public boolean getKeepCallback() {
        return this.keepCallback;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The message as JavaScript source.
     */
    public String getMessage() {
        return encodedMessage;
    }
}
