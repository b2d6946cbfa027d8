/*
 * Fakes a channel with HTTP polling instead of media. joinChannel only records the channel and
 * starts a worker. runChannel registers the user and then diffs each room snapshot in report to
 * fire the handler's callbacks. leaveChannel clears the channel so that loop stops, while another
 * thread deletes the user and calls onLeaveChannel. Unlike the real SDK, nothing is captured,
 * encoded, sent or played, so the log, encryption, camera and canvas settings are only stored.
 */
package io.agora.rtc.internal;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Stand-in for the Agora RTC SDK's engine (no registry serves the SDK). There is no media: a
 * channel is a room of the app's stand-in server ({api}rtc/rooms/{channel}), the server the app's
 * settings point at (AppConfig.API_URL, read when joining; the real SDK talks to Agora's cloud
 * instead). Joining adds this user to the room, a worker thread then reads the room every 300 ms
 * and reports, on that thread, the users who joined or left and their audio and video switches;
 * a room that cannot be reached is reported as an interrupted connection, and as a rejoin once it
 * answers again. The local audio and video switches are written to the room.
 */
public class RtcEngineImpl extends RtcEngine {

    public static final String VERSION = "2.9.4-standin";

    private static final int POLL_MILLIS = 300;

    private volatile Context context;
    private volatile String appId;
    private volatile IRtcEngineEventHandler handler;

    private volatile String channel;
    private volatile int localUid;
    private volatile boolean audioMuted;
    private volatile boolean videoEnabled;
    private volatile Thread worker;
    private long joinTime;

    private String logFile;
    private String encryptionSecret;
    private int cameraIndex = 0;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();

    public RtcEngineImpl(Context context, String appId, IRtcEngineEventHandler handler) {
        reinitialize(context, appId, handler);
    }

    /** RtcEngine.create on the existing engine: new context, app id and handler; the rest stays. */
    public void reinitialize(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        this.handler = handler;
    }

    @Override
    public int setLogFile(String filePath) {
        // Only kept here; the real SDK writes its log to this path.
        logFile = filePath;
        return 0;
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth) {
        // no media, so there is no volume to report
        return 0;
    }

    @Override
    public int setEncryptionSecret(String secret) {
        // Only kept here; the real SDK encrypts the channel's streams with this secret, while this
        // stub never uses it.
        encryptionSecret = secret;
        return 0;
    }

    @Override
    public synchronized int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        if (null != channel) {
            return -17; // ERR_JOIN_CHANNEL_REJECTED: already in a channel
        }
        if (null == channelName || channelName.isEmpty()) {
            return -2; // ERR_INVALID_ARGUMENT
        }
        channel = channelName;
        localUid = optionalUid;
        joinTime = System.currentTimeMillis();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runChannel(channelName);
            }
        }, "agora-standin-" + channelName);
        thread.setDaemon(true);
        worker = thread;
        thread.start();
        return 0;
    }

    @Override
    public synchronized int leaveChannel() {
        final String left = channel;
        if (null == left) {
            return 0;
        }
        channel = null;
        Thread thread = worker;
        worker = null;
        if (null != thread) {
            thread.interrupt();
        }
        final int uid = localUid;
        final long duration = (System.currentTimeMillis() - joinTime) / 1000;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    request("DELETE", userPath(left, uid), null);
                } catch (Exception ignored) {
                    // unreachable: the user stays listed until the room ends
                }
                IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
                stats.totalDuration = (int) duration;
                // Only totalDuration, in whole seconds, is filled here; the real SDK's stats carry
                // many more figures.
                handler.onLeaveChannel(stats);
            }
        }, "agora-standin-leave").start();
        return 0;
    }

    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (null == audioManager) {
            return -1;
        }
        audioManager.setSpeakerphoneOn(enabled);
        return 0;
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return null != audioManager && audioManager.isSpeakerphoneOn();
    }

    @Override
    public int muteLocalAudioStream(boolean muted) {
        audioMuted = muted;
        publishLocalState();
        return 0;
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean muted) {
        // no media to play, so nothing to silence
        return 0;
    }

    @Override
    public int enableVideo() {
        videoEnabled = true;
        publishLocalState();
        return 0;
    }

    @Override
    public int disableVideo() {
        videoEnabled = false;
        publishLocalState();
        return 0;
    }

    @Override
    public int setupLocalVideo(VideoCanvas local) {
        // The canvas is only kept; the real SDK renders the camera preview into its view, which
        // stays blank here.
        localCanvas = null == local || null == local.view ? null : local;
        return 0;
    }

    @Override
    public int setupRemoteVideo(VideoCanvas remote) {
        if (null == remote) {
            return -2;
        }
        synchronized (remoteCanvases) {
            if (null == remote.view) {
                remoteCanvases.remove(remote.uid);
            } else {
                remoteCanvases.put(remote.uid, remote);
            }
        }
        return 0;
    }

    @Override
    public int switchCamera() {
        // Only the index moves, wrapping by the camera count (with two cameras, index 1 gives 2 %
        // 2 = 0); the real SDK switches the live capture between front and back.
        return setVideoCamera(cameraIndex + 1);
    }

    /** Picks the camera by index (0 back, 1 front); -1 when the device has no such camera. */
    public int setVideoCamera(int index) {
        int count = Camera.getNumberOfCameras();
        if (count <= 0) {
            return -1;
        }
        cameraIndex = index % count;
        return 0;
    }

    // ---------------------------------------------------------------- the channel on the server

    private void runChannel(String name) {
        Map<Integer, JSONObject> known = new HashMap<>();
        boolean joined = false;
        boolean interrupted = false;
        while (name.equals(channel)) {
            try {
                if (!joined) {
                    JSONObject body = localState();
                    JSONObject reply = request("POST", "rtc/rooms/" + encode(name) + "/users", body);
                    // The uid comes from the server's reply, falling back to the one passed in,
                    // whereas the real SDK assigns one itself when 0 is passed.
                    localUid = reply.optInt("uid", localUid);
                    joined = true;
                    int elapsed = (int) (System.currentTimeMillis() - joinTime);
                    if (interrupted) {
                        handler.onRejoinChannelSuccess(name, localUid, elapsed);
                    } else {
                        handler.onJoinChannelSuccess(name, localUid, elapsed);
                    }
                    interrupted = false;
                }
                JSONObject room = request("GET", "rtc/rooms/" + encode(name), null);
                if (!name.equals(channel)) {
                    break;
                }
                report(room, known);
            } catch (InterruptedException e) {
                break;
            } catch (Exception e) {
                if (!name.equals(channel)) {
                    break;
                }
                if (!interrupted) {
                    interrupted = true;
                    joined = false;
                    handler.onConnectionInterrupted();
                }
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private void report(JSONObject room, Map<Integer, JSONObject> known) {
        Map<Integer, JSONObject> now = new HashMap<>();
        JSONArray users = room.optJSONArray("users");
        if (null != users) {
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.optJSONObject(i);
                if (null != user && user.optInt("uid") != localUid) {
                    now.put(user.optInt("uid"), user);
                }
            }
        }
        int elapsed = (int) (System.currentTimeMillis() - joinTime);
        for (Map.Entry<Integer, JSONObject> entry : now.entrySet()) {
            int uid = entry.getKey();
            JSONObject user = entry.getValue();
            JSONObject before = known.get(uid);
            if (null == before) {
                handler.onUserJoined(uid, elapsed);
                if (user.optBoolean("audio_muted")) {
                    handler.onUserMuteAudio(uid, true);
                }
                if (user.optBoolean("video")) {
                    handler.onUserMuteVideo(uid, false);
                }
            } else {
                if (before.optBoolean("audio_muted") != user.optBoolean("audio_muted")) {
                    handler.onUserMuteAudio(uid, user.optBoolean("audio_muted"));
                }
                if (before.optBoolean("video") != user.optBoolean("video")) {
                    handler.onUserMuteVideo(uid, !user.optBoolean("video"));
                }
            }
        }
        for (Integer uid : known.keySet()) {
            if (!now.containsKey(uid)) {
                handler.onUserOffline(uid, 0);
            }
        }
        known.clear();
        known.putAll(now);
    }

    private JSONObject localState() throws Exception {
        JSONObject body = new JSONObject();
        body.put("uid", localUid);
        body.put("audio_muted", audioMuted);
        body.put("video", videoEnabled);
        body.put("app_id", appId);
        return body;
    }

    private void publishLocalState() {
        final String name = channel;
        if (null == name) {
            return;
        }
        final int uid = localUid;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    request("POST", userPath(name, uid), localState());
                } catch (Exception e) {
                    handler.onError(1); // ERR_FAILED
                }
            }
        }, "agora-standin-state").start();
    }

    private static String userPath(String name, int uid) throws Exception {
        return "rtc/rooms/" + encode(name) + "/users/" + uid;
    }

    private static String encode(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    /** The server of the app's settings (AppConfig.API_URL), ending with '/'. */
    private static String server() throws Exception {
        Class<?> config = Class.forName("com.selnotro.atwork.infrastructure.support.AppConfig");
        String url = String.valueOf(config.getField("API_URL").get(null));
        return url.endsWith("/") ? url : url + "/";
    }

    private static JSONObject request(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server() + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (null != body) {
                byte[] bytes = body.toString().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (null != in) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    data.write(buffer, 0, n);
                }
                in.close();
            }
            if (code >= 400) {
                throw new IllegalStateException("HTTP " + code);
            }
            JSONObject reply = new JSONObject(new String(data.toByteArray(), "UTF-8"));
            if (0 != reply.optInt("status")) {
                throw new IllegalStateException(reply.optString("message"));
            }
            JSONObject result = reply.optJSONObject("result");
            return null == result ? new JSONObject() : result;
        } finally {
            connection.disconnect();
        }
    }
}
