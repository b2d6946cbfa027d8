/*
 * A ShowListItem that carries only a letter. The id, title, pinyin and participant title all
 * return that letter, and the other getters return null or false. It travels through a Parcel as
 * that one string.
 */
package com.selnotro.atwork.modules.friend.model;

import android.os.Parcel;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * Header row of the friend list: the first letter of the friends that follow it ("#" for names
 * that do not start with a letter).
 */
public class FirstLetterItem implements ShowListItem {

    /**
     * Public and mutable, and since it also serves as the id, changing it changes getId.
     */
    public String letter;

    public FirstLetterItem(String letter) {
        this.letter = letter;
    }

    /**
     * Reads the single string written by writeToParcel; if fields are added, both methods must
     * read and write them in the same order.
     */
    protected FirstLetterItem(Parcel in) {
        this.letter = in.readString();
    }

    @Override
    public String getId() {
        return letter;
    }

    @Override
    public String getDomainId() {
        return null;
    }

    @Override
    public String getTitle() {
        return letter;
    }

    @Override
    public String getTitlePinyin() {
        return letter;
    }

    @Override
    public String getParticipantTitle() {
        return letter;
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
        // select does nothing, so a header row can never become selected.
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
        dest.writeString(this.letter);
    }

    /**
     * Rebuilds items from a Parcel through the protected constructor, as Parcelable requires.
     */
    public static final Creator<FirstLetterItem> CREATOR = new Creator<FirstLetterItem>() {
        @Override
        public FirstLetterItem createFromParcel(Parcel source) {
            return new FirstLetterItem(source);
        }

        @Override
        public FirstLetterItem[] newArray(int size) {
            return new FirstLetterItem[size];
        }
    };
}
