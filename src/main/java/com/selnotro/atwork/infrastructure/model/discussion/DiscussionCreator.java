/*
 * Gson maps the snake_case JSON keys onto this class's fields, and it implements Parcelable so
 * Android can pass it between components. The parcel keeps a fixed field order, with nested
 * MoreSettings written as its own Parcelable. writeToParcel and the Parcel constructor must change
 * together.
 */
package com.selnotro.atwork.infrastructure.model.discussion;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DiscussionCreator implements Parcelable {

    /**
     * Times are kept as JSON strings here except create_time, which is parsed into a long.
     */
    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("join_time")
    public String joinTime;

    @SerializedName("modify_time")
    public String modifyTime;

    @SerializedName("more_settings")
    public MoreSettings moreSettings;

    @SerializedName("user_id")
    public String mUserId;

    /**
     * When the discussion was created.
     */
    @SerializedName("create_time")
    public long mTimestamp;

    /**
     * A no-argument constructor lets Gson build instances without Unsafe allocation, so field
     * initialisers would run.
     */
    public DiscussionCreator() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mDomainId);
        dest.writeString(this.joinTime);
        dest.writeString(this.modifyTime);
        // Passes the same flags on to MoreSettings; a null moreSettings is written as null and
        // read back as null.
        dest.writeParcelable(this.moreSettings, flags);
        dest.writeString(this.mUserId);
        dest.writeLong(this.mTimestamp);
    }

    protected DiscussionCreator(Parcel in) {
        this.mDomainId = in.readString();
        this.joinTime = in.readString();
        this.modifyTime = in.readString();
        // MoreSettings' class loader is passed so the nested Parcelable can be found when reading
        // from another process.
        this.moreSettings = in.readParcelable(MoreSettings.class.getClassLoader());
        this.mUserId = in.readString();
        // The timestamp is the last field written, so it must stay last on both sides.
        this.mTimestamp = in.readLong();
    }

    public static final Creator<DiscussionCreator> CREATOR = new Creator<DiscussionCreator>() {
        @Override
        public DiscussionCreator createFromParcel(Parcel source) {
            return new DiscussionCreator(source);
        }

        @Override
        public DiscussionCreator[] newArray(int size) {
            return new DiscussionCreator[size];
        }
    };
}
