/*
 * Keeps the application-wide network state current and reconnects the IM socket when it changes.
 * The first event only records the state, since both sides are then equal. A later, different
 * state replaces it and triggers reconnect, while a repeated state does nothing.
 */
package com.selnotro.atwork.listener;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.broadcast.NetworkBroadcastReceiver;
import com.selnotro.atwork.services.ImSocketService;

public class NetworkChangeHandler implements NetworkBroadcastReceiver.NetworkListener {
    @Override
    public void onNetworkChanged(NetworkBroadcastReceiver.NetworkState networkState) {
        if (null == AtworkApplication.networkState) {
            AtworkApplication.networkState = networkState;
        }
        if (!AtworkApplication.networkState.equals(networkState)) {
            AtworkApplication.networkState = networkState;
            ImSocketService.reconnect(AtworkApplication.appContext);
        }

    }
}
