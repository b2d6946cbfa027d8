package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.internal.RtcEngineImpl;
import io.agora.rtc.video.VideoCanvas;

/**
 * Stand-in for the Agora RTC SDK (io.agora.rtc, 2.x/3.x API; no registry serves it): the engine
 * with the members the app calls. A device-level engine without media: it joins and leaves the
 * channel that the app's stand-in server keeps (see RtcEngineImpl) and reports the members joining
 * and leaving and their audio and video states through the app's IRtcEngineEventHandler.
 */
public abstract class RtcEngine {

    public static String getSdkVersion() {
        return RtcEngineImpl.VERSION;
    }

    private static RtcEngineImpl sInstance;

    /** As in the SDK, an app has one engine: a later create re-initializes it with the new handler. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (null == sInstance) {
            sInstance = new RtcEngineImpl(context, appId, handler);
        } else {
            sInstance.reinitialize(context, appId, handler);
        }
        return sInstance;
    }

    /** A view the engine can draw video into; without media it stays blank. */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public abstract int setLogFile(String filePath);

    public abstract int enableAudioVolumeIndication(int interval, int smooth);

    public abstract int setEncryptionSecret(String secret);

    public abstract int joinChannel(String token, String channelName, String optionalInfo, int optionalUid);

    public abstract int leaveChannel();

    public abstract int setEnableSpeakerphone(boolean enabled);

    public abstract boolean isSpeakerphoneEnabled();

    public abstract int muteLocalAudioStream(boolean muted);

    public abstract int muteAllRemoteAudioStreams(boolean muted);

    public abstract int enableVideo();

    public abstract int disableVideo();

    public abstract int setupLocalVideo(VideoCanvas local);

    public abstract int setupRemoteVideo(VideoCanvas remote);

    public abstract int switchCamera();
}
