/*
 * A plain text row that labels a section of the search results; apart from the two title getters,
 * every getter returns null or false. It survives parcelling by writing the title and the centered
 * flag.
 */
package com.selnotro.atwork.modules.search.model;

import android.os.Parcel;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * Section title row of the search results ("Contacts", "Groups"...). A centered title is the
 * notice shown under a too long user list.
 */
public class SearchTextTitleItem implements ShowListItem {

    public String title;

    /**
     * Defaults to false, so rows built with the constructor are normal section titles.
     */
    public boolean centered = false;

    public SearchTextTitleItem(String title) {
        this.title = title;
    }

    protected SearchTextTitleItem(Parcel in) {
        this.title = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false; any non-zero byte reads back
        // as true.
        this.centered = in.readByte() != 0;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getDomainId() {
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getTitlePinyin() {
        return null;
    }

    @Override
    public String getParticipantTitle() {
        // Both title getters return the same text.
        return title;
    }

    @Override
    public String getInfo() {
        return null;
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public boolean isSelect() {
        return false;
    }

    /**
     * Title rows ignore selection; isSelect stays false.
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
        dest.writeString(this.title);
        dest.writeByte(this.centered ? (byte) 1 : (byte) 0);
    }

    public static final Creator<SearchTextTitleItem> CREATOR = new Creator<SearchTextTitleItem>() {
        @Override
        public SearchTextTitleItem createFromParcel(Parcel source) {
            return new SearchTextTitleItem(source);
        }

        @Override
        public SearchTextTitleItem[] newArray(int size) {
            return new SearchTextTitleItem[size];
        }
    };
}
