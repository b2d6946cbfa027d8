package com.selnotro.atwork.infrastructure.newmessage.post;

import android.content.Context;
import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BurnInfo;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A post: a chat (or system) message with a body. Besides its own keys every body carries the
 * sender's name and avatar (my_name, my_avatar), the name and avatar the receiver shows for the
 * session (display_name, display_avatar), the organization it is sent in (org_id), the source,
 * the deletion policy of burn-after-reading messages (deletion_policy, deletion_on) and, for
 * emergency plans, "emergency". Posts sort by delivery time, oldest first.
 */
public abstract class PostMessage extends ChatMessage2 implements Comparable<PostMessage> {

    public static final String KEY_MY_NAME = "my_name";
    public static final String KEY_MY_AVATAR = "my_avatar";
    public static final String KEY_DISPLAY_NAME = "display_name";
    public static final String KEY_DISPLAY_AVATAR = "display_avatar";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_ORG_ID = "org_id";
    public static final String KEY_DELETION_POLICY = "deletion_policy";
    public static final String KEY_DELETION_ON = "deletion_on";
    public static final String KEY_EMERGENCY = "emergency";

    /**
     * What a message shows as, one per kind of chat item.
     */
    public enum MessageType {
        Text,
        Image,
        File,
        Voice,
        MicroVideo,
        Article,
        Share,
        System,
        HistoryDivider,
        AUDIOMEETING,
        VOIP,
        MULTIPART,
        TEMPLATE,
        BING_TEXT,
        BING_VOICE,
        BING_CONFIRM,
        MEETING_NOTICE,
        RED_ENVELOP,
        RED_ENVELOP_GRABBED,
        RED_ENVELOP_ROLLBACK,
        Event,
        Notice,
        UNKNOWN
    }

    /**
     * Emergency plan a message belongs to; members confirm they received it.
     */
    public static class EmergencyInfo implements java.io.Serializable {
        @Expose
        public String mPlanId;

        @Expose
        public boolean mConfirmed;

        public static EmergencyInfo fromMap(Map<String, Object> map) {
            EmergencyInfo info = new EmergencyInfo();
            info.mPlanId = getString(map, "plan_id");
            info.mConfirmed = getBoolean(map, "confirmed");
            return info;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("plan_id", mPlanId);
            map.put("confirmed", mConfirmed);
            return map;
        }
    }

    @Expose
    public String mMyName;

    @Expose
    public String mMyAvatar;

    @Expose
    public String mDisplayName;

    @Expose
    public String mDisplayAvatar;

    @Expose
    public String source;

    @Expose
    public String mDeletionPolicy;

    @Expose
    public long mDeletionOn;

    @Expose
    public BurnInfo mBurnInfo;

    @Expose
    public EmergencyInfo mEmergencyInfo;

    /**
     * Whether the item is ticked in the chat's multi-select mode; never stored.
     */
    public boolean select;

    public abstract MessageType getType();

    /**
     * Short text for session lists and notifications.
     */
    public String getPreviewText() {
        return "";
    }

    public String getSubtitle() {
        return "";
    }

    /**
     * Text content of the message, used to search it; null when it has none.
     */
    public String getContentText() {
        return null;
    }

    public String getContent() {
        return "";
    }

    public String getTitle() {
        return "";
    }

    public Map<String, Object> getExtras() {
        return new HashMap<>();
    }

    public boolean isSaveable() {
        return true;
    }

    public boolean isRevocable() {
        return true;
    }

    public boolean isShowable() {
        return true;
    }

    public boolean isForwardable() {
        return false;
    }

    public boolean isCopyable() {
        return false;
    }

    public boolean isCollectable() {
        return false;
    }

    public boolean isDeletable() {
        return true;
    }

    public boolean isEditable() {
        return false;
    }

    public boolean isBurnEnabled() {
        return null != mBurnInfo;
    }

    /**
     * Seconds a burn-after-reading message stays readable; 0 for other messages.
     */
    public long getBurnSeconds() {
        return null == mBurnInfo ? 0 : mBurnInfo.mReadTime;
    }

    /**
     * The message was withdrawn by its sender.
     */
    public boolean isUndo() {
        return MessageStatus.UnDo == chatStatus;
    }

    /**
     * Shown as a centered system line rather than a bubble: withdrawn messages and system tips.
     */
    public boolean isSystemStyle() {
        return isUndo() || MessageType.System == getType();
    }

    /**
     * An ack must not turn a withdrawn or hidden message back into a sent one.
     */
    public boolean isStatusLocked() {
        return MessageStatus.UnDo == chatStatus || MessageStatus.Hide == chatStatus;
    }

    public boolean shouldIgnore() {
        return MessageStatus.Hide == chatStatus;
    }

    /**
     * Burn-after-reading content is never shown outside the chat.
     */
    public boolean shouldHideContent() {
        return isBurnEnabled();
    }

    public boolean isEmergency() {
        return null != mEmergencyInfo;
    }

    public boolean isEmergencyConfirmed() {
        return isEmergency() && mEmergencyInfo.mConfirmed;
    }

    /**
     * An unconfirmed emergency message notifies even in an open session.
     */
    public boolean isForcedNotify() {
        return isEmergency() && !mEmergencyInfo.mConfirmed;
    }

    /**
     * Emergency messages use the whole width of the chat.
     */
    public boolean isFullWidth() {
        return isEmergency();
    }

    /**
     * Fills the outgoing fields: sender and receiver, the sender's name and avatar, and the name
     * and avatar of the session it is shown in on the other side (from target, which may be
     * null). A message without a delivery id gets a new one; it is stamped with the current time.
     */
    public void prepareToSend(Context context, String from, String to, String toDomain,
                              ChatType fromType, ChatType toType, MessageBodyType bodyType,
                              String orgId, ShowListItem target, String myName, String myAvatar) {
        if (null == deliveryId) {
            deliveryId = UUID.randomUUID().toString();
        }
        this.from = from;
        this.to = to;
        this.mToDomain = toDomain;
        this.mFromType = fromType;
        this.mToType = toType;
        this.mBodyType = bodyType;
        this.mOrgId = orgId;
        this.mMyName = myName;
        this.mMyAvatar = myAvatar;
        if (null != target) {
            this.mDisplayName = target.getTitle();
            this.mDisplayAvatar = target.getAvatar();
        }
        this.chatSendType = ChatSendType.SENDER;
        this.chatStatus = MessageStatus.Sending;
        this.read = ReadStatus.AbsolutelyRead;
        this.deliveryTime = DateUtils.getCurrentTimeWithOffset();
    }

    /**
     * Reads the keys every body carries.
     */
    protected void parseBaseBody(Map<String, Object> body) {
        if (null == body) {
            return;
        }
        mMyName = getString(body, KEY_MY_NAME);
        mMyAvatar = getString(body, KEY_MY_AVATAR);
        mDisplayName = getString(body, KEY_DISPLAY_NAME);
        mDisplayAvatar = getString(body, KEY_DISPLAY_AVATAR);
        if (body.containsKey(KEY_SOURCE)) {
            source = getString(body, KEY_SOURCE);
        }
        if (body.containsKey(KEY_ORG_ID)) {
            mOrgId = getString(body, KEY_ORG_ID);
        }
        mDeletionPolicy = getString(body, KEY_DELETION_POLICY);
        mDeletionOn = getLong(body, KEY_DELETION_ON);
        if (body.get(KEY_EMERGENCY) instanceof Map) {
            mEmergencyInfo = EmergencyInfo.fromMap((Map<String, Object>) body.get(KEY_EMERGENCY));
        }
    }

    /**
     * Writes the keys every body carries; null values are left out.
     */
    protected void putCommon(Map<String, Object> body) {
        putIfNotNull(body, KEY_MY_NAME, mMyName);
        putIfNotNull(body, KEY_MY_AVATAR, mMyAvatar);
        putIfNotNull(body, KEY_DISPLAY_NAME, mDisplayName);
        putIfNotNull(body, KEY_DISPLAY_AVATAR, mDisplayAvatar);
        putIfNotNull(body, KEY_SOURCE, source);
        if (null != mOrgId && !mOrgId.isEmpty()) {
            body.put(KEY_ORG_ID, mOrgId);
        }
        if (null != mDeletionPolicy) {
            body.put(KEY_DELETION_POLICY, mDeletionPolicy);
            body.put(KEY_DELETION_ON, mDeletionOn);
        }
        if (null != mEmergencyInfo) {
            body.put(KEY_EMERGENCY, mEmergencyInfo.toMap());
        }
    }

    /**
     * The body keys of this kind of message, without the common ones.
     */
    public Map<String, Object> createPayload() {
        return new HashMap<>();
    }

    /**
     * The whole body: this message's keys and the common ones.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> body = createPayload();
        putCommon(body);
        return body;
    }

    @Override
    public int compareTo(@NonNull PostMessage another) {
        return Long.compare(deliveryTime, another.deliveryTime);
    }

    /**
     * Posts are the same message when their delivery ids are, so a set holds one copy of each.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof PostMessage && null != deliveryId && deliveryId.equals(((PostMessage) o).deliveryId);
    }

    @Override
    public int hashCode() {
        return null == deliveryId ? 0 : deliveryId.hashCode();
    }

    @Override
    public Map<String, Object> toPayloadMap() {
        Map<String, Object> map = new HashMap<>();
        putEnvelope(map);
        Map<String, Object> body = toMap();
        if (null != body) {
            map.put(KEY_BODY, body);
        }
        return map;
    }
}
