/*
 * Compound view that shows voice recording and playback as an icon, a seconds label, a circular
 * progress ring and a delete icon. A single-thread scheduled executor ticks once a second, and
 * each tick posts a runnable to the view's handler so the label and ring change on the UI thread.
 * Recording ticks go through updateRecordProgress and playback ticks through updatePlayProgress.
 * elapsedMillis counts the ticks, and recordedMillis keeps the last recording length so play and
 * stop can use it. Callers drive the state: startRecording, then onStopRecording or stop, then
 * play, with reset returning to the idle look.
 */
package com.selnotro.atwork.modules.bing.component;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.bing.component.circleProgressBar.DonutProgress;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BingNewVoiceRecordView extends RelativeLayout {
    private ImageView mainIcon;
    private TextView timeText;
    private ImageView deleteIcon;
    private DonutProgress progress;
    /**
     * Replaced by activeScheduler once onDetachedFromWindow has shut it down, so a view that is
     * attached again can still start timers.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * The single periodic task; cancelTimer cancels and clears it, and both startRecording and
     * play call cancelTimer before scheduling, so at most one task is scheduled.
     */
    private ScheduledFuture scheduledTask;

    private int elapsedMillis;

    private RecordState status = RecordState.STILL;

    /**
     * Length of the last recording in milliseconds; it is copied from elapsedMillis on each
     * recording tick and is not reset by play, so playback progress and stop use it.
     */
    private int recordedMillis;

    public BingNewVoiceRecordView(Context context) {
        super(context);
        initViews();
        setState(RecordState.STILL);
    }

    public BingNewVoiceRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        setState(RecordState.STILL);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.component_bing_new_voice_record, this);

        mainIcon = (ImageView) root.findViewById(R.id.iv_record_status);
        timeText = (TextView) root.findViewById(R.id.tv_voice_time);
        progress = (DonutProgress) root.findViewById(R.id.v_circle_progress);
        deleteIcon = (ImageView) root.findViewById(R.id.iv_delete);
    }

    public void setMainClickListener(OnClickListener listener) {
        mainIcon.setOnClickListener(listener);
    }

    public void setDeleteClickListener(OnClickListener listener) {
        this.deleteIcon.setOnClickListener(listener);
    }

    public void reset() {
        elapsedMillis = 0;
        recordedMillis = 0;
        progress.setProgress(0);
        setState(RecordState.STILL);
        cancelTimer();
    }

    public void startRecording() {
        elapsedMillis = 0;
        recordedMillis = 0;
        setState(RecordState.RECORDING);
        cancelTimer();
        timeText.setText(formatTime(0));
        progress.setProgress(0);

        Runnable runnable = BingVoiceRecordTickRunnable.create(this);

        // The first tick comes after one second, so the label starts at 0" and reads 1" after the
        // first full second.
        scheduledTask = activeScheduler().scheduleAtFixedRate(runnable, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    private ScheduledExecutorService activeScheduler() {
        if (scheduler.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(1);
        }
        return scheduler;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();
        scheduler.shutdownNow();
    }

    void onRecordTick() {
        // The tick runs on the executor thread, so the view update is posted to the view's handler
        // to run on the UI thread.
        getHandler().post(BingVoiceRecordProgressRunnable.create(this));
        LogUtil.e("recording ~~~  " + elapsedMillis);
    }


    void updateRecordProgress() {
        // Each tick adds one second; the ring is then set to elapsedMillis as a percentage of
        // 60000 ms with integer division, so 30000 ms gives 50 and 1000 ms gives 1.
        elapsedMillis += 1000;
        recordedMillis = elapsedMillis;
        timeText.setText(formatTime(elapsedMillis));
        // 录音最长60秒
        progress.setProgress(elapsedMillis * 100 / 60000);
    }

    public void onStopRecording() {
        setState(RecordState.STILL);
        cancelTimer();
    }

    public void onStopPlaying() {
        setState(RecordState.STILL);
        cancelTimer();
    }

    /**
     * duration is in seconds, e.g. 7 becomes 7000 ms and the label 7"; recordedMillis is left
     * unchanged.
     */
    public void showDone(int duration) {
        setState(RecordState.DONE);
        cancelTimer();
        progress.setProgress(0);
        timeText.setText(formatTime(duration * 1000));
    }

    public void play() {
        elapsedMillis = 0;
        setState(RecordState.PLAYING);
        cancelTimer();

        // Zero initial delay: the first tick fires at once and shows 0" before elapsedMillis is
        // stepped.
        scheduledTask = activeScheduler().scheduleAtFixedRate(BingVoicePlayTickRunnable.create(this), 0, 1000, TimeUnit
                .MILLISECONDS);
    }

    void onPlayTick() {
        getHandler().post(BingVoicePlayProgressRunnable.create(this));
    }

    void updatePlayProgress() {
        timeText.setText(formatTime(elapsedMillis));
        // Progress stays at 0 while recordedMillis is 0; only recording ticks set it. Example: 5000 recorded at
        // 2000 elapsed gives 40 percent. The displayed time lags the counter by one tick because
        // the increment comes after.
        progress.setProgress(recordedMillis > 0 ? elapsedMillis * 100 / recordedMillis : 0);
        elapsedMillis += 1000;
    }

    public void onStop() {
        stop();
    }

    /**
     * Shows the DONE look with the recorded length, e.g. a recordedMillis of 12000 displays 12".
     */
    public void stop() {
        setState(RecordState.DONE);
        cancelTimer();
        progress.setProgress(0);
        timeText.setText(formatTime(recordedMillis));
    }

    /**
     * cancel(true) also interrupts a tick that is running; clearing the field makes repeated calls
     * no-ops.
     */
    private void cancelTimer() {
        if (scheduledTask != null) {
            scheduledTask.cancel(true);
            scheduledTask = null;
        }
    }

    /**
     * Only changes icons, visibility and ring colour, never timers; DONE keeps whichever ring
     * colour was set last, and STILL hides the label and the delete icon.
     */
    public void setState(RecordState status) {
        this.status = status;
        if (RecordState.PLAYING == status) {
            mainIcon.setImageResource(R.mipmap.icon_bing_voice_new_stop);
            deleteIcon.setVisibility(VISIBLE);
            progress.setVisibility(VISIBLE);
            timeText.setVisibility(VISIBLE);
            progress.setFinishedStrokeColor(ContextCompat.getColor(getContext(), R.color.common_blue_bg));
        } else if (RecordState.RECORDING == status) {
            mainIcon.setImageResource(R.mipmap.icon_bing_voice_new_still);
            deleteIcon.setVisibility(GONE);
            progress.setVisibility(VISIBLE);
            timeText.setVisibility(VISIBLE);
            progress.setFinishedStrokeColor(ContextCompat.getColor(getContext(), R
                    .color.bing_new_voice_recording_green));
        } else if (RecordState.DONE == status) {
            mainIcon.setImageResource(R.mipmap.icon_bing_voice_new_play);
            deleteIcon.setVisibility(VISIBLE);
            progress.setVisibility(VISIBLE);
            timeText.setVisibility(VISIBLE);
        } else {
            mainIcon.setImageResource(R.mipmap.icon_bing_voice_new_still);
            deleteIcon.setVisibility(GONE);
            progress.setVisibility(VISIBLE);
            timeText.setVisibility(GONE);
        }
    }

    /**
     * Whole seconds, truncated: 1999 ms gives 1".
     */
    public String formatTime(int elapsedMillis) {
        return elapsedMillis / 1000 + "\"";
    }

    public RecordState getStatus() {
        return status;
    }

    public enum RecordState {
        STILL, RECORDING, DONE, PLAYING
    }
}
