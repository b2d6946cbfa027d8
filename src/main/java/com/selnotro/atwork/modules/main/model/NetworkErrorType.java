package com.selnotro.atwork.modules.main.model;

/**
 * What the main screen's error banner tells of: no network, or no IM connection while the
 * network is there.
 */
public enum NetworkErrorType {
    NETWORK_ERROR,
    IM_ERROR
}
