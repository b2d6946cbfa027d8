/*
 * Stand-in for the Sangfor SSL VPN SDK (com.sangfor.ssl), which no registry serves. It talks to
 * the VPN gateway at the address the org's VPN settings give (the stand-in server's VPN gateway,
 * stubserver.VpnGateway). Only the members the app calls.
 */
package com.sangfor.ssl;

/**
 * Receives the SDK's results: vpnCallback(result, authType) with result -2 init failed, -1 auth
 * failed, 1 init done, 2 auth step done (authType = next step, 17 = logged in), 3 logged out;
 * reloginCallback(type 0 start / 1 end, result -1 = success).
 */
public interface IVpnDelegate {

    void vpnCallback(int vpnResult, int authType);

    void vpnRndCodeCallback(byte[] data);

    void reloginCallback(int type, int result);
}
