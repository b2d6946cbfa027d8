/*
 * Code and message pair for JSON replies. It has no no-arg constructor, so Gson deserialization
 * does not go through this constructor.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

public class StatusResponseJson {

    public StatusResponseJson(int code, String message) {
        this.code = code;
        this.mMessage = message;
    }

    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String mMessage;


}
