/*
 * Switches audio output between the loudspeaker and the earpiece through AudioManager, checking
 * the telephony call state and wired headset status first. The two setters silently do nothing
 * during a phone call or while a wired headset is plugged in, and return nothing, so callers
 * cannot tell whether anything changed. enableSpeaker and disableSpeaker each set the speakerphone
 * flag first and then the matching audio mode.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class AudioRouteUtils {

    public static boolean isInCall(Context context) {
        boolean result;

        TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Ringing and off-hook (a call dialing, active or on hold) both count as in a call; only
        // the idle state gives false.
        switch (phoneMgr.getCallState()) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                result = true;
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    public static void setAudioMode(Context context, int mode) {
        // Leaves routing alone while a phone call or a wired headset is in use.
        if (isInCall(context) || isWiredHeadsetConnected(context)) {
            return;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(mode);
    }

    public static int getAudioMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getMode();
    }

    public static void setSpeakerphone(Context context, boolean on) {
        if (isInCall(context) || isWiredHeadsetConnected(context)) {
            return;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(on);
    }

    public static boolean isWiredHeadsetConnected(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn();
    }

    public static boolean isSpeakerphoneEnabled(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isSpeakerphoneOn();
    }

    public static boolean isSpeakerphoneDisabled(Context context) {
        return !isSpeakerphoneEnabled(context);
    }

    public static void enableSpeaker(Context context) {
        // Speaker on is paired with MODE_NORMAL, whereas disableSpeaker switches to a
        // communication or in-call mode.
        setSpeakerphone(context, true);
        setAudioMode(context, AudioManager.MODE_NORMAL);
    }

    /**
     * 关闭免提, 选择听筒
     */
    public static void disableSpeaker(Context context) {
        setSpeakerphone(context, false);
        //    Lollipop 及以上使用通讯模式来设定听筒
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            setAudioMode(context, AudioManager.MODE_IN_COMMUNICATION);
        } else {
            setAudioMode(context, AudioManager.MODE_IN_CALL);
        }
    }

}
