/*
 * Top-level server configuration that Gson fills from the domain_settings and app_version JSON
 * keys.
 */
package com.selnotro.atwork.infrastructure.model;

import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.google.gson.annotations.SerializedName;

public class ServerConfig {

    @SerializedName("domain_settings")
    public DomainSettings domainSettings;

    @SerializedName("app_version")
    public AppVersion appVersions;


}
