/*
 * Single-method callback that reports the VPN connection state as one boolean.
 */
package com.selnotro.atwork.modules.vpn.callback;

public interface StatusCallback {

    /**
     *
     * @param connected VPN连接状态
     */
    void onResult(boolean connected);

}
