/*
 * Gson target for the current user's context: identifiers, name, type, ticket, address and a
 * location. A latitude or longitude missing from the JSON stays 0.0, the default for a double
 * field.
 */
package com.selnotro.atwork.modules.app.model;

import com.google.gson.annotations.SerializedName;

public class UserContextInfo {
    @SerializedName("address")
    public String address;
    @SerializedName("domainId")
    public String mDomainId;
    @SerializedName("name")
    public String mName;
    @SerializedName("orgId")
    public String mOrgId;
    @SerializedName("ticket")
    public String mTicket;
    @SerializedName("type")
    public String mType;
    @SerializedName("userId")
    public String mUserId;
    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double longitude;
}
