package com.selnotro.atwork.infrastructure.model.organizationSetting;

import com.google.gson.annotations.SerializedName;

/**
 * Mail servers an organization sets for the mail addresses of one domain.
 */
public class EmailSettings {

    public static class ServerSettings {
        @SerializedName("host")
        public String host;

        @SerializedName("port")
        public int port;

        @SerializedName("secure")
        public boolean secure;
    }

    @SerializedName("domain")
    public String domain;

    @SerializedName("incoming")
    public ServerSettings incomingSettings;

    /**
     * Used when the organization sets no incoming server of its own.
     */
    @SerializedName("fallback_incoming")
    public ServerSettings fallbackIncomingSettings;

    @SerializedName("outgoing")
    public ServerSettings outgoingSettings;
}
