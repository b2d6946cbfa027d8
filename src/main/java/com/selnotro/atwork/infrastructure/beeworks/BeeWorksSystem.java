/*
 * Holds the system config type and navigation settings, which Gson maps from "configType" and
 * "navigation", and carries them across components as a Parcelable. writeToParcel writes the
 * string first and then the navigation object, and the Parcel constructor reads them in that same
 * order.
 */
package com.selnotro.atwork.infrastructure.beeworks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BeeWorksSystem implements Parcelable {

    @SerializedName("configType")
    public String configType;

    @SerializedName("navigation")
    public BeeWorksNavigation navigation;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.configType);
        // Navigation is written after configType, so its read must come second.
        dest.writeParcelable(this.navigation, flags);
    }

    public BeeWorksSystem() {
    }

    protected BeeWorksSystem(Parcel in) {
        this.configType = in.readString();
        this.navigation = in.readParcelable(BeeWorksNavigation.class.getClassLoader());
    }

    /**
     * Rebuilds instances from a Parcel for Android's Parcelable mechanism.
     */
    public static final Parcelable.Creator<BeeWorksSystem> CREATOR = new Parcelable.Creator<BeeWorksSystem>() {
        @Override
        public BeeWorksSystem createFromParcel(Parcel source) {
            return new BeeWorksSystem(source);
        }

        @Override
        public BeeWorksSystem[] newArray(int size) {
            return new BeeWorksSystem[size];
        }
    };
}
