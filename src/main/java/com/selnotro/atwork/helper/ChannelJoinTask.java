/*
 * Runnable that keeps a CallJoiner, a channel id and a Context from creation. When run, it passes
 * the id and context to the joiner's join method, between MobileDispatcher's thread start and end
 * calls. The constructor is private, so instances come only from create.
 */
package com.selnotro.atwork.helper;

import android.content.Context;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class ChannelJoinTask implements Runnable {

    private final VoipCallHelper.CallJoiner joiner;

    private final String channelId;

    private final Context appContext;

    private ChannelJoinTask(VoipCallHelper.CallJoiner joiner, String channelId, Context appContext) {
        this.joiner = joiner;
        this.channelId = channelId;
        this.appContext = appContext;
    }

    public static Runnable create(VoipCallHelper.CallJoiner joiner, String channelId, Context appContext) {
        return new ChannelJoinTask(joiner, channelId, appContext);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        joiner.join(channelId, appContext);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }

}
