/*
 * Recording dialog view with three states, each set by its own show method. showRecording starts a
 * self-repeating main-thread runnable that reads VoiceRecordPlayer.getAmplitude and sets the
 * volume image's level. showCancel, showTooShort, stopVolumeUpdate and detaching from the window
 * all stop that polling. The constructor enters the recording state, so polling begins as soon as
 * the view is built.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.modules.chat.messaging.VoiceRecordPlayer;

/**
 * Content of the voice recording dialog. While recording it shows the microphone and a volume bar
 * that follows the recorder's amplitude every 100 ms; it can switch to the "release to cancel" and
 * "too short" states.
 */
public class RecordDialog extends LinearLayout {

    /**
     * Delay in milliseconds between two amplitude reads.
     */
    private static final long VOLUME_INTERVAL = 100;

    /**
     * The recorder's scaled peak (32767 / 2700) fills the bar.
     */
    private static final double MAX_AMPLITUDE = 32767 / 2700.0;

    private ImageView iconView;

    private ImageView volumeView;

    private TextView tipView;

    /**
     * Bound to the main looper, so the volume view is only touched on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * startVolumeUpdate posts nothing while this is true, so the runnable is never queued twice;
     * it re-posts itself only while this stays true.
     */
    private boolean mVolumeUpdating = false;

    private final Runnable mVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            updateVolume();
            // Checked after the update, so a stop between two posts ends the loop without another
            // post.
            if (mVolumeUpdating) {
                mHandler.postDelayed(this, VOLUME_INTERVAL);
            }
        }
    };

    public RecordDialog(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = DensityUtils.dip2px(context, 24);
        setPadding(padding, padding, padding, padding);

        View view = LayoutInflater.from(context).inflate(R.layout.component_record_dialog, this);
        iconView = (ImageView) view.findViewById(R.id.record_dialog_icon);
        volumeView = (ImageView) view.findViewById(R.id.record_dialog_volume);
        tipView = (TextView) view.findViewById(R.id.record_dialog_tip);
        showRecording();
    }

    public void showRecording() {
        iconView.setImageResource(R.drawable.component_record_mic);
        volumeView.setVisibility(VISIBLE);
        tipView.setText(R.string.move_up_cancel);
        // Clears the red background that showCancel sets.
        tipView.setBackgroundColor(0);
        startVolumeUpdate();
    }

    public void showCancel() {
        stopVolumeUpdate();
        iconView.setImageResource(R.drawable.component_record_cancel);
        volumeView.setVisibility(GONE);
        tipView.setText(R.string.release_cancel);
        tipView.setBackgroundColor(getResources().getColor(R.color.component_unread_red));
    }

    public void showTooShort() {
        stopVolumeUpdate();
        iconView.setImageResource(R.drawable.component_record_short);
        volumeView.setVisibility(GONE);
        tipView.setText(R.string.component_record_too_short);
        tipView.setBackgroundColor(0);
    }

    /**
     * Whether the recording view is on screen.
     */
    public boolean getViewStatus() {
        // isShown is true only while the view is attached and it and every ancestor are visible.
        return isShown();
    }

    public void stopVolumeUpdate() {
        mVolumeUpdating = false;
        // removeCallbacks drops a post already waiting, so no update runs after a stop.
        mHandler.removeCallbacks(mVolumeRunnable);
    }

    private void startVolumeUpdate() {
        if (!mVolumeUpdating) {
            mVolumeUpdating = true;
            mHandler.post(mVolumeRunnable);
        }
    }

    private void updateVolume() {
        double amplitude = VoiceRecordPlayer.getAmplitude();
        // -1: no recorder running
        int level = amplitude <= 0 ? 0 : (int) Math.min(10000, amplitude / MAX_AMPLITUDE * 10000);
        // Levels run from 0 to 10000, a Drawable's level range. An amplitude of about 6.07, half
        // of MAX_AMPLITUDE, gives level 5000, and anything at or above MAX_AMPLITUDE is capped at
        // 10000.
        volumeView.setImageLevel(level);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops polling when the view leaves the window, so the handler does not keep running a
        // runnable that holds this view.
        stopVolumeUpdate();
        super.onDetachedFromWindow();
    }
}
