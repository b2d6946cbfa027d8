package com.tang.gnettangsdk;

import android.content.Context;
import android.media.AudioManager;

import org.json.JSONObject;

/**
 * Stand-in for the Tang conference SDK: the audio session of a conference. No media: the audio
 * status of the users (VoIP, telephone, muted) is kept by the conference's room on the server, and
 * a dialed number joins the room as a telephone user.
 */
public class CGNetTangAudioSession {

    private final CGNetTangConference conference;
    private final Context context;

    CGNetTangAudioSession(CGNetTangConference conference, Context context) {
        this.conference = conference;
        this.context = context;
    }

    /** Joins the conference's audio over VoIP (audio status 1). */
    public int startAudio() {
        return conference.updateSelf("audio_status", 1);
    }

    public int stopAudio() {
        return conference.updateSelf("audio_status", 0);
    }

    public int mute(intArray userIds, int count) {
        return setMuted(userIds, count, true);
    }

    public int unmute(intArray userIds, int count) {
        return setMuted(userIds, count, false);
    }

    private int setMuted(intArray userIds, int count, boolean muted) {
        int result = 0;
        for (int i = 0; i < count; i++) {
            IGNetTangUser user = conference.getUserByID(userIds.getitem(i));
            if (null == user) {
                result = -1;
                continue;
            }
            long status = user.getAudioStatus();
            long telephone = status >= 4 ? 3 : 0;
            result |= conference.updateUser(user.getUserID(), "audio_status", (int) telephone + (muted ? 2 : 1));
        }
        return result;
    }

    public int enableLoudSpeaker() {
        return setSpeaker(true);
    }

    public int disableLoudSpeaker() {
        return setSpeaker(false);
    }

    private int setSpeaker(boolean on) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (null == audioManager) {
            return -1;
        }
        audioManager.setSpeakerphoneOn(on);
        return 0;
    }

    /** "audioDataReady": this user's audio runs; "loudSpeakerStatus": the speaker is on. */
    public int getPropertyValue(String name, CGNetTangVariant value) {
        if ("audioDataReady".equals(name)) {
            IGNetTangUser self = conference.getSelf();
            value.setBoolVal(null != self && self.getAudioStatus() > 0);
            return 0;
        }
        if ("loudSpeakerStatus".equals(name)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            value.setBoolVal(null != audioManager && audioManager.isSpeakerphoneOn());
            return 0;
        }
        return -1;
    }

    /** Calls the numbers; each one joins the conference as a telephone user of its user. */
    public int dial(phoneCallNumArray numbers, int count) {
        int result = 0;
        for (int i = 0; i < count; i++) {
            PhoneCallNum number = numbers.getitem(i);
            try {
                JSONObject body = new JSONObject();
                body.put("uid", 0 == number.getNUserID() ? conference.getSelfId() : number.getNUserID());
                body.put("phone", number.getSPhoneNum());
                body.put("connect", 0 != number.getNUserID());
                conference.roomRequest("POST", "/dial", body);
            } catch (Exception e) {
                result = -1;
                conference.reportSessionError(GNetTangSessionType.TMC_SESSIONTYPE_AUDIO, 0);
            }
        }
        return result;
    }

    /** Hangs up the telephones of the users; they go back to VoIP. */
    public int hangUp(intArray userIds, int count) {
        int result = 0;
        for (int i = 0; i < count; i++) {
            try {
                JSONObject body = new JSONObject();
                body.put("uid", userIds.getitem(i));
                conference.roomRequest("POST", "/hangup", body);
            } catch (Exception e) {
                result = -1;
            }
        }
        return result;
    }

    /** Connects an app user's voice with a telephone user of the conference. */
    public int connectUsers(long fromUserId, long toUserId) {
        try {
            JSONObject body = new JSONObject();
            body.put("uid", fromUserId);
            body.put("to", toUserId);
            conference.roomRequest("POST", "/connect", body);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
