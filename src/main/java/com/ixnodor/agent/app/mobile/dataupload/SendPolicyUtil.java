package com.ixnodor.agent.app.mobile.dataupload;

import com.ixnodor.agent.app.conf.MServerConfig;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

public class SendPolicyUtil {

    /**
     * The server's send policy (1 store, 2 send at once, 3 no live data); 1 until the agent has a
     * server config.
     */
    public static int getSendPolicyType() {
        MServerConfig config = MobileDispatcher.mServerConfig;
        return config == null ? 1 : config.sendPolicy.get();
    }
}
