package com.selnotro.atwork.api.sdk.cordova.requestJson;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for a one-time ticket valid in a domain.
 */
public class TicketRequest {

    @SerializedName("domain_id")
    public String domainId;
}
