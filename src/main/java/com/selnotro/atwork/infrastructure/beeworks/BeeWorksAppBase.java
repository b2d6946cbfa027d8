/*
 * Holds an app's bundle id, name, build number and a per-platform customer build number. Gson
 * builds it from JSON by matching the SerializedName keys. As a Parcelable it passes between
 * Android components, and writeToParcel and the Parcel constructor must handle the fields in the
 * same order. The nested CustomerBuildNo is written as its own Parcelable, so it is rebuilt
 * through its own CREATOR.
 */
package com.selnotro.atwork.infrastructure.beeworks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class BeeWorksAppBase implements Parcelable {
    @SerializedName("bundleId")
    public String bundleId;

    @SerializedName("appName")
    public String appName;

    @SerializedName("buildNo")
    public int buildNo;

    @SerializedName("customerBuildNo")
    public CustomerBuildNo customerBuildNo;

    /**
     * A new Gson instance parses the JSON text on each call, and a null jsonObject throws
     * NullPointerException. JSON keys with no matching SerializedName are ignored, and absent keys
     * leave fields at their defaults (null, or 0 for buildNo).
     */
    public static BeeWorksAppBase fromJson(JSONObject jsonObject) {
        return new Gson().fromJson(jsonObject.toString(), BeeWorksAppBase.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bundleId);
        dest.writeString(this.appName);
        dest.writeInt(this.buildNo);
        dest.writeParcelable(this.customerBuildNo, flags);
    }

    public BeeWorksAppBase() {
    }

    protected BeeWorksAppBase(Parcel in) {
        this.bundleId = in.readString();
        this.appName = in.readString();
        this.buildNo = in.readInt();
        // Reading with CustomerBuildNo's class loader lets the Parcel find that class's CREATOR. A
        // null written for this field comes back as null.
        this.customerBuildNo = in.readParcelable(CustomerBuildNo.class.getClassLoader());
    }

    public static final Parcelable.Creator<BeeWorksAppBase> CREATOR = new Parcelable.Creator<BeeWorksAppBase>() {
        @Override
        public BeeWorksAppBase createFromParcel(Parcel source) {
            return new BeeWorksAppBase(source);
        }

        @Override
        public BeeWorksAppBase[] newArray(int size) {
            return new BeeWorksAppBase[size];
        }
    };

    public static class CustomerBuildNo implements Parcelable {
        /**
         * Maps the JSON key android to the Android build number, which is kept as a string rather
         * than an int.
         */
        @SerializedName("android")
        public String androidBuildNo;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.androidBuildNo);
        }

        public CustomerBuildNo() {
        }

        protected CustomerBuildNo(Parcel in) {
            this.androidBuildNo = in.readString();
        }

        public static final Parcelable.Creator<CustomerBuildNo> CREATOR = new Parcelable.Creator<CustomerBuildNo>() {
            @Override
            public CustomerBuildNo createFromParcel(Parcel source) {
                return new CustomerBuildNo(source);
            }

            @Override
            public CustomerBuildNo[] newArray(int size) {
                return new CustomerBuildNo[size];
            }
        };
    }
}
