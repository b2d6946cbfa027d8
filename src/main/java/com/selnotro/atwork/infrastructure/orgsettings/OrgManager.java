/*
 * Keeps per-user settings and state in a shared-preferences file whose name is built from the
 * logged-in user id, so every getter and setter follows whoever is logged in at the time of the
 * call. Org settings are the exception: they live in OrgSettingsStore under the user's domain id,
 * are parsed with Gson on each read, and saving them also refreshes OrganizationSettingsCache. The
 * punch request codes and the pending messages are each one JSON string that is read, changed and
 * written back inside synchronized methods, so those read-modify-write cycles do not interleave on
 * this singleton. Missing values fall back to the default written into each getter.
 */
package com.selnotro.atwork.infrastructure.orgsettings;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.domain.SwitchMode;
import com.selnotro.atwork.infrastructure.model.reward.PointsAccount;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in user's settings and state on this device: the current org and its settings,
 * message alerts, the gesture lock, the login steps still to do, text size, attendance alarms,
 * the wallet account and receipts waiting to be sent. Everything is kept per user.
 */
public class OrgManager {

    /**
     * Prefix of the per-user preferences file; spName appends the login user id, so a user with id
     * u1 reads and writes sp_user_u1.
     */
    private static final String SP_USER = "sp_user_";

    private static final String KEY_CURRENT_ORG = "KEY_CURRENT_ORG";
    private static final String KEY_ALL_NOTIFICATION = "KEY_ALL_NOTIFICATION";
    private static final String KEY_VOICE = "KEY_VOICE";
    private static final String KEY_SHAKE = "KEY_SHAKE";
    private static final String KEY_SPEAKER_MODE = "KEY_SPEAKER_MODE";
    private static final String KEY_GESTURE_CODE = "KEY_GESTURE_CODE";
    private static final String KEY_GESTURE_ENABLED = "KEY_GESTURE_ENABLED";
    private static final String KEY_LOGIN_FLOW_STEP = "KEY_LOGIN_FLOW_STEP";
    private static final String KEY_AGREEMENT_ACCEPTED = "KEY_AGREEMENT_ACCEPTED";
    private static final String KEY_AGREEMENT_SHOWING = "KEY_AGREEMENT_SHOWING";
    private static final String KEY_TEXT_SIZE_LEVEL = "KEY_TEXT_SIZE_LEVEL";
    /**
     * One preference holding a JSON object that maps start_ plus org code and end_ plus org code
     * to alarm request codes.
     */
    private static final String KEY_PUNCH_REQUEST_CODES = "KEY_PUNCH_REQUEST_CODES";
    private static final String KEY_PUNCH_START = "start_";
    private static final String KEY_PUNCH_END = "end_";
    /**
     * The out-field interval and the punch state are separate preferences whose key ends in the
     * org code, for example KEY_PUNCH_STATE_ followed by the code.
     */
    private static final String KEY_OUT_FIELD_INTERVAL = "KEY_OUT_FIELD_INTERVAL_";
    private static final String KEY_PUNCH_STATE = "KEY_PUNCH_STATE_";
    private static final String KEY_POINTS_ACCOUNT = "KEY_POINTS_ACCOUNT";
    /**
     * One preference holding a JSON map from delivery id to that message's own JSON.
     */
    private static final String KEY_PENDING_MESSAGES = "KEY_PENDING_MESSAGES";

    /**
     * Alarm request codes of attendance punches start here, apart from the app's other alarms.
     */
    private static final int PUNCH_REQUEST_CODE_BASE = 1000;

    /**
     * The instance has no fields; all state is in preferences, so the one instance mainly serves
     * as the monitor of the synchronized methods.
     */
    private static final OrgManager sInstance = new OrgManager();

    public static OrgManager getInstance() {
        return sInstance;
    }

    /**
     * Resolved on every call rather than cached, so after a user switch the next read or write
     * goes to the new user's file.
     */
    private String spName(Context context) {
        return SP_USER + AccountManager.getInstance().getLoginUserId(context);
    }

    // ---- current org and its settings ----

    /**
     * "" until an org is chosen.
     */
    public String getCurrentOrgCode(Context context) {
        return SharedPreferencesUtils.getString(context, spName(context), KEY_CURRENT_ORG, "");
    }

    public void setCurrentOrg(Context context, String orgCode) {
        SharedPreferencesUtils.putString(context, spName(context), KEY_CURRENT_ORG, orgCode);
    }

    /**
     * The settings of the user's orgs, keyed by org code; null when none were saved.
     */
    @Nullable
    public Map<String, OrganizationSettings> getOrgSettings(Context context) {
        // Org settings are keyed by the login user's domain id, not the user id, so two users of
        // the same domain read the same stored JSON.
        String json = OrgSettingsStore.getInstance().getOrgSettings(context, AccountManager.getInstance().getLoginUserDomainId(context));
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Parsed afresh on each call, so every caller gets a new map; changes to it are not stored
        // unless passed back to saveOrgSettings as JSON.
        return new Gson().fromJson(json, new TypeToken<Map<String, OrganizationSettings>>() {
        }.getType());
    }

    /**
     * Stores the settings JSON (a map of org code to settings) and hands the new map to the
     * settings cache.
     */
    public void saveOrgSettings(Context context, String json) {
        OrgSettingsStore.getInstance().saveOrgSettings(context, AccountManager.getInstance().getLoginUserDomainId(context), json);
        // Re-read after storing, so the cache holds exactly what the store now returns; saving an
        // empty JSON string leaves the cache null.
        OrganizationSettingsCache.getInstance().settingsMap = getOrgSettings(context);
    }

    public boolean isOrgSettingsValid(Context context) {
        Map<String, OrganizationSettings> settings = getOrgSettings(context);
        // False both when nothing is stored and when the stored JSON is an empty map such as {}.
        return null != settings && !settings.isEmpty();
    }

    // ---- message alerts ----

    public boolean isAllNotificationEnabled(Context context) {
        // The alert switches default to true, so they are on for a user who has never changed
        // them.
        return SharedPreferencesUtils.getBoolean(context, spName(context), KEY_ALL_NOTIFICATION, true);
    }

    public void setAllNotificationEnabled(Context context, boolean enabled) {
        SharedPreferencesUtils.putBoolean(context, spName(context), KEY_ALL_NOTIFICATION, enabled);
    }

    /**
     * Whether an alert plays its sound.
     */
    public boolean isVoiceEnabled(Context context) {
        return SharedPreferencesUtils.getBoolean(context, spName(context), KEY_VOICE, true);
    }

    public void setVoiceEnabled(Context context, boolean enabled) {
        SharedPreferencesUtils.putBoolean(context, spName(context), KEY_VOICE, enabled);
    }

    /**
     * Whether an alert vibrates.
     */
    public boolean isShakeEnabled(Context context) {
        return SharedPreferencesUtils.getBoolean(context, spName(context), KEY_SHAKE, true);
    }

    public void setShakeEnabled(Context context, boolean enabled) {
        SharedPreferencesUtils.putBoolean(context, spName(context), KEY_SHAKE, enabled);
    }

    /**
     * Voice messages play on the speaker (true) or the earpiece.
     */
    public boolean isSpeakerMode(Context context) {
        return SharedPreferencesUtils.getBoolean(context, spName(context), KEY_SPEAKER_MODE, true);
    }

    public void setSpeakerMode(Context context, boolean speaker) {
        SharedPreferencesUtils.putBoolean(context, spName(context), KEY_SPEAKER_MODE, speaker);
    }

    // ---- gesture lock ----

    public String getGestureCode(Context context) {
        // "" means no gesture code has been set.
        return SharedPreferencesUtils.getString(context, spName(context), KEY_GESTURE_CODE, "");
    }

    public void setGestureCode(Context context, String code) {
        SharedPreferencesUtils.putString(context, spName(context), KEY_GESTURE_CODE, code);
    }

    public boolean isGestureCodeEnabled(Context context) {
        // Off by default, unlike the alert switches.
        return SharedPreferencesUtils.getBoolean(context, spName(context), KEY_GESTURE_ENABLED, false);
    }

    public void setGestureCodeEnabled(Context context, boolean enabled) {
        SharedPreferencesUtils.putBoolean(context, spName(context), KEY_GESTURE_ENABLED, enabled);
    }

    /**
     * The domain forces every user to keep a gesture lock.
     */
    public boolean isForceGestureLock(Context context) {
        // Decided by the domain settings alone; the context is not used and the user's own switch
        // is not consulted.
        return SwitchMode.FORCE == DomainSettingsManager.getInstance().getGestureLockMode();
    }

    // ---- login ----

    /**
     * The step the login flow still owes: 0 password change, 1 gesture setup, -1 none.
     */
    public int getLoginFlowStep(Context context) {
        // -1 is also what a user who never stored a step gets.
        return SharedPreferencesUtils.getInt(context, spName(context), KEY_LOGIN_FLOW_STEP, -1);
    }

    public void setLoginFlowStep(Context context, int step) {
        SharedPreferencesUtils.putInt(context, spName(context), KEY_LOGIN_FLOW_STEP, step);
    }

    public void setAgreementAccepted(Context context, boolean accepted) {
        SharedPreferencesUtils.putBoolean(context, spName(context), KEY_AGREEMENT_ACCEPTED, accepted);
    }

    public void setAgreementShowing(Context context, boolean showing) {
        SharedPreferencesUtils.putBoolean(context, spName(context), KEY_AGREEMENT_SHOWING, showing);
    }

    // ---- text size ----

    /**
     * 1 is the normal size; larger levels give larger text.
     */
    public int getTextSizeLevel(Context context) {
        return SharedPreferencesUtils.getInt(context, spName(context), KEY_TEXT_SIZE_LEVEL, 1);
    }

    public void setTextSizeLevel(Context context, int level) {
        SharedPreferencesUtils.putInt(context, spName(context), KEY_TEXT_SIZE_LEVEL, level);
    }

    // ---- attendance punches ----

    /**
     * The alarm request code of an org's punch-in reminder; made once and kept.
     */
    public int getStartPunchRequestCode(Context context, String orgCode) {
        // The key inside the JSON object is start_ plus the org code, so each org has its own code
        // and start and end codes never collide.
        return getPunchRequestCode(context, KEY_PUNCH_START + orgCode);
    }

    public int getEndPunchRequestCode(Context context, String orgCode) {
        return getPunchRequestCode(context, KEY_PUNCH_END + orgCode);
    }

    public void removeStartPunchRequestCode(Context context, String orgCode) {
        removePunchRequestCode(context, KEY_PUNCH_START + orgCode);
    }

    public void removeEndPunchRequestCode(Context context, String orgCode) {
        removePunchRequestCode(context, KEY_PUNCH_END + orgCode);
    }

    /**
     * Returns the stored code if the key has one; otherwise the new code is one above the highest
     * stored code, but never below 1000. With {start_A:1000, end_A:1001} a new start_B gets 1002;
     * with an empty object it gets 1000. The new mapping is written back before returning, so
     * later calls for the same key get the same code. Synchronized so two first calls cannot both
     * pick the same number.
     */
    private synchronized int getPunchRequestCode(Context context, String key) {
        JSONObject codes = getPunchRequestCodes(context);
        if (codes.has(key)) {
            return codes.optInt(key);
        }
        int code = PUNCH_REQUEST_CODE_BASE;
        java.util.Iterator<String> keys = codes.keys();
        while (keys.hasNext()) {
            // optInt gives 0 for a value that is not a number, so such an entry adds nothing above
            // the base of 1000.
            code = Math.max(code, codes.optInt(keys.next()) + 1);
        }
        try {
            codes.put(key, code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferencesUtils.putString(context, spName(context), KEY_PUNCH_REQUEST_CODES, codes.toString());
        return code;
    }

    private synchronized void removePunchRequestCode(Context context, String key) {
        JSONObject codes = getPunchRequestCodes(context);
        // A removed code can be handed out again: after removing 1001 from {start_A:1000,
        // end_A:1001}, the next new key gets 1001.
        codes.remove(key);
        SharedPreferencesUtils.putString(context, spName(context), KEY_PUNCH_REQUEST_CODES, codes.toString());
    }

    private JSONObject getPunchRequestCodes(Context context) {
        try {
            // The "{}" default makes a first read yield an empty object; stored text that does not
            // parse also gives an empty object, after which numbering starts again at 1000.
            return new JSONObject(SharedPreferencesUtils.getString(context, spName(context), KEY_PUNCH_REQUEST_CODES, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public void setOutFieldIntervalMinutes(Context context, String orgCode, int minutes) {
        SharedPreferencesUtils.putInt(context, spName(context), KEY_OUT_FIELD_INTERVAL + orgCode, minutes);
    }

    /**
     * -1 marks that the org's punch reminders are stopped.
     */
    public void setPunchState(Context context, String orgCode, int state) {
        SharedPreferencesUtils.putInt(context, spName(context), KEY_PUNCH_STATE + orgCode, state);
    }

    // ---- wallet ----

    @Nullable
    public PointsAccount getPointsAccount(Context context) {
        String json = SharedPreferencesUtils.getString(context, spName(context), KEY_POINTS_ACCOUNT, "");
        // No stored account, or an empty string, gives null rather than an empty account.
        return TextUtils.isEmpty(json) ? null : JsonUtil.fromJson(json, PointsAccount.class);
    }

    public void savePointsAccount(Context context, PointsAccount account) {
        SharedPreferencesUtils.putString(context, spName(context), KEY_POINTS_ACCOUNT, JsonUtil.toJson(account));
    }

    // ---- messages waiting to be sent ----

    /**
     * Keeps a message (for example a read receipt) until it is sent or withdrawn.
     */
    public synchronized void addMessage(Context context, PostMessage message) {
        Map<String, String> pending = getPendingMessages(context);
        // Keyed by delivery id, so adding a message whose id is already pending replaces the
        // earlier entry; each value is the message's own JSON, nested as a string inside the map's
        // JSON.
        pending.put(message.deliveryId, JsonUtil.toJson(message));
        SharedPreferencesUtils.putString(context, spName(context), KEY_PENDING_MESSAGES, JsonUtil.toJson(pending));
    }

    public synchronized void removeMessages(Context context, List<String> deliveryIds) {
        Map<String, String> pending = getPendingMessages(context);
        // Ids that are not pending are ignored; the map is written back even when nothing changed.
        for (String deliveryId : deliveryIds) {
            pending.remove(deliveryId);
        }
        SharedPreferencesUtils.putString(context, spName(context), KEY_PENDING_MESSAGES, JsonUtil.toJson(pending));
    }

    private Map<String, String> getPendingMessages(Context context) {
        String json = SharedPreferencesUtils.getString(context, spName(context), KEY_PENDING_MESSAGES, "");
        // Gson yields null for text such as "null"; that case and an empty preference both become
        // an empty HashMap, so callers get a map they can put into and remove from.
        Map<String, String> pending = TextUtils.isEmpty(json) ? null : new Gson().<Map<String, String>>fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
        return null == pending ? new HashMap<String, String>() : pending;
    }
}
