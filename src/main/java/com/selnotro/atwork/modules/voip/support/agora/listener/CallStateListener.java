package com.selnotro.atwork.modules.voip.support.agora.listener;

import com.selnotro.atwork.infrastructure.model.voip.CallState;

/**
 * What the screens showing an Agora call (the call screen, the float window) hear from
 * VoipCallManager. Calls may come from any thread.
 */
public interface CallStateListener {

    /** The members or their states changed: redraw. */
    void refreshUi();

    /** A text to show the user, such as a new subject of the meeting. */
    void showMessage(String text);

    void onCallStateChanged(CallState callState);

    /** Seconds since the call got through. */
    void onTimeUpdated(long elapsedTime);
}
