/*
 * Text chat messages are made for sending by newOutgoingMessage, which takes the sender from the
 * logged-in user, or rebuilt from a received map by fromMap; createPayload writes content back
 * along with the mention and burn keys. Mentions live in atAll and mAtUsers: setAtUsers fills the
 * list from handle info and isAtMe checks whether the logged-in user is among them. Translation
 * state sits in mTextTranslate, which createPayload does not send. A burn setting replaces the
 * preview text and blocks copying, collecting and forwarding, while content text and subtitle
 * still give the text.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.translate.TranslateResult;
import com.selnotro.atwork.infrastructure.model.user.LoginUser;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Text message (body_type TEXT). Body keys: content, text_type (1 when it mentions members),
 * at_all, at_users (a list of {user_id, domain_id, name}). The translation is kept locally only.
 */
public class TextChatMessage extends ChatPostMessage {

    /**
     * A member mentioned with @ in the text.
     */
    public static class AtUser implements Serializable {
        @Expose
        public String mUserId;

        @Expose
        public String mDomainId;

        @Expose
        public String mName;

        /**
         * user_id is put even when null, while domain_id and name go through putIfNotNull.
         */
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("user_id", mUserId);
            putIfNotNull(map, "domain_id", mDomainId);
            putIfNotNull(map, "name", mName);
            return map;
        }
    }

    @Expose
    public String text;

    @Expose
    public int textType;

    @Expose
    public boolean atAll;

    /**
     * Starts empty so fromMap can append; setAtUsers swaps in a new list, and readers still check
     * for null because the field is public.
     */
    @Expose
    public List<AtUser> mAtUsers = new ArrayList<>();

    /**
     * Set for a message this client cannot show; its text is then replaced by a notice.
     */
    @Expose
    public boolean isUnknown;

    /**
     * Null until a translation exists; every translation method below treats null as no
     * translation.
     */
    @Expose
    public TranslateResult mTextTranslate;

    /**
     * A text to a user, discussion or bing from the logged-in user (prepareToSend fills the
     * sender). With burnEnable the message is read once for burnCounts seconds and deleted
     * logically at deletionOn.
     */
    public static TextChatMessage newOutgoingMessage(Context context, String text, String to, String toDomain,
                                                     ChatType toType, String orgId, ShowListItem target,
                                                     boolean burnEnable, long burnCounts, long deletionOn,
                                                     String bingSenderId) {
        TextChatMessage message = new TextChatMessage();
        message.text = text;
        LoginUser loginUser = AccountManager.getInstance().getLoginUser(context);
        // Without a logged-in user the sender id, name and avatar are passed as null and
        // mFromDomain stays unset.
        message.prepareToSend(context, null == loginUser ? null : loginUser.mUserId, to, toDomain, ChatType.User, toType,
                MessageBodyType.Text, orgId, target,
                null == loginUser ? null : loginUser.getShowName(), null == loginUser ? null : loginUser.mAvatar);
        if (null != loginUser) {
            message.mFromDomain = loginUser.mDomainId;
        }
        message.mBingSenderId = bingSenderId;
        // Same burn setup as images: burnCounts becomes the read time and deletion is logical at
        // deletionOn; without burnEnable nothing is set.
        if (burnEnable) {
            message.mBurnInfo = new BurnInfo();
            message.mBurnInfo.mReadTime = burnCounts;
            message.mDeletionPolicy = "LOGICAL";
            message.mDeletionOn = deletionOn;
        }
        return message;
    }

    public static TextChatMessage fromMap(Map<String, Object> map) {
        TextChatMessage message = new TextChatMessage();
        message.parseCommon(map);
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        message.parseBaseBody(body);
        message.parseMediaBody(body);
        if (null != body) {
            message.text = getString(body, "content");
            message.textType = getInt(body, "text_type");
            message.atAll = getBoolean(body, "at_all");
            Object atUsers = body.get("at_users");
            // Two item forms are accepted: a map gives all three fields, and any other non-null
            // item is taken as a bare user id, so 42 becomes an AtUser with id "42" and no domain
            // or name. Null items are skipped.
            if (atUsers instanceof List) {
                for (Object item : (List) atUsers) {
                    if (item instanceof Map) {
                        AtUser atUser = new AtUser();
                        atUser.mUserId = getString((Map<String, Object>) item, "user_id");
                        atUser.mDomainId = getString((Map<String, Object>) item, "domain_id");
                        atUser.mName = getString((Map<String, Object>) item, "name");
                        message.mAtUsers.add(atUser);
                    } else if (null != item) {
                        AtUser atUser = new AtUser();
                        atUser.mUserId = String.valueOf(item);
                        message.mAtUsers.add(atUser);
                    }
                }
            }
            // A burn value that is not a map is ignored.
            if (body.containsKey("burn") && body.get("burn") instanceof Map) {
                message.mBurnInfo = BurnInfo.fromMap((Map<String, Object>) body.get("burn"));
            }
        }
        return message;
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        body.put("content", text);
        // Keys with default values are left out: text_type when 0, at_all when false and at_users
        // when the list is null or empty, while content is always put.
        if (0 != textType) {
            body.put("text_type", textType);
        }
        if (atAll) {
            body.put("at_all", true);
        }
        if (null != mAtUsers && !mAtUsers.isEmpty()) {
            List<Map<String, Object>> atUsers = new ArrayList<>();
            // Example: two mentioned users give an at_users list of two maps built by
            // AtUser.toMap.
            for (AtUser atUser : mAtUsers) {
                atUsers.add(atUser.toMap());
            }
            body.put("at_users", atUsers);
        }
        if (isBurnEnabled()) {
            body.put("burn", mBurnInfo.toMap());
        }
        return body;
    }

    public void setAtUsers(List<UserHandleInfo> users) {
        // The list is replaced before the null check, so passing null clears all mentions;
        // mShowName becomes the name.
        mAtUsers = new ArrayList<>();
        if (null == users) {
            return;
        }
        for (UserHandleInfo user : users) {
            AtUser atUser = new AtUser();
            atUser.mUserId = user.mUserId;
            atUser.mDomainId = user.mDomainId;
            atUser.mName = user.mShowName;
            mAtUsers.add(atUser);
        }
    }

    public void setAtAll(boolean atAll) {
        this.atAll = atAll;
    }

    /**
     * The logged-in user is mentioned, by name or through @all.
     */
    public boolean isAtMe(Context context) {
        // @all answers true at once, even when no user is listed; otherwise each listed id is
        // checked against the logged-in user.
        if (atAll) {
            return true;
        }
        if (null == mAtUsers) {
            return false;
        }
        for (AtUser atUser : mAtUsers) {
            if (User.isLoginUser(context, atUser.mUserId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The stored translation, "" when there is none.
     */
    public String getTranslationResult() {
        // Example: a translation still in progress with no result yet gives "" here while
        // isTranslating gives true.
        return null == mTextTranslate || null == mTextTranslate.mResult ? "" : mTextTranslate.mResult;
    }

    public boolean isTranslating() {
        return null != mTextTranslate && mTextTranslate.mTranslating;
    }

    /**
     * The translation (or the pending translation) is shown under the text.
     */
    public boolean isTranslationShown() {
        return null != mTextTranslate && mTextTranslate.mVisible;
    }

    /**
     * Shows or hides a translation the message already has; without one nothing changes.
     */
    public void setTranslateVisible(boolean visible) {
        if (null != mTextTranslate) {
            mTextTranslate.mVisible = visible;
        }
    }

    @Override
    public MessageType getType() {
        return MessageType.Text;
    }

    @Override
    public String getPreviewText() {
        // Burn messages hide their text in previews; otherwise the preview is the text itself.
        return isBurnEnabled() ? "[Burn after reading]" : text;
    }

    @Override
    public String getContentText() {
        return text;
    }

    @Override
    public String getSubtitle() {
        // Content text and subtitle give the text even for burn messages; only the preview hides
        // it.
        return text;
    }

    @Override
    public boolean isCopyable() {
        // Copying, collecting and forwarding are all refused for burn messages.
        return !isBurnEnabled();
    }

    @Override
    public boolean isCollectable() {
        return !isBurnEnabled();
    }

    @Override
    public boolean isForwardable() {
        return !isBurnEnabled();
    }
}
