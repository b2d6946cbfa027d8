/*
 * Describes meeting configuration from JSON: a string naming the SDK and, under the Agora key, an
 * entity holding an app id. The outer object and AgoraEntity are both Parcelable. The outer object
 * writes the entity with writeParcelable and reads it back with AgoraEntity's class loader, so the
 * entity may be null on either side.
 */
package com.selnotro.atwork.infrastructure.beeworks;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class BeeWorksMeeting implements Parcelable {
    @SerializedName("sdk")
    public String sdk;

    /**
     * Gson matches keys case-sensitively, so only a key spelled Agora with a capital A fills this
     * field. A lowercase agora leaves it null.
     */
    @SerializedName("Agora")
    public AgoraEntity agora;

    /**
     * Parsing goes through JsonUtil. A null jsonObject throws NullPointerException before any
     * parsing starts.
     */
    public static BeeWorksMeeting fromJson(JSONObject jsonObject) {
        return JsonUtil.fromJson(jsonObject.toString(), BeeWorksMeeting.class);
    }

    public BeeWorksMeeting() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sdk);
        dest.writeParcelable(this.agora, flags);
    }

    protected BeeWorksMeeting(Parcel in) {
        this.sdk = in.readString();
        this.agora = in.readParcelable(AgoraEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<BeeWorksMeeting> CREATOR = new Parcelable.Creator<BeeWorksMeeting>() {
        @Override
        public BeeWorksMeeting createFromParcel(Parcel source) {
            return new BeeWorksMeeting(source);
        }

        @Override
        public BeeWorksMeeting[] newArray(int size) {
            return new BeeWorksMeeting[size];
        }
    };

    public static class AgoraEntity implements Parcelable {
        @SerializedName("appId")
        public String appId;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only appId is written, so the Parcel constructor must read back exactly one string.
            dest.writeString(this.appId);
        }

        public AgoraEntity() {
        }

        protected AgoraEntity(Parcel in) {
            this.appId = in.readString();
        }

        public static final Parcelable.Creator<AgoraEntity> CREATOR = new Parcelable.Creator<AgoraEntity>() {
            @Override
            public AgoraEntity createFromParcel(Parcel source) {
                return new AgoraEntity(source);
            }

            @Override
            public AgoraEntity[] newArray(int size) {
                return new AgoraEntity[size];
            }
        };
    }
}
