/*
 * Collects the values for opening a chat item through chained setters, each storing one public
 * field and returning the same builder. fromListItem fills session, name, identifier and domain id
 * from a ShowListItem and copies the enabled flag only when that item is an App. Avatar, org id
 * and post message stay null unless the caller sets them afterwards.
 */
package com.selnotro.atwork.modules.chat.builder;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;

public class ChatItemBuilder {

    /**
     * Stays at Java's default false unless set explicitly or the list item is an App.
     */
    public boolean appEnabled;

    public String mName;

    public String mAvatar;

    public String mIdentifier;

    public String mDomainId;

    public String mOrgId;

    public PostMessage postMessage;

    public SessionType session;

    public static ChatItemBuilder create() {
        return new ChatItemBuilder();
    }

    /**
     * The name comes from the participant title; nothing is checked, so a null listItem throws on
     * its first getter call.
     */
    public static ChatItemBuilder fromListItem(SessionType session, ShowListItem listItem) {
        ChatItemBuilder builder = create()
                .setSession(session)
                .setName(listItem.getParticipantTitle())
                .setIdentifier(listItem.getId())
                .setDomainId(listItem.getDomainId());

        if(listItem instanceof App) {
            App app = (App) listItem;
            builder.setAppEnabled(app.isEnabled());
        }

        return builder;
    }

    /**
     * Every setter overwrites its field and returns this, so calls chain in any order and the last
     * value set wins.
     */
    public ChatItemBuilder setSession(SessionType session) {
        this.session = session;
        return this;
    }

    public ChatItemBuilder setName(String name) {
        this.mName = name;
        return this;
    }

    public ChatItemBuilder setAvatar(String avatar) {
        this.mAvatar = avatar;
        return this;
    }

    public ChatItemBuilder setIdentifier(String identifier) {
        this.mIdentifier = identifier;
        return this;
    }

    public ChatItemBuilder setDomainId(String domainId) {
        this.mDomainId = domainId;
        return this;
    }

    public ChatItemBuilder setOrgId(String orgId) {
        this.mOrgId = orgId;
        return this;
    }

    public ChatItemBuilder setPostMessage(PostMessage postMessage) {
        this.postMessage = postMessage;
        return this;
    }

    public ChatItemBuilder setAppEnabled(boolean appEnabled) {
        this.appEnabled = appEnabled;
        return this;
    }
}
