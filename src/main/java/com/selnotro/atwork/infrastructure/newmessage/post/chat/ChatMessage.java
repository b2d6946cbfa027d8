/*
 * Holds what a shared link, article, business card or organization invitation shows, and maps it
 * to and from the snake_case body map. setUser and setOrganization fill the business card and
 * invitation fields from model objects. fromMap reads every key through ChatMessage2's getters.
 * toMap writes the same keys back, leaving out nulls and a zero create time.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What a shared link, article, business card or organization invitation shows: the content of a
 * share (SHARE) or article (ARTICLE) message.
 */
public class ChatMessage implements Serializable {

    /**
     * How the shared page opens.
     */
    public enum DisplayMode {
        DEFAULT,
        FULL_SCREEN;

        public static DisplayMode fromString(String value) {
            // The match ignores case, so "full_screen" gives FULL_SCREEN; null or any other value,
            // such as "POPUP", gives DEFAULT.
            return "FULL_SCREEN".equalsIgnoreCase(value) ? FULL_SCREEN : DEFAULT;
        }
    }

    @Expose
    public String id;

    @Expose
    public String url;

    /**
     * ArticleMessage and BusinessCardChatMessage use this title for their preview and content
     * text.
     */
    @Expose
    public String title;

    @Expose
    public String summary;

    @Expose
    public String coverMediaId;

    @Expose
    public String mCoverUrl;

    /**
     * Where the content comes from; "local://..." marks an article kept in the app.
     */
    @Expose
    public String contentSource;

    @Expose
    public long createTime;

    @Expose
    public String mLang;

    /**
     * Starts as DEFAULT, so toMap writes "DEFAULT" for display_mode unless this field has been set
     * to null.
     */
    @Expose
    public DisplayMode displayMode = DisplayMode.DEFAULT;

    @Expose
    public String mShareUserId;

    @Expose
    public String mShareDomainId;

    @Expose
    public String mShareName;

    @Expose
    public String mShareUserAvatar;

    @Expose
    public String mOrgCode;

    @Expose
    public String mOrgName;

    @Expose
    public String mOrgAvatar;

    @Expose
    public String mOrgDomainId;

    @Expose
    public String mOrgOwner;

    @Expose
    public String mOrgInviterName;

    @Expose
    public String mDescription;

    /**
     * Shares this user as a business card.
     */
    public void setUser(User user) {
        // A null user throws NullPointerException. Only these four share fields change; any
        // organization fields stay as they were.
        mShareUserId = user.mUserId;
        mShareDomainId = user.mDomainId;
        mShareName = user.getShowName();
        mShareUserAvatar = user.mAvatar;
    }

    /**
     * Invites to this organization.
     */
    public void setOrganization(Organization organization) {
        // A null organization throws NullPointerException. mOrgInviterName and mDescription are
        // not touched here.
        mOrgCode = organization.mOrgCode;
        mOrgName = organization.mName;
        mOrgAvatar = organization.mLogo;
        mOrgDomainId = organization.mDomainId;
        mOrgOwner = organization.mOwner;
    }

    public static ChatMessage fromMap(Map<String, Object> map) {
        ChatMessage message = new ChatMessage();
        // A null map gives an empty message with DEFAULT display mode rather than an exception.
        if (null == map) {
            return message;
        }
        message.id = ChatMessage2.getString(map, "id");
        message.url = ChatMessage2.getString(map, "url");
        message.title = ChatMessage2.getString(map, "title");
        message.summary = ChatMessage2.getString(map, "summary");
        message.coverMediaId = ChatMessage2.getString(map, "cover_media_id");
        message.mCoverUrl = ChatMessage2.getString(map, "cover_url");
        message.contentSource = ChatMessage2.getString(map, "content_source");
        message.createTime = ChatMessage2.getLong(map, "create_time");
        message.mLang = ChatMessage2.getString(map, "lang");
        // The value goes through DisplayMode.fromString, so an unknown display_mode becomes
        // DEFAULT.
        message.displayMode = DisplayMode.fromString(ChatMessage2.getString(map, "display_mode"));
        message.mShareUserId = ChatMessage2.getString(map, "share_user_id");
        message.mShareDomainId = ChatMessage2.getString(map, "share_domain_id");
        message.mShareName = ChatMessage2.getString(map, "share_name");
        message.mShareUserAvatar = ChatMessage2.getString(map, "share_avatar");
        message.mOrgCode = ChatMessage2.getString(map, "org_code");
        message.mOrgName = ChatMessage2.getString(map, "org_name");
        message.mOrgAvatar = ChatMessage2.getString(map, "org_avatar");
        message.mOrgDomainId = ChatMessage2.getString(map, "org_domain_id");
        message.mOrgOwner = ChatMessage2.getString(map, "org_owner");
        message.mOrgInviterName = ChatMessage2.getString(map, "org_inviter_name");
        message.mDescription = ChatMessage2.getString(map, "description");
        return message;
    }

    /**
     * The keys of fromMap; null values are left out.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        put(map, "id", id);
        put(map, "url", url);
        put(map, "title", title);
        put(map, "summary", summary);
        put(map, "cover_media_id", coverMediaId);
        put(map, "cover_url", mCoverUrl);
        put(map, "content_source", contentSource);
        // Zero counts as no create time and is left out rather than written as 0.
        if (0 != createTime) {
            map.put("create_time", createTime);
        }
        put(map, "lang", mLang);
        // Written as the enum name ("DEFAULT" or "FULL_SCREEN"), which fromString reads back; a
        // null mode leaves the key out.
        put(map, "display_mode", null == displayMode ? null : displayMode.name());
        put(map, "share_user_id", mShareUserId);
        put(map, "share_domain_id", mShareDomainId);
        put(map, "share_name", mShareName);
        put(map, "share_avatar", mShareUserAvatar);
        put(map, "org_code", mOrgCode);
        put(map, "org_name", mOrgName);
        put(map, "org_avatar", mOrgAvatar);
        put(map, "org_domain_id", mOrgDomainId);
        put(map, "org_owner", mOrgOwner);
        put(map, "org_inviter_name", mOrgInviterName);
        put(map, "description", mDescription);
        return map;
    }

    /**
     * Drops null values, so absent fields stay absent in the map instead of being sent as nulls.
     */
    private static void put(Map<String, Object> map, String key, String value) {
        if (null != value) {
            map.put(key, value);
        }
    }
}
