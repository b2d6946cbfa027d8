package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.selnotro.atwork.component.WorkplusSurfaceView;

/**
 * Plays a video file (a micro video) on its surface. The file starts once the surface exists; at
 * its end the player is released and the listener told.
 */
public class MoviePlayerView extends WorkplusSurfaceView implements SurfaceHolder.Callback {

    public interface PlaybackListener {
        void onPlaybackEnd();
    }

    private MediaPlayer mediaPlayer;

    private String filePath;

    private PlaybackListener playbackListener;

    private boolean surfaceReady;

    public MoviePlayerView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public MoviePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Plays the file; a file already playing is stopped first.
     */
    public void play(String path, PlaybackListener listener) {
        release();
        filePath = path;
        playbackListener = listener;
        if (surfaceReady) {
            start();
        }
    }

    private void start() {
        if (null == filePath) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDisplay(getHolder());
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted());
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            onPlaybackCompleted();
        }
    }

    private void onPlaybackCompleted() {
        release();
        PlaybackListener listener = playbackListener;
        if (null != listener) {
            listener.onPlaybackEnd();
        }
    }

    /**
     * Stops playing and frees the player; nothing plays again until the next play call.
     */
    public void release() {
        filePath = null;
        if (null != mediaPlayer) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (null == mediaPlayer) {
            start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        release();
    }
}
