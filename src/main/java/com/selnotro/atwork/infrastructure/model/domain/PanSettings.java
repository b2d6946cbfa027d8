/*
 * Holds storage limits as longs for four scopes: organization, user, internal discussion and user
 * discussion. Each scope has a total limit and an item limit. A flag for user discussions sits
 * between the total limits and the item limits. Gson fills the fields from JSON. Parcel writing
 * and reading share one order.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PanSettings implements Parcelable {
    /**
     * Each limit is 0 when its key is absent from the JSON; this class gives no special meaning to
     * 0.
     */
    @SerializedName("org_total_limit")
    public long orgTotalLimit;

    @SerializedName("user_total_limit")
    public long userTotalLimit;

    @SerializedName("internal_discussion_total_limit")
    public long internalDiscussionTotalLimit;

    @SerializedName("user_discussion_total_limit")
    public long userDiscussionTotalLimit;

    /**
     * The only boolean; it sits between the four total limits and the four item limits in the
     * parcel stream.
     */
    @SerializedName("user_discussion_enabled")
    public boolean userDiscussionEnabled;

    @SerializedName("org_item_limit")
    public long orgItemLimit;

    @SerializedName("user_item_limit")
    public long userItemLimit;

    @SerializedName("internal_discussion_item_limit")
    public long internalDiscussionItemLimit;

    @SerializedName("user_discussion_item_limit")
    public long userDiscussionItemLimit;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is four total limits, the flag byte, then four item limits. The Parcel
        // constructor must read the same order, or limits swap between fields.
        dest.writeLong(this.orgTotalLimit);
        dest.writeLong(this.userTotalLimit);
        dest.writeLong(this.internalDiscussionTotalLimit);
        dest.writeLong(this.userDiscussionTotalLimit);
        dest.writeByte(this.userDiscussionEnabled ? (byte) 1 : (byte) 0);
        dest.writeLong(this.orgItemLimit);
        dest.writeLong(this.userItemLimit);
        dest.writeLong(this.internalDiscussionItemLimit);
        dest.writeLong(this.userDiscussionItemLimit);
    }

    public PanSettings() {
    }

    protected PanSettings(Parcel in) {
        // Each readLong matches the writeLong at the same position in writeToParcel.
        this.orgTotalLimit = in.readLong();
        this.userTotalLimit = in.readLong();
        this.internalDiscussionTotalLimit = in.readLong();
        this.userDiscussionTotalLimit = in.readLong();
        this.userDiscussionEnabled = in.readByte() != 0;
        this.orgItemLimit = in.readLong();
        this.userItemLimit = in.readLong();
        this.internalDiscussionItemLimit = in.readLong();
        this.userDiscussionItemLimit = in.readLong();
    }

    public static final Creator<PanSettings> CREATOR = new Creator<PanSettings>() {
        @Override
        public PanSettings createFromParcel(Parcel source) {
            return new PanSettings(source);
        }

        @Override
        public PanSettings[] newArray(int size) {
            return new PanSettings[size];
        }
    };
}
