package com.selnotro.atwork.modules.voip.support.call.engine;

import com.tang.gnettangsdk.CGNetTangAudioSession;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.intArray;
import com.tang.gnettangsdk.phoneCallNumArray;

/**
 * The audio of a Tang conference: VoIP audio on and off, mute, the loud speaker, and the phone
 * leg (dial a number, hang it up, connect it with an app user).
 */
public class CallHandler {

    private final CGNetTangAudioSession session;

    CallHandler(CGNetTangAudioSession session) {
        this.session = session;
    }

    public int startAudio() {
        return session.startAudio();
    }

    public int stopAudio() {
        return session.stopAudio();
    }

    public int mute(intArray userIds, int count) {
        return session.mute(userIds, count);
    }

    public int unmute(intArray userIds, int count) {
        return session.unmute(userIds, count);
    }

    public int enableSpeaker() {
        return session.enableLoudSpeaker();
    }

    public int disableSpeaker() {
        return session.disableLoudSpeaker();
    }

    public int getPropertyValue(String name, CGNetTangVariant value) {
        return session.getPropertyValue(name, value);
    }

    public int dial(phoneCallNumArray numbers, int count) {
        return session.dial(numbers, count);
    }

    public int hangUp(intArray userIds, int count) {
        return session.hangUp(userIds, count);
    }

    public int connectUsers(long fromUserId, long toUserId) {
        return session.connectUsers(fromUserId, toUserId);
    }
}
