/*
 * Keeps a conference as a room on the meeting server, driven over HTTP instead of a native media
 * engine. joinConf parses the room, and reconnectConf reuses it; both start one polling thread
 * that posts this user, then compares each room snapshot with the cached user list and calls the
 * sink outside that list's lock. leaveConf and endConf stop the poller and send the leave request
 * from a separate thread. The audio session shares this object's selfId and running flag, so its
 * user updates return -1 unless the conference is running.
 */
package com.tang.gnettangsdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Tang conference SDK (com.tang.gnettangsdk; no registry serves it): one
 * conference. A device-level engine without media: the join string the app's meeting server hands
 * out names the server and the room ({"server", "room", "token", "user"}); joining adds this user
 * to the room ({server}rtc/rooms/{room}), then a worker thread reads the room every 300 ms and
 * reports to the sink, on that thread, the users who come and go and the changes of their audio
 * status, speaking, video and desktop sharing. A room that cannot be reached counts as a network
 * disconnect; reconnectConf joins again.
 */
public class CGNetTangConference {

    private static final int POLL_MILLIS = 300;

    private final Context context;
    private final IGNetTangConferenceSink sink;
    private final CGNetTangAudioSession audioSession;
    private final CGNetTangVideoSession videoSession;
    private final CGNetTangDesktopSession desktopSession;

    private final List<IGNetTangUser> users = new ArrayList<>();

    private volatile String server;
    private volatile String room;
    private volatile String token;
    private volatile String userName;
    private volatile long selfId;
    private volatile long shareUserId;
    private volatile long shareWidth;
    private volatile long shareHeight;
    private volatile boolean running;
    private volatile boolean released;
    private Thread worker;

    public CGNetTangConference(Context context, IGNetTangConferenceSink sink) {
        this.context = context;
        this.sink = sink;
        this.audioSession = new CGNetTangAudioSession(this, context);
        this.videoSession = new CGNetTangVideoSession(this);
        this.desktopSession = new CGNetTangDesktopSession(this);
    }

    /**
     * Joins with the join string of the meeting server; 0 when the join started (the sink hears
     * how it ended).
     */
    public synchronized int joinConf(String joinString) {
        if (released || running) {
            return -1;
        }
        try {
            JSONObject join = new JSONObject(joinString);
            server = join.getString("server");
            room = join.getString("room");
            token = join.optString("token");
            userName = join.getString("user");
        } catch (Exception e) {
            return -2;
        }
        start(false);
        return 0;
    }

    /** Joins the room again after a network disconnect. */
    public synchronized int reconnectConf() {
        if (released || null == room) {
            return -1;
        }
        if (running) {
            return 0;
        }
        start(true);
        return 0;
    }

    private void start(final boolean reconnect) {
        running = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runConference(reconnect);
            }
        }, "tang-standin-" + room);
        worker.setDaemon(true);
        worker.start();
    }

    /** Leaves; the others stay in the conference. */
    public int leaveConf() {
        return stop("DELETE", "/users/" + selfId);
    }

    /** Ends the conference for everyone. */
    public int endConf() {
        return stop("DELETE", "");
    }

    private int stop(final String method, final String path) {
        synchronized (this) {
            if (!running && null == room) {
                return -1;
            }
            running = false;
            if (null != worker) {
                worker.interrupt();
                worker = null;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    roomRequest(method, path, null);
                } catch (Exception ignored) {
                    // unreachable: the user stays listed until the room ends
                }
                sink.onConfLeft(TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT.swigValue());
            }
        }, "tang-standin-leave").start();
        return 0;
    }

    public void release() {
        synchronized (this) {
            released = true;
            running = false;
            if (null != worker) {
                worker.interrupt();
                worker = null;
            }
        }
    }

    public CGNetTangAudioSession getAudioSession() {
        return audioSession;
    }

    public CGNetTangVideoSession getVideoSession() {
        return videoSession;
    }

    public CGNetTangDesktopSession getDesktopSession() {
        return desktopSession;
    }

    // ---------------------------------------------------------------- users

    public long getUserCount() {
        synchronized (users) {
            return users.size();
        }
    }

    public IGNetTangUser getUserByIndex(int index) {
        synchronized (users) {
            return index >= 0 && index < users.size() ? users.get(index) : null;
        }
    }

    public IGNetTangUser getUserByID(long userId) {
        synchronized (users) {
            for (IGNetTangUser user : users) {
                if (user.getUserID() == userId) {
                    return user;
                }
            }
        }
        return null;
    }

    public IGNetTangUser findUserByName(String name) {
        if (null == name || name.isEmpty()) {
            return null;
        }
        synchronized (users) {
            for (IGNetTangUser user : users) {
                if (name.equals(user.getUserName())) {
                    return user;
                }
            }
        }
        return null;
    }

    IGNetTangUser getSelf() {
        return getUserByID(selfId);
    }

    long getSelfId() {
        return selfId;
    }

    long getShareUserId() {
        return shareUserId;
    }

    long getShareWidth() {
        return shareWidth;
    }

    long getShareHeight() {
        return shareHeight;
    }

    int updateSelf(String key, int value) {
        return updateUser(selfId, key, value);
    }

    int updateUser(long userId, String key, int value) {
        if (!running || 0 == userId) {
            return -1;
        }
        try {
            JSONObject body = new JSONObject();
            body.put(key, value);
            roomRequest("POST", "/users/" + userId, body);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    void reportSessionError(GNetTangSessionType type, long messageId) {
        sink.onSessionErrorHandle(new CGNetTangSessionErrorInfo(type, messageId));
    }

    // ---------------------------------------------------------------- the room on the server

    private void runConference(boolean reconnect) {
        try {
            JSONObject body = new JSONObject();
            body.put("uid", selfId);
            body.put("name", userName);
            body.put("type", 0);
            body.put("audio_status", 1);
            body.put("token", token);
            JSONObject reply = roomRequest("POST", "/users", body);
            selfId = reply.getLong("uid");
            report(roomRequest("GET", "", null));
        } catch (InterruptedException e) {
            return;
        } catch (Exception e) {
            running = false;
            sink.onConfJoined((reconnect ? TANG_JOINCONF_STATUS.JOINCONFSTATUS_NETWORKCONNECTFAILED
                    : TANG_JOINCONF_STATUS.JOINCONFSTATUS_NETWORKAUTHFAILED).swigValue());
            return;
        }
        sink.onConfJoined((reconnect ? TANG_JOINCONF_STATUS.JOINCONFSTATUS_RECONNECTSUCCEEDED
                : TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED).swigValue());
        while (running) {
            try {
                Thread.sleep(POLL_MILLIS);
                JSONObject state = roomRequest("GET", "", null);
                if (!running) {
                    return;
                }
                if (state.optBoolean("ended")) {
                    running = false;
                    sink.onConfLeft(TANG_LEFTCONF_REASON.LEFTCONFREASON_CONFENDED.swigValue());
                    return;
                }
                report(state);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                if (running) {
                    running = false;
                    sink.onConfLeft(TANG_LEFTCONF_REASON.LEFTCONFREASON_NETWORKDISCONNECT.swigValue());
                }
                return;
            }
        }
    }

    private void report(JSONObject state) {
        Map<Long, JSONObject> now = new HashMap<>();
        JSONArray list = state.optJSONArray("users");
        if (null != list) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject user = list.optJSONObject(i);
                if (null != user) {
                    now.put(user.optLong("uid"), user);
                }
            }
        }
        List<IGNetTangUser> added = new ArrayList<>();
        List<IGNetTangUser> removed = new ArrayList<>();
        List<IGNetTangUser> changed = new ArrayList<>();
        List<String> changedProperties = new ArrayList<>();
        synchronized (users) {
            for (IGNetTangUser user : new ArrayList<>(users)) {
                if (!now.containsKey((long) user.getUserID())) {
                    users.remove(user);
                    removed.add(user);
                }
            }
            for (JSONObject json : now.values()) {
                IGNetTangUser user = null;
                for (IGNetTangUser known : users) {
                    if (known.getUserID() == json.optLong("uid")) {
                        user = known;
                        break;
                    }
                }
                if (null == user) {
                    user = new IGNetTangUser(json.optInt("uid"), json.optString("name"), json.optLong("type"), json.optLong("audio_status"));
                    user.setProperty("isSpeaking", variant(json.optInt("speaking")));
                    user.setProperty("videoShareStatus", variant(json.optInt("video")));
                    users.add(user);
                    added.add(user);
                    continue;
                }
                if (user.getAudioStatus() != json.optLong("audio_status")) {
                    user.setAudioStatus(json.optLong("audio_status"));
                    changed.add(user);
                    changedProperties.add("audioStatus");
                }
                if (user.getProperty("isSpeaking").getIntVal() != json.optInt("speaking")) {
                    user.setProperty("isSpeaking", variant(json.optInt("speaking")));
                    changed.add(user);
                    changedProperties.add("isSpeaking");
                }
                if (user.getProperty("videoShareStatus").getIntVal() != json.optInt("video")) {
                    user.setProperty("videoShareStatus", variant(json.optInt("video")));
                    changed.add(user);
                    changedProperties.add("videoShareStatus");
                }
            }
        }
        for (IGNetTangUser user : removed) {
            sink.onUserRemoved(user);
        }
        for (IGNetTangUser user : added) {
            sink.onUserAdded(user);
        }
        for (int i = 0; i < changed.size(); i++) {
            sink.onUserPropertyChanged(changed.get(i), changedProperties.get(i));
        }
        long share = state.optLong("share_user");
        if (share != shareUserId) {
            shareUserId = share;
            shareWidth = state.optLong("share_width");
            shareHeight = state.optLong("share_height");
            sink.onDesktopShareChanged(share);
        }
    }

    private static CGNetTangVariant variant(int value) {
        CGNetTangVariant variant = new CGNetTangVariant();
        variant.setIntVal(value);
        variant.setUintVal(value);
        variant.setBoolVal(0 != value);
        return variant;
    }

    /**
     * Each SDK operation here becomes one JSON request to the room. HTTP 400 and above, or a reply
     * status other than 0, becomes an exception, which callers turn into -1, an error report or a
     * network disconnect.
     */
    JSONObject roomRequest(String method, String path, JSONObject body) throws Exception {
        if (null == server || null == room) {
            throw new IllegalStateException("no conference");
        }
        String base = server.endsWith("/") ? server : server + "/";
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "rtc/rooms/"
                + URLEncoder.encode(room, "UTF-8").replace("+", "%20") + path).openConnection();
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
