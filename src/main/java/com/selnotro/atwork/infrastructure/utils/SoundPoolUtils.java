/*
 * Creates a SoundPool that allows one stream at a time on the music stream. It uses
 * SoundPool.Builder with a legacy stream type on API 21 and above, and the older constructor below
 * that.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPoolUtils {


    /**
     * 获取 SoundPool
     *
     * */
    @SuppressWarnings("deprecation")
    public static SoundPool createSoundPool() {
        SoundPool soundPool;

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            AudioAttributes attrs = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
            // With one stream allowed, starting a sound while another is playing makes SoundPool
            // stop one of them.
            soundPool = builder.setMaxStreams(1).setAudioAttributes(attrs).build();
        } else {
            // The last argument is the sample-rate quality, and 0 is the usual value.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        return soundPool;
    }
}
