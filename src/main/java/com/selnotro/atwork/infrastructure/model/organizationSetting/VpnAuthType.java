package com.selnotro.atwork.infrastructure.model.organizationSetting;

/**
 * Where the VPN credentials come from (VpnSettings.mAuth.mType, upper-cased): the login account,
 * one account shared by the organization, or an account the user enters.
 */
public enum VpnAuthType {

    USER,

    GLOBAL,

    OTHER
}
