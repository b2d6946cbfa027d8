/*
 * Plays one local media file on this surface view and reports through PlaybackCompleteListener
 * when playback ends or cannot start. startPlay stores the file name and listener, then play
 * builds a fresh MediaPlayer bound to the current surface holder, prepares it synchronously and
 * sizes the view, and the prepared callback seeks and starts. pause and surface destruction record
 * the current position in savedPosition and release the player, and onResume rebuilds it from that
 * position. The surface callback keeps surfaceHolder and surfaceValid in step with the real
 * surface, which play depends on for its display.
 */
package com.selnotro.atwork.modules.advertisement.component;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.selnotro.atwork.component.WorkplusSurfaceView;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 播放器
public class AdvertiseMoviePlayerView extends WorkplusSurfaceView {

    private ExecutorService executor;
    private String mFileName;
    private PlaybackCompleteListener playbackCompleteListener;
    private SurfaceHolder surfaceHolder;
    private SurfaceReadyListener surfaceReadyListener;
    private MediaPlayer mediaPlayer;
    private boolean surfaceValid = false;
    /**
     * -1 means no position was saved; any other value is a millisecond offset that onPrepared
     * seeks to and that onResume and restart treat as the signal to rebuild. Nothing in this class
     * sets it back to -1.
     */
    private int savedPosition = -1;
    private Context mContext;

    public AdvertiseMoviePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initSurface();
        executor = Executors.newSingleThreadExecutor();
    }

    private void initSurface() {
        surfaceHolder = getHolder();
        // The callback is what fills surfaceHolder and surfaceValid, and what fires
        // surfaceReadyListener once a surface exists.
        surfaceHolder.addCallback(surfaceCallback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setOnSurfaceReadyListener(SurfaceReadyListener onSurfaceReadyListener) {
        surfaceReadyListener = onSurfaceReadyListener;
    }

    /**
     * The listener is kept for the whole session, so it is also called when a later onResume fails
     * to start.
     */
    public void startPlay(String fileName, PlaybackCompleteListener onPlaybackCompleteListener) {
        mFileName = fileName;
        playbackCompleteListener = onPlaybackCompleteListener;
        play();
    }

    /**
     * Always creates a new MediaPlayer, so any earlier one must already have been released through
     * release, pause or the surface callback.
     */
    private void play() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setOnCompletionListener(CompletionListener.create(this));
            mediaPlayer.setDataSource(mFileName);
            mediaPlayer.prepare();
            adjustVideoSize();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure, such as an unreadable file, drops the half-built player so later
            // pause and release calls see null and do nothing.
            if (null != mediaPlayer) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // A failed start is reported as a completed playback, so the caller moves on instead
            // of waiting for an end that never comes.
            if (null != playbackCompleteListener) {
                playbackCompleteListener.onPlaybackComplete();
            }
            return;
        }

        mediaPlayer.setOnPreparedListener(PreparedListener.create(this));
    }

    /**
     * Reached through CompletionListener. The player is released before the listener runs, so the
     * listener may start a new file without two players existing.
     */
    void onPlaybackComplete(MediaPlayer mp) {
        stop();

        if (null != playbackCompleteListener) {
            playbackCompleteListener.onPlaybackComplete();
        }
    }

    void onPrepared(MediaPlayer mp) {
        // Scale-to-fit-with-cropping fills the surface while keeping the video's aspect ratio,
        // cutting off whatever overflows.
        mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        // 恢复记忆的播放点
        if (savedPosition != -1) {
            mediaPlayer.seekTo(savedPosition);
        }
        mediaPlayer.start();
    }

    private void stop() {
        release();
    }

    /**
     * Starts nothing; it only registers the surface callback again when a position is saved and
     * the surface is gone, leaving playback to onResume.
     */
    public void restart() {
        if (savedPosition != -1) {
            if (!surfaceValid) {
                //调用initSurface，重画
                initSurface();
            }
        }
    }

    public void onResume() {
        if (savedPosition != -1) {
            play();
        }
    }

    /**
     * Only a playing player is saved and released; a paused or already released player leaves
     * savedPosition unchanged.
     */
    public void pause() {
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            savedPosition = mediaPlayer.getCurrentPosition();
            release();
        }
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    public void release() {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Until surfaceCreated runs again, play has no holder to attach or size against.
            surfaceHolder = null;
            surfaceValid = false;
            // surface销毁时，记忆播放点
            if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                // The player is stopped and released; onResume builds a new one.
                savedPosition = mediaPlayer.getCurrentPosition();
                release();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Runs on every creation, including after a destroy, so the ready listener can fire
            // more than once.
            surfaceHolder = holder;
            surfaceValid = true;
            if (surfaceReadyListener != null) {
                surfaceReadyListener.onSurfaceReady();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceHolder = holder;
            surfaceValid = true;
        }
    };

    /**
     * Chooses a fixed surface size from the screen and video dimensions, then passes it to the
     * holder and to setMeasure before asking for a new layout.
     */
    public void adjustVideoSize() {
        int VIDEO_SIZE_FULL_SCREEN = 1000;
        int screenHeight = ScreenUtils.getScreenHeight(mContext);
        int screenWidth = ScreenUtils.getScreenWidth(mContext);

        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        int height;
        int width;
        // Example on a 1080x1920 screen: a 720-wide video takes this branch, giving 1080x1920, and
        // the check below keeps the full screen.
        if (videoWidth < (screenWidth + 1)) {
            height = screenHeight;
            width = screenWidth;
        } else {
            // Example on a 1080x1920 screen with a 1920x1080 video: width = 1920*1080/(1080*2) =
            // 960 and height = 1920*1080/(1920*2) = 540.
            width = screenHeight * screenWidth / (videoHeight * 2);
            height = screenHeight * screenWidth / (videoWidth * 2);
        }
        // In that 1920x1080 example, 960 is below 1080 but 1081 >= 1000, so the surface becomes
        // 960x540. On a 720x1280 screen neither test holds and the screen size is kept.
        if (width >= screenWidth || (screenWidth + 1) >= VIDEO_SIZE_FULL_SCREEN) {
            screenHeight = height;
            screenWidth = width;
        }

        surfaceHolder.setFixedSize(screenWidth, screenHeight);
        setMeasure(screenWidth, screenHeight);
        requestLayout();
    }

    public interface PlaybackCompleteListener {
        void onPlaybackComplete();
    }

    public interface SurfaceReadyListener {
        void onSurfaceReady();
    }
}
