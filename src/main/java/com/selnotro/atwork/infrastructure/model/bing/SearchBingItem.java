/*
 * Wraps a search hit so it can appear in a shared list UI. The hit is either a bing message or a
 * post message, and every getter prefers bingMessage when it is set and otherwise reads message.
 * Both are stored as Serializable inside the parcel. Avatar, status, info and participant title
 * are always null, and selection is fixed at false.
 */
package com.selnotro.atwork.infrastructure.model.bing;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;

public class SearchBingItem implements ShowListItem{




    /**
     * At least one of these two must be set before any getter is called, because the message
     * fallback dereferences message without a null check.
     */
    public BingMessage bingMessage;
    public PostMessage message;

    public SearchBingItem setBingMessage(BingMessage bingMessage) {
        this.bingMessage = bingMessage;
        return this;
    }

    public SearchBingItem setMessage(PostMessage message) {
        this.message = message;
        return this;
    }

    public String getToId() {
        if(bingMessage != null) {
            return bingMessage.mBingId;
        }

        return message.to;
    }

    /**
     * With a bing message this is its discussion title. For a post, only discussion chats return
     * the recipient id, and every other chat type returns an empty string rather than null.
     */
    public String getTargetId() {
        if (bingMessage != null) {
            return bingMessage.getDiscussionTitle();
        }

        if(ChatType.Discussion == message.mToType) {
            return message.to;
        }
        return "";
    }

    public long getTime() {
        if(bingMessage != null) {
            return bingMessage.deliveryTime;
        }
        return message.deliveryTime;
    }

    @Override
    public String getId() {
        if(bingMessage != null) {
            return bingMessage.from;
        }else{
            return message.from;
        }

    }

    @Override
    public String getDomainId() {
        if(bingMessage != null) {
            return bingMessage.mFromDomain;
        }

        return message.mFromDomain;
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public String getTitle() {
        // A bing message that is not a BingTextMessage falls through to message.getContentText(),
        // so that case also needs message set.
        if(bingMessage != null && bingMessage instanceof BingTextMessage) {
            return ((BingTextMessage)bingMessage).mContent;
        }
        return message.getContentText();
    }

    @Override
    public String getParticipantTitle() {
        return null;
    }

    /**
     * Returns the raw title rather than a pinyin form, so sorting or matching on pinyin compares
     * the content text itself.
     */
    @Override
    public String getTitlePinyin() {
        return getTitle();
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public String getInfo() {
        return null;
    }

    @Override
    public boolean isSelect() {
        return false;
    }

    /**
     * Does nothing, so isSelect stays false whatever the list asks.
     */
    @Override
    public void select(boolean isSelect) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both fields are written through Java serialization, so the message classes must be
        // Serializable.
        dest.writeSerializable(this.bingMessage);
        dest.writeSerializable(this.message);
    }

    public SearchBingItem() {
    }

    protected SearchBingItem(Parcel in) {
        // The value read back is cast to BingTextMessage, so a parcelled item is expected to hold
        // a text bing message or none.
        this.bingMessage = (BingTextMessage) in.readSerializable();
        this.message = (PostMessage) in.readSerializable();
    }

    public static final Parcelable.Creator<SearchBingItem> CREATOR = new Parcelable.Creator<SearchBingItem>() {
        @Override
        public SearchBingItem createFromParcel(Parcel source) {
            return new SearchBingItem(source);
        }

        @Override
        public SearchBingItem[] newArray(int size) {
            return new SearchBingItem[size];
        }
    };
}
