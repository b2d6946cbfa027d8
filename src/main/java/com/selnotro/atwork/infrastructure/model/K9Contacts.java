/*
 * Holds an id and three text values as an Android Parcelable, so the object can be written to a
 * Parcel and rebuilt from one.
 */
package com.selnotro.atwork.infrastructure.model;

import android.os.Parcel;
import android.os.Parcelable;

public class K9Contacts implements Parcelable {

    public String mId;

    public String firstText;

    public String secondText;

    public String thirdText;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor; mId is not written, so
        // rebuilt copies have it null.
        dest.writeString(this.firstText);
        dest.writeString(this.secondText);
        dest.writeString(this.thirdText);
    }

    public K9Contacts() {
    }

    protected K9Contacts(Parcel in) {
        this.firstText = in.readString();
        this.secondText = in.readString();
        this.thirdText = in.readString();
    }

    /**
     * Android calls this to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<K9Contacts> CREATOR = new Parcelable.Creator<K9Contacts>() {
        public K9Contacts createFromParcel(Parcel source) {
            return new K9Contacts(source);
        }

        public K9Contacts[] newArray(int size) {
            return new K9Contacts[size];
        }
    };
}
