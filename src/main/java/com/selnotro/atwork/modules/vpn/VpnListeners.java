package com.selnotro.atwork.modules.vpn;

/**
 * The VPN callbacks under the names the chat screens use; they are the callback package's
 * StatusCallback and CompletionCallback, so VpnManager takes them as they are.
 */
public final class VpnListeners {

    private VpnListeners() {
    }

    public interface StatusCallback extends com.selnotro.atwork.modules.vpn.callback.StatusCallback {
    }

    public interface CompletionCallback extends com.selnotro.atwork.modules.vpn.callback.CompletionCallback {
    }
}
