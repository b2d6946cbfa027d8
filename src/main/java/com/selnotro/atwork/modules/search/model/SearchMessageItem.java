/*
 * Carries one message hit from the search as a list row: the title, domain and avatar come from
 * its session, and the info line is the matched text. It is parcelable, writing the session as a
 * Serializable and the two strings after it.
 */
package com.selnotro.atwork.modules.search.model;

import android.os.Parcel;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.utils.AvatarLoader;

/**
 * A chat message found by the message search: the session it belongs to, the matched text and the
 * message's delivery id (the chat screen opens positioned at it).
 */
public class SearchMessageItem implements ShowListItem {

    public ChatSession session;

    public String content;

    public String msgId;

    public SearchMessageItem() {
    }

    protected SearchMessageItem(Parcel in) {
        // Reads in the same order writeToParcel writes: session, content, then msgId.
        this.session = (ChatSession) in.readSerializable();
        this.content = in.readString();
        this.msgId = in.readString();
    }

    @Override
    public String getId() {
        // The delivery id doubles as the row's id.
        return msgId;
    }

    @Override
    public String getDomainId() {
        // Without a session the domain, title and avatar are all null.
        return null == session ? null : session.mDomainId;
    }

    @Override
    public String getTitle() {
        return null == session ? null : session.name;
    }

    @Override
    public String getTitlePinyin() {
        return null;
    }

    @Override
    public String getParticipantTitle() {
        // Same as the title: the session name.
        return getTitle();
    }

    @Override
    public String getInfo() {
        return content;
    }

    @Override
    public String getAvatar() {
        return null == session ? null : AvatarLoader.getAvatarUrl(session);
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public boolean isSelect() {
        // Rows of this kind are never selected; select below ignores the flag.
        return false;
    }

    @Override
    public void select(boolean isSelect) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor.
        dest.writeSerializable(this.session);
        dest.writeString(this.content);
        dest.writeString(this.msgId);
    }

    public static final Creator<SearchMessageItem> CREATOR = new Creator<SearchMessageItem>() {
        @Override
        public SearchMessageItem createFromParcel(Parcel source) {
            return new SearchMessageItem(source);
        }

        @Override
        public SearchMessageItem[] newArray(int size) {
            return new SearchMessageItem[size];
        }
    };
}
