/*
 * Parcelable holder with no fields, nested inside DiscussionOwner. Its writer emits nothing and
 * its Parcel constructor reads nothing, so the two stay in step.
 */
package com.selnotro.atwork.infrastructure.model.discussion;

import android.os.Parcel;
import android.os.Parcelable;

public class MoreSettings implements Parcelable {


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public MoreSettings() {
    }

    protected MoreSettings(Parcel in) {
    }

    public static final Creator<MoreSettings> CREATOR = new Creator<MoreSettings>() {
        @Override
        public MoreSettings createFromParcel(Parcel source) {
            return new MoreSettings(source);
        }

        @Override
        public MoreSettings[] newArray(int size) {
            return new MoreSettings[size];
        }
    };
}
