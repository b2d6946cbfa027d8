/*
 * SoundPool load callback that hands the load result, plus the volume captured when it was
 * created, back to RingPlayer.onSoundLoaded, so the first ring after a lazy load plays at that
 * volume.
 */
package com.selnotro.atwork.modules.voip.notify;

import android.media.SoundPool;

final class RingLoadListener implements SoundPool.OnLoadCompleteListener {

    private final RingPlayer player;
    private final float volume;

    private RingLoadListener(RingPlayer player, float volume) {
        this.player = player;
        this.volume = volume;
    }

    public static SoundPool.OnLoadCompleteListener create(RingPlayer player, float volume) {
        return new RingLoadListener(player, volume);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        player.onSoundLoaded(volume, soundPool, sampleId, status);
    }
}
