/*
 * Request model for selecting contacts. Gson fills it from JSON, and Android can pass it between
 * components as a Parcelable. Its one int, filterSenior, is the whole parcel payload.
 */
package com.selnotro.atwork.cordova.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BasicSelectContactRequestJson implements Parcelable {

    /**
     * Defaults to 1 when the JSON leaves out filterSenior or when the no-arg constructor is used.
     */
    @SerializedName("filterSenior")
    public int filterSenior = 1;

    public BasicSelectContactRequestJson() {

    }

    /**
     * Protected so that subclasses can call super(in) to read this int first and then their own
     * fields, in the order writeToParcel writes them.
     */
    protected BasicSelectContactRequestJson(Parcel in) {
        this.filterSenior = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.filterSenior);
    }

    public static final Creator<BasicSelectContactRequestJson> CREATOR = new Creator<BasicSelectContactRequestJson>() {
        @Override
        public BasicSelectContactRequestJson createFromParcel(Parcel source) {
            return new BasicSelectContactRequestJson(source);
        }

        @Override
        public BasicSelectContactRequestJson[] newArray(int size) {
            return new BasicSelectContactRequestJson[size];
        }
    };
}
