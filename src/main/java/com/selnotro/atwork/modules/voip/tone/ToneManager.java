/*
 * Singleton that loads three tones into one SoundPool, keyed 1, 2 and 3, and plays them at the
 * music stream volume. init loads the tones once, until release clears the loaded flag. play stops
 * the tracked stream first. Type 1 then plays after a 500 ms delay and is tracked for stopPlaying;
 * other types play at once and are not tracked. playToken, bumped by each stopPlaying, lets a
 * pending delayed play detect that it was superseded.
 */
package com.selnotro.atwork.modules.voip.tone;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;

public class ToneManager {

    private static ToneManager instance;

    private Context mContext;

    private SoundPool soundPool;

    private SparseArray<Integer> soundIds;

    private int streamId;

    private boolean loaded;

    /**
     * Generation counter: a delayed play runs only if no stopPlaying has happened since it was
     * scheduled.
     */
    private int playToken;

    public static ToneManager getInstance() {
        if (instance == null) {
            instance = new ToneManager();
        }
        return instance;
    }

    private ToneManager() {
    }

    public void init(Context context) {
        // loaded turns true only in the load callback, so a repeated init before any load finishes
        // releases and rebuilds the pool.
        if (loaded) {
            return;
        }

        this.mContext = context;

        Log.e("init", "LOAD START-> " + System.currentTimeMillis());
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        soundIds = new SparseArray<>();
        soundIds.put(1, soundPool.load(this.mContext, R.raw.tangsdkui_ring, 1));
        soundIds.put(2, soundPool.load(this.mContext, R.raw.tangsdkui_busytone, 1));
        soundIds.put(3, soundPool.load(this.mContext, R.raw.tangsdkui_ringin,1));

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Log.e("onLoadComplete", "LOAD COMPLETE-> " + System.currentTimeMillis());
                // The first completed sample of the three sets the flag, and init returns early
                // from then on until release.
                loaded = true;
            }
        });
    }

    /**
     * 类型 1 延迟 500ms 播放，并记录其 streamId 以便 stopPlaying 停止
     */
    public void play(final int soundType, final int loop) {
        // Calls before init or after release do nothing.
        if (soundPool == null || soundIds == null) {
            return;
        }

        stopPlaying();

        AudioManager audioService = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        final float volume = (float) audioService.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioService.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (soundType == 1) {
            // Captured after the stopPlaying above has already bumped the token: e.g. 4 becomes 5
            // and 5 is kept; any later stopPlaying makes it 6, so the run sees a mismatch and
            // skips playing.
            final int token = playToken;
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    MobileDispatcher.IxnodorThreadStart();
                    if (soundPool == null || soundIds == null || token != playToken) {
                        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                        return;
                    }

                    int streamId = soundPool.play(soundIds.get(soundType), volume, volume, 1, loop, 1f);

                    if (soundType == 1) {
                        ToneManager.this.streamId = streamId;
                    }
                    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                }
            }, 500);
        } else {
            // This stream id is not stored, so stopPlaying cannot stop types 2 and 3.
            soundPool.play(soundIds.get(soundType), volume, volume, 1, loop, 1f);
        }
    }

    public void stopPlaying() {
        // Incremented even when nothing is playing, so any delayed type 1 play still pending is
        // cancelled.
        playToken++;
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

        if (soundIds != null) {
            soundIds.clear();
            soundIds = null;
        }

        streamId = 0;

        // Clearing the flag lets the next init rebuild the pool and reload the tones.
        loaded = false;
    }
}
