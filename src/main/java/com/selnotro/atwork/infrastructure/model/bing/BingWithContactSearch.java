/*
 * Wraps a contact so a search result list can show it while also carrying a count of matching
 * bings. Every ShowListItem method forwards to mContact, so the item displays and selects exactly
 * as that contact. mCount is the only state this class adds.
 */
package com.selnotro.atwork.infrastructure.model.bing;

import android.os.Parcel;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A search hit: a contact and how many bings match the search with that contact. It shows as
 * the contact.
 */
public class BingWithContactSearch implements ShowListItem {

    /**
     * Set by the caller after construction. Every getter reads through it, so it must be set
     * before the item is shown.
     */
    public ShowListItem mContact;

    /**
     * Not used by any method here apart from parceling.
     */
    public int mCount;

    @Override
    public String getId() {
        return mContact.getId();
    }

    @Override
    public String getDomainId() {
        return mContact.getDomainId();
    }

    @Override
    public String getTitle() {
        return mContact.getTitle();
    }

    @Override
    public String getTitlePinyin() {
        return mContact.getTitlePinyin();
    }

    @Override
    public String getParticipantTitle() {
        return mContact.getParticipantTitle();
    }

    @Override
    public String getInfo() {
        return mContact.getInfo();
    }

    @Override
    public String getAvatar() {
        return mContact.getAvatar();
    }

    @Override
    public String getStatus() {
        return mContact.getStatus();
    }

    @Override
    public boolean isSelect() {
        return mContact.isSelect();
    }

    /**
     * Changes the wrapped contact's own flag, so the choice is also seen by any other holder of
     * the same contact object.
     */
    @Override
    public void select(boolean isSelect) {
        mContact.select(isSelect);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the contact's class name too, so the reader can rebuild whichever
        // ShowListItem type it was. mCount follows and must be read second.
        dest.writeParcelable(mContact, flags);
        dest.writeInt(mCount);
    }

    protected BingWithContactSearch(Parcel in) {
        // The class loader lets Parcel find the contact's concrete class from the stored name.
        mContact = in.readParcelable(ShowListItem.class.getClassLoader());
        mCount = in.readInt();
    }

    public BingWithContactSearch() {
    }

    public static final Creator<BingWithContactSearch> CREATOR = new Creator<BingWithContactSearch>() {
        @Override
        public BingWithContactSearch createFromParcel(Parcel source) {
            return new BingWithContactSearch(source);
        }

        @Override
        public BingWithContactSearch[] newArray(int size) {
            return new BingWithContactSearch[size];
        }
    };
}
