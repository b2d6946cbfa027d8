/*
 * Declares the callbacks that report a meeting call to its listener: the call's lifecycle, phone
 * and call-state events, member and media state, messages for the user and desktop sharing. It
 * also declares putExtra and getExtra, which take a String key and an Object value.
 */
package com.selnotro.atwork.modules.voip.meeting.listener;

import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.PhoneState;

public interface VoipMeetingListener {

    void onCallStarted();
    void onCallConnected();
    void onCallEnded();
    /** The network is poor: a short warning. */
    void onCallFailedUi();
    void onCallFailed();

    void handleEvent(PhoneState event);
    void setMemberState(String memberName, String state);
    void setMuted(boolean muted);
    void setVideoEnabled(boolean videoEnabled);
    void onCallStateChanged(CallState state);
    void putExtra(String key, Object object);
    /** The member stopped sharing video. */
    void showTipOnLeft(String userId);
    void showWarning(String tip);
    void showInfo(String info);
    void setDuration(long duration);
    void showTip(String msg);
    Object getExtra(String key);
    void onDesktopShared();
    void onDesktopViewerStopped();
}
