/*
 * Records voice messages to AMR files and starts playback of voice clips. Playback is static: each
 * play call stores a fresh UUID in playToken and queues a task on AsyncTask.SERIAL_EXECUTOR, and
 * running tasks poll that token to see that they were replaced. Recording is per instance but uses
 * one static MediaRecorder. The constructor prepares the recorder; startRecording starts it
 * together with a 60-second timeout thread and a one-second silence sampler. stopRecording or
 * discardRecording ends the recording and reports through RecordCallback.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MediaIdentifiable;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.file.Base64Bytes;
import com.selnotro.atwork.modules.bing.listener.VoicePlaybackListener;
import com.selnotro.atwork.modules.chat.detail.BaseFragment;
import com.selnotro.atwork.modules.chat.listener.ChatInputListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 录音及播放
 */
public class VoiceRecordPlayer {

    /**
     * Shared by all instances. Each constructor replaces it, and stop, discard and a failed start
     * set it to null; the null checks elsewhere depend on that.
     */
    private static MediaRecorder recorder = null;
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    /**
     * Changed by each startRecording, so a timeout thread from an earlier recording sees a
     * mismatch and exits.
     */
    private static String recordToken;
    /**
     * Marks the newest playback request. Tasks compare it with the token they were started with,
     * so giving it any new value stops the running task's polling loop.
     */
    static String playToken;
    /**
     * Only PlaybackTask reads this flag: it restarts the current clip and then clears the flag.
     */
    static boolean stopRequested = false;
    public static MediaIdentifiable currentMessage;

    private Handler mHandler = new Handler();

    private String tempPath;
    private String finalPath;
    private String msgId;
    private List<Double> amplitudes = new ArrayList<>();
    private List<Long> fileSizes = new ArrayList<>();
    private RecordCallback recordCallback;
    private ScheduledFuture samplingTask;

    long startTime;
    long stopTime;

    /**
     * Both the temporary and final file paths come from a random message id, and onRecordFinished
     * reports that same id later.
     */
    public VoiceRecordPlayer() {
        msgId = UUID.randomUUID().toString();
        amplitudes.clear();
        fileSizes.clear();
        prepareRecorder(VoiceMessage.getTempPath(AtworkApplication.appContext, msgId), VoiceMessage.getAmrPath(AtworkApplication.appContext, msgId));
    }


    /**
     * Ends any running playback task within about 300 ms by invalidating its token; the replaced
     * task then takes its own stop path.
     */
    public static void stopPlaying() {
        playToken = UUID.randomUUID().toString();
    }

    public static void requestStopPlaying() {
        stopRequested = true;
    }

    @SuppressLint("StaticFieldLeak")
    public static void playLocalVoice(Context context, String localPath, ChatInputListener listener) {
        playToken = UUID.randomUUID().toString();
        // The token is set before queuing, so a task already running sees the mismatch and leaves
        // its loop. That frees the serial queue for this task.
        new LocalVoiceTask(localPath, context, listener).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, playToken);
    }

    /**
     * Bing 语音播放
     */
    @SuppressLint("StaticFieldLeak")
    public static void playBingMessage(Context context, MediaIdentifiable mediaMessage, VoicePlaybackListener listener) {
        playToken = UUID.randomUUID().toString();
        new BingVoiceTask(context, mediaMessage, listener).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, playToken);
    }

    @SuppressLint("StaticFieldLeak")
    public static void playVoiceMessage(Context context, VoiceMessage voiceMessage, boolean isPlayNext, ChatInputListener listener) {
        playToken = UUID.randomUUID().toString();
        new PlaybackTask(context, voiceMessage, isPlayNext, listener).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, playToken);
    }

    static void notifyPlayEnd() {
        BaseFragment.onVoicePlayEnded();
    }

    static void setCurrentMessage(MediaIdentifiable mediaMessage) {
        currentMessage = mediaMessage;
        BaseFragment.onVoicePlayStarted();
    }

    /*
     * 播放结束提示音
     */
    static void playEndSound(Context context, MediaPlayer player, PlaybackEndListener listener) {
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.playend);
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.prepare();

            // 开始播放
            player.start();
            player.setOnCompletionListener(PlaybackEndAdapter.wrap(listener));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    static MediaPlayer createPlayer(String localPath) {
        MediaPlayer player = new MediaPlayer();
        if (OrgManager.getInstance().isSpeakerMode(AtworkApplication.appContext)) {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }

        try {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.setDataSource(Uri.fromFile(new File(localPath)).getPath());
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e("error!", e.getMessage(), e);
        }
        return player;
    }

    private void deleteTempFile() {
        File file = new File(tempPath);
        if (file != null && file.exists()) {
            LogUtil.e("Audio", "temp file delete");
            file.delete();
        }
    }

    /**
     * Divides the recorder's peak amplitude by 2700; for example, 5400 gives 2.0. Returns -1 when
     * there is no recorder or the read throws.
     */
    public static synchronized double getAmplitude() {
        double amplitude = -1;
        if (recorder != null) {
            try {
                amplitude = recorder.getMaxAmplitude() / 2700.0;
            } catch (Exception e) {
            }
        }
        return amplitude;
    }

    // Initiate the appropriate methods internally for recording in AMR format
    private void prepareRecorder(String tempPath, String finalPath) {
        this.tempPath = tempPath;
        this.finalPath = finalPath;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setOutputFile(tempPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // Narrow-band AMR at 8000 Hz from the microphone, written to the temp path; stopRecording
        // later encodes that file into the final path.
        recorder.setAudioSamplingRate(8000);
    }

    /**
     * startTime is taken before prepare, so the measured duration includes preparation. A failed
     * prepare or start releases the recorder and sets it to null, but the timeout thread and
     * sampler still start. The thread then returns when it finds no recorder.
     */
    public void startRecording() {
        if (null == recorder) {
            return;
        }
        startTime = System.currentTimeMillis();
        try {
            LogUtil.e("Audio", "prepare");
            recorder.prepare();
            LogUtil.e("Audio", "start");
            recorder.start();
        } catch (RuntimeException | IOException illegal) {
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        }

        recordToken = UUID.randomUUID().toString();
        new RecordTimeoutThread(recordCallback, recordToken).start();

        try {
            scheduleSampling();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the temp file, cancels sampling and drops the recorder without any callback; a stop
     * that throws still releases the recorder.
     */
    public void discardRecording() {
        deleteTempFile();
        cancelSampling();
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.release();
                recorder = null;
            } catch (Exception e) {
                if (recorder != null) {
                    recorder.release();
                    recorder = null;
                }
            }
        }
    }

    /**
     * Does nothing when there is no recorder. Encoding the temp file into the final path sits in
     * finally, so it runs even when stop throws. Duration is in whole seconds, truncated: 950 ms
     * gives 0 and onRecordTooShort, and 1999 ms gives 1. Anything above 60 is capped at 60. A
     * recording judged silent gets no callback at all.
     */
    public void stopRecording() {
        if (null == recorder) {
            return;
        }
        cancelSampling();
        recorder.setOnErrorListener(null);
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (Exception e) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        } finally {
            Base64Bytes.encodeFile(tempPath, finalPath);
        }
        stopTime = System.currentTimeMillis();
        int duration = (int) ((stopTime - startTime) / 1000);
        if (duration < 1) {
            deleteTempFile();
            recordCallback.onRecordTooShort();
        } else {
            if (60 < duration) {
                duration = 60;
            }
            if (!isSilent(finalPath)) {
                recordCallback.onRecordFinished(msgId, duration);
            }
        }
    }

    private void scheduleSampling() {
        // do nothing once the scheduler has been shut down
        if (scheduler.isShutdown()) {
            return;
        }
        // Runs every 100 ms after a 100 ms delay. On the tenth run elapsedTime reaches 1000, the
        // temp file is tested for silence and the task cancels itself, so only the first second of
        // each recording is sampled.
        samplingTask = scheduler.scheduleAtFixedRate(new Runnable() {
            int elapsedTime = 0;

            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                elapsedTime = elapsedTime + 100;
                double amplitude = getAmplitude();
                File file = new File(tempPath);
                LogUtil.e("record", "record  file size -> " + file.length());
                amplitudes.add(amplitude);
                fileSizes.add(file.length());
                if (1000 <= elapsedTime) {
                    if (isSilent(tempPath)) {
                        recordCallback.onSilenceDetected();
                    }
                    cancelSampling();
                }
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        }, 100, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * Silent when the file is missing or empty, when every amplitude sample is exactly 0 (an empty
     * list included), or when the size never changes between consecutive non-zero samples. A zero
     * size restarts the comparison: sizes 0, 6, 6 and sizes 6, 0, 12 both give silent, while 6, 12
     * gives not silent.
     */
    private boolean isSilent(String soundFilePath) {
        File soundFile = new File(soundFilePath);
        if (!soundFile.exists() || 0 == soundFile.length()) {
            return true;
        }
        boolean silent = true;
        for (double amplitude : amplitudes) {
            if (0 == amplitude) {
                silent = true;
            } else {
                silent = false;
                break;
            }
        }
        if (silent) {
            return silent;
        }
        long lastFileSize = 0;
        for (long fileSize : fileSizes) {
            if (0 == fileSize || 0 == lastFileSize) {
                lastFileSize = fileSize;
            } else {
                if (lastFileSize == fileSize) {
                    continue;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Cancelling a task that is already cancelled or finished has no effect, so stop, discard and
     * the sampler itself can all call this.
     */
    public void cancelSampling() {
        if (samplingTask != null) {
            samplingTask.cancel(true);
        }
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    /**
     * An inner class, so it can call the owning instance's stopRecording. After 55 seconds it
     * warns through timeout(), and 5 seconds later, at 60 seconds, it stops the recording. It does
     * neither if the recorder is gone or a newer startRecording has changed recordToken.
     */
    public class RecordTimeoutThread extends Thread {

        private RecordCallback callback;
        private String thisToken;

        public RecordTimeoutThread(RecordCallback callback, String token) {
            this.callback = callback;
            this.thisToken = token;
        }

        @Override
        public void run() {
            MobileDispatcher.IxnodorThreadStart();
            try {
                sleep(55 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (recorder == null) {
                MobileDispatcher.IxnodorThreadEnd("java.lang.Thread", "run");
                return;
            }
            if (!thisToken.equals(recordToken)) {
                MobileDispatcher.IxnodorThreadEnd("java.lang.Thread", "run");
                return;
            }
            if (null != callback){
                callback.timeout();
            }
            try {
                sleep(5 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (recorder == null || !thisToken.equals(recordToken)) {
                MobileDispatcher.IxnodorThreadEnd("java.lang.Thread", "run");
                return;
            }
            stopRecording();
            MobileDispatcher.IxnodorThreadEnd("java.lang.Thread", "run");
        }

        @Override
        public synchronized void start() {
            MobileDispatcher.IxnodorThreadStart(this);
            super.start();
        }
    }

    /**
     * Callbacks can arrive on background threads. onSilenceDetected comes from the sampler pool,
     * and timeout comes from the timeout thread, as do the stop results when that thread calls
     * stopRecording.
     */
    public interface RecordCallback {
        void onSilenceDetected();

        void onRecordTooShort();

        void onRecordFinished(String msgId, int duration);

        void timeout();
    }

    /**
     * Receives the player that just finished the end sound; each implementation shown resets and
     * releases it before notifying its own listener.
     */
    interface PlaybackEndListener {

        void onPlaybackEnd(MediaPlayer player);
    }
}
