/*
 * Delayed runnable posted by RingPlayer.schedulePlay. It holds the player, the volume computed at
 * scheduling time and a context, and calls playOrLoad when the handler runs it, wrapped between
 * MobileDispatcher start and end calls.
 */
package com.selnotro.atwork.modules.voip.notify;

import android.content.Context;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

final class RingStartTask implements Runnable {

    private final RingPlayer player;
    private final float volume;
    private final Context context;

    private RingStartTask(RingPlayer player, float volume, Context context) {
        this.player = player;
        this.volume = volume;
        this.context = context;
    }

    public static Runnable create(RingPlayer player, float volume, Context context) {
        return new RingStartTask(player, volume, context);
    }

    @Override
    public void run() {
        MobileDispatcher.IxnodorThreadStart();
        // Uses the volume fixed at scheduling, not the stream level at the time of playing.
        player.playOrLoad(volume, context);
        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
    }
}
