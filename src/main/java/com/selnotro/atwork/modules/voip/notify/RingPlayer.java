/*
 * Plays a looping ring tone from one shared SoundPool after a 500 ms delay. schedulePlay computes
 * the volume and posts a RingStartTask, which calls playOrLoad. If the pool exists, the sound
 * plays at once; if not, it is created and loaded, and RingLoadListener starts play through
 * onSoundLoaded. stop ends the current stream, while release frees the pool and any pending task,
 * so the next play reloads the sound.
 */
package com.selnotro.atwork.modules.voip.notify;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.SoundPoolUtils;

import java.lang.ref.WeakReference;

public class RingPlayer {

    private static RingPlayer instance;
    private SoundPool soundPool;
    private int streamId;
    private int ringSoundId;
    private Handler handler;
    /**
     * Weakly held so that cancelPending can remove the posted task from the handler.
     */
    private WeakReference<Runnable> pendingTask;

    private RingPlayer() {
    }

    public static RingPlayer getInstance() {
        if (instance == null) {
            instance = new RingPlayer();
        }
        return instance;
    }

    /**
     * No load listener is set here, so a pool made by init plays only through the immediate branch
     * of playOrLoad.
     */
    public void init(Context context) {
        soundPool = SoundPoolUtils.createSoundPool();
        ringSoundId = soundPool.load(context, R.raw.ring, 1);
    }

    public void schedulePlay(Context context) {
        AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Music stream level as a 0..1 fraction, e.g. level 6 of max 15 gives 0.4, applied to both
        // channels.
        final float volume = (float)audioService.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)audioService.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // cancelPending always nulls the handler, so a new Handler on the calling thread's looper
        // is made on every schedule.
        cancelPending();
        if (handler == null) {
            handler = new Handler();
        }
        Runnable runnable = RingStartTask.create(this, volume, context);
        pendingTask = new WeakReference<>(runnable);
        handler.postDelayed(runnable, 500);
    }

    void playOrLoad(float volume, Context context) {
        if (soundPool == null) {
            soundPool = SoundPoolUtils.createSoundPool();
            soundPool.setOnLoadCompleteListener(RingLoadListener.create(this, volume));
            ringSoundId = soundPool.load(context, R.raw.ring, 1);
        } else {
            // Loop -1 repeats until stop; the returned stream id is kept for stop.
            streamId = soundPool.play(ringSoundId, volume, volume, 1, -1, 1f);
        }
    }

    void onSoundLoaded(float volume, SoundPool soundPool, int sampleId, int status) {
        // Plays ringSoundId from the field pool; the callback's sampleId and status are not used.
        streamId = this.soundPool.play(ringSoundId, volume, volume, 1, -1, 1f);
    }

    public void stop() {
        // A stream id of 0 means nothing is playing, so stop is a no-op until a play has returned
        // an id.
        if (streamId > 0) {
            soundPool.stop(streamId);
            streamId = 0;
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        cancelPending();

        ringSoundId = 0;
        streamId = 0;
    }

    public void cancelPending() {
        if (handler != null && pendingTask != null) {
            Runnable task = pendingTask.get();
            if (task != null) {
                handler.removeCallbacks(task);
            }
            pendingTask.clear();
        }
        handler = null;
        pendingTask = null;
    }
}
