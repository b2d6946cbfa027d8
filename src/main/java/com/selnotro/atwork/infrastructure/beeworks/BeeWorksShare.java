/*
 * Models the share settings for the QQ and WeChat targets, filled by Gson from the "qq" and
 * "weixin" keys and passed between components as Parcelables. The top level holds a QQShare, which
 * wraps a Share under "android", and a Share used directly for WeChat. Every class writes its
 * fields to a Parcel in one order and reads them back in the same order in its Parcel constructor.
 */
package com.selnotro.atwork.infrastructure.beeworks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class BeeWorksShare implements Parcelable {

    @SerializedName("qq")
    public QQShare qqShare;

    @SerializedName("weixin")
    public Share weixinShare;

    public static BeeWorksShare fromJson(JSONObject jsonObject) {

        return new Gson().fromJson(jsonObject.toString(), BeeWorksShare.class);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order, qq then weixin, must match the reads in the Parcel constructor, or the two
        // objects would be swapped.
        dest.writeParcelable(this.qqShare, flags);
        dest.writeParcelable(this.weixinShare, flags);
    }

    public BeeWorksShare() {
    }

    protected BeeWorksShare(Parcel in) {
        this.qqShare = in.readParcelable(Share.class.getClassLoader());
        this.weixinShare = in.readParcelable(Share.class.getClassLoader());
    }

    /**
     * Android uses this creator to rebuild the object from a Parcel by delegating to the protected
     * constructor.
     */
    public static final Parcelable.Creator<BeeWorksShare> CREATOR = new Parcelable.Creator<BeeWorksShare>() {
        @Override
        public BeeWorksShare createFromParcel(Parcel source) {
            return new BeeWorksShare(source);
        }

        @Override
        public BeeWorksShare[] newArray(int size) {
            return new BeeWorksShare[size];
        }
    };


    /**
     * One target's switch and app id, used directly for WeChat and nested under "android" for QQ.
     */
    public static class Share implements Parcelable {
        @SerializedName("enabled")
        public boolean enabled;

        @SerializedName("appId")
        public String appId;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // enabled travels as one byte, 1 or 0, and the reader treats any nonzero byte as true.
            dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
            dest.writeString(this.appId);
        }

        public Share() {
        }

        protected Share(Parcel in) {
            // Reads follow the write order: the flag byte first, then appId.
            this.enabled = in.readByte() != 0;
            this.appId = in.readString();
        }

        public static final Parcelable.Creator<Share> CREATOR = new Parcelable.Creator<Share>() {
            @Override
            public Share createFromParcel(Parcel source) {
                return new Share(source);
            }

            @Override
            public Share[] newArray(int size) {
                return new Share[size];
            }
        };
    }


    /**
     * Adds a level of nesting so that the QQ settings sit under an "android" key.
     */
    public static class QQShare implements Parcelable {
        @SerializedName("android")
        public Share androidShare;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.androidShare, flags);
        }

        public QQShare() {
        }

        protected QQShare(Parcel in) {
            // Reads back the single nested Share written by writeToParcel, which may be null.
            this.androidShare = in.readParcelable(Share.class.getClassLoader());
        }

        public static final Parcelable.Creator<QQShare> CREATOR = new Parcelable.Creator<QQShare>() {
            @Override
            public QQShare createFromParcel(Parcel source) {
                return new QQShare(source);
            }

            @Override
            public QQShare[] newArray(int size) {
                return new QQShare[size];
            }
        };
    }
}
