package io.agora.rtc;

/**
 * Stand-in for the Agora RTC SDK (io.agora.rtc, 2.x/3.x API; no registry serves it): the engine's
 * callbacks the app overrides. The stand-in engine (RtcEngineImpl) calls them on its own worker
 * thread, as the SDK does.
 */
public abstract class IRtcEngineEventHandler {

    /** Statistics of a left channel. */
    public static class RtcStats {
        public int totalDuration;
        public int users;
    }

    /** One speaker of onAudioVolumeIndication. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    /** reason: 0 the user quit, 1 it dropped offline. */
    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onConnectionInterrupted() {
    }

    public void onError(int err) {
    }
}
