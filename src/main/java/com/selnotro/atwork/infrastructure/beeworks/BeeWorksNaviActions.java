/*
 * Pairs an id, taken from the JSON key _id, with a navigation action, and passes both between
 * components as a Parcelable.
 */
package com.selnotro.atwork.infrastructure.beeworks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BeeWorksNaviActions implements Parcelable {
    @SerializedName("_id")
    public String id;

    @SerializedName("action")
    public BeeworksNaviBaseAction action;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeParcelable(this.action, flags);
    }

    public BeeWorksNaviActions() {
    }

    protected BeeWorksNaviActions(Parcel in) {
        this.id = in.readString();
        // writeParcelable records the concrete class name, so a subclass instance written here
        // comes back as that subclass. The base class's loader is used to find its CREATOR.
        this.action = in.readParcelable(BeeworksNaviBaseAction.class.getClassLoader());
    }

    public static final Parcelable.Creator<BeeWorksNaviActions> CREATOR = new Parcelable.Creator<BeeWorksNaviActions>() {
        @Override
        public BeeWorksNaviActions createFromParcel(Parcel source) {
            return new BeeWorksNaviActions(source);
        }

        @Override
        public BeeWorksNaviActions[] newArray(int size) {
            return new BeeWorksNaviActions[size];
        }
    };
}
