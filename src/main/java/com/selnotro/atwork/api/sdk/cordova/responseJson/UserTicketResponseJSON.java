/*
 * Gson maps the reply's result object onto the nested Result, and getTicket reads the ticket from
 * it.
 */
package com.selnotro.atwork.api.sdk.cordova.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

/**
 * A one-time ticket under result.ticket.
 */
public class UserTicketResponseJSON extends BasicResponseJSON {

    @SerializedName("result")
    public Result result;

    public static class Result {
        @SerializedName("ticket")
        public String ticket;
    }

    /**
     * Returns null rather than throwing when the reply has no result object.
     */
    public String getTicket() {
        return result == null ? null : result.ticket;
    }
}
