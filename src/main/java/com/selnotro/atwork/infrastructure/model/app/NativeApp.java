package com.selnotro.atwork.infrastructure.model.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An Android package an organization offers; its package data comes from the first bundle.
 */
public class NativeApp extends App {

    public String pkgId;

    public String mPackageName;

    public String pkgNo;

    public String pkgSignature;

    /**
     * 1 while the package is being downloaded, so a second tap starts no second download; never
     * stored.
     */
    public int extraCode;

    public NativeApp() {
    }

    protected NativeApp(Parcel in) {
        super(in);
        this.pkgId = in.readString();
        this.mPackageName = in.readString();
        this.pkgNo = in.readString();
        this.pkgSignature = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.pkgId);
        dest.writeString(this.mPackageName);
        dest.writeString(this.pkgNo);
        dest.writeString(this.pkgSignature);
    }

    public static final Parcelable.Creator<NativeApp> CREATOR = new Parcelable.Creator<NativeApp>() {
        @Override
        public NativeApp createFromParcel(Parcel source) {
            return new NativeApp(source);
        }

        @Override
        public NativeApp[] newArray(int size) {
            return new NativeApp[size];
        }
    };
}
