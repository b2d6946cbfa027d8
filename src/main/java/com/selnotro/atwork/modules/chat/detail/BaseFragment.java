package com.selnotro.atwork.modules.chat.detail;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.WindowManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.event.EventPost;

/**
 * Base of the screens that show one message in detail over the chat (burn-after-reading): while
 * shown the window is kept from screenshots, a message withdrawn meanwhile closes it, and voice
 * playback holds the audio focus.
 */
public abstract class BaseFragment extends com.selnotro.atwork.support.BaseFragment {

    private static final AudioManager.OnAudioFocusChangeListener FOCUS_LISTENER = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (AudioManager.AUDIOFOCUS_LOSS == focusChange) {
                onVoicePlayEnded();
            }
        }
    };

    /**
     * A voice message starts playing: other audio makes way.
     */
    public static void onVoicePlayStarted() {
        AudioManager audioManager = (AudioManager) AtworkApplication.appContext.getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            audioManager.requestAudioFocus(FOCUS_LISTENER, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * The voice message stopped: the audio focus goes back.
     */
    public static void onVoicePlayEnded() {
        AudioManager audioManager = (AudioManager) AtworkApplication.appContext.getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager) {
            audioManager.abandonAudioFocus(FOCUS_LISTENER);
        }
    }

    /**
     * As onVoicePlayEnded; the screen's volume keys control the media volume again.
     */
    public static void onVoicePlayEnded(Activity activity) {
        onVoicePlayEnded();
        if (null != activity) {
            activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onDetailRevealed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onDetailCovered();
    }

    /**
     * The detail shows: no screenshots of it.
     */
    public void onDetailRevealed() {
        if (null != getActivity()) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * The detail is gone: screenshots are allowed again.
     */
    public void onDetailCovered() {
        if (null != getActivity()) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Closes the detail; onDetailHidden runs first.
     */
    protected void closeDetail(boolean anim) {
        onDetailHidden();
        finish(anim);
    }

    /**
     * The detail is about to close.
     */
    protected abstract void onDetailHidden();

    @Override
    public void onEventReceived(EventPost eventPost) {
        onMessageEvent(eventPost);
    }

    /**
     * A message was withdrawn; the detail closes when it is the one shown.
     */
    public abstract void onMessageEvent(EventPost post);

    protected void handleEventPost(Activity activity, EventPost eventPost) {
        handleEvent(activity, eventPost);
    }
}
