/*
 * Holds a light app bundle's page settings, filled by Gson from JSON and passed between components
 * through a Parcel. Settings wraps a single Behaviour, which holds three enum fields and four
 * strings. A Parcel is read by position, not by name, so each class's writeToParcel and Parcel
 * constructor must use the same field order.
 */
package com.selnotro.atwork.infrastructure.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.app.enums.BannerType;
import com.selnotro.atwork.infrastructure.model.app.enums.ProgressBarType;
import com.selnotro.atwork.infrastructure.model.app.enums.ScreenMode;
import com.google.gson.annotations.SerializedName;

/**
 * Settings of a light app bundle: how its pages behave.
 */
public class Settings implements Parcelable {

    /**
     * Page behaviour of a light app.
     */
    public static class Behaviour implements Parcelable {
        /**
         * Parceled as an ordinal, not as its JSON text.
         */
        @SerializedName("screen_mode")
        public ScreenMode screenMode;

        /**
         * Kept as a plain string, so it goes through the Parcel unchanged.
         */
        @SerializedName("show_mode")
        public String showMode;

        @SerializedName("banner_type")
        public BannerType bannerType;

        @SerializedName("banner_prop")
        public String bannerProp;

        @SerializedName("progress_bar_type")
        public ProgressBarType progressBarType;

        @SerializedName("progress_bar_color")
        public String progressBarColor;

        @SerializedName("release")
        public String release;

        public Behaviour() {
        }

        /**
         * Reads the fields in the exact order writeToParcel writes them. Each enum comes back from
         * an int, where -1 stands for null.
         */
        protected Behaviour(Parcel in) {
            int tmpScreenMode = in.readInt();
            // The int indexes values(), so the enum's constant order must be the same when writing
            // and reading. For example, Normal is written as 1 and values()[1] gives Normal again.
            this.screenMode = tmpScreenMode == -1 ? null : ScreenMode.values()[tmpScreenMode];
            this.showMode = in.readString();
            int tmpBannerType = in.readInt();
            this.bannerType = tmpBannerType == -1 ? null : BannerType.values()[tmpBannerType];
            this.bannerProp = in.readString();
            int tmpProgressBarType = in.readInt();
            this.progressBarType = tmpProgressBarType == -1 ? null : ProgressBarType.values()[tmpProgressBarType];
            this.progressBarColor = in.readString();
            this.release = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the ordinal rather than the name. A null field becomes -1, which no ordinal
            // can be, so null survives the round trip.
            dest.writeInt(null == this.screenMode ? -1 : this.screenMode.ordinal());
            dest.writeString(this.showMode);
            dest.writeInt(null == this.bannerType ? -1 : this.bannerType.ordinal());
            dest.writeString(this.bannerProp);
            dest.writeInt(null == this.progressBarType ? -1 : this.progressBarType.ordinal());
            dest.writeString(this.progressBarColor);
            dest.writeString(this.release);
        }

        /**
         * readParcelable in the Settings constructor finds this CREATOR to rebuild the Behaviour.
         */
        public static final Creator<Behaviour> CREATOR = new Creator<Behaviour>() {
            @Override
            public Behaviour createFromParcel(Parcel source) {
                return new Behaviour(source);
            }

            @Override
            public Behaviour[] newArray(int size) {
                return new Behaviour[size];
            }
        };
    }

    /**
     * Null when the JSON has no behaviour object.
     */
    @SerializedName("behaviour")
    public Behaviour behaviour;

    public Settings() {
    }

    protected Settings(Parcel in) {
        // writeParcelable stores the class name before the fields, so a class loader is needed to
        // find Behaviour. A null behaviour round trips as null.
        this.behaviour = in.readParcelable(Behaviour.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.behaviour, flags);
    }

    public static final Creator<Settings> CREATOR = new Creator<Settings>() {
        @Override
        public Settings createFromParcel(Parcel source) {
            return new Settings(source);
        }

        @Override
        public Settings[] newArray(int size) {
            return new Settings[size];
        }
    };
}
