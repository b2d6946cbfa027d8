package com.selnotro.atwork.infrastructure.model.organizationSetting;

/**
 * VPN products an organization may configure; VpnSettings.mType holds the name.
 */
public enum VpnType {

    SANGFOR,

    OPENVPN,

    IPSEC
}
