/*
 * Adds one string, targetUrl, to the fields App already parcels, and appends it after them.
 */
package com.selnotro.atwork.infrastructure.model.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A feature of this app offered as an app; targetUrl names the screen it opens.
 */
public class SystemApp extends App {

    public String targetUrl;

    public SystemApp() {
    }

    /**
     * super(in) must run first because App's fields come first in the parcel. targetUrl is the
     * last value read.
     */
    protected SystemApp(Parcel in) {
        super(in);
        this.targetUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the parent's fields first to match the read order in the constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.targetUrl);
    }

    public static final Parcelable.Creator<SystemApp> CREATOR = new Parcelable.Creator<SystemApp>() {
        @Override
        public SystemApp createFromParcel(Parcel source) {
            return new SystemApp(source);
        }

        @Override
        public SystemApp[] newArray(int size) {
            return new SystemApp[size];
        }
    };
}
