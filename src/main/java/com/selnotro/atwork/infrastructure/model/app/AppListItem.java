package com.selnotro.atwork.infrastructure.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An app's entry in the shortcut list of the "me" page (shortcut JSON: app_id, title, icon_3x,
 * group_order, sort_order, hidden).
 */
public class AppListItem implements Parcelable {

    @SerializedName("app_id")
    public String appId;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("icon_3x")
    public String icon3x;

    /**
     * Group the entry is shown in; groups show in ascending order.
     */
    @SerializedName("group_order")
    public int groupOrder;

    /**
     * Place inside the group, ascending.
     */
    @SerializedName("sort_order")
    public int mSortOrder;

    @SerializedName("hidden")
    public boolean hidden;

    public AppListItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appId);
        dest.writeString(this.mTitle);
        dest.writeString(this.icon3x);
        dest.writeInt(this.groupOrder);
        dest.writeInt(this.mSortOrder);
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
    }

    protected AppListItem(Parcel in) {
        this.appId = in.readString();
        this.mTitle = in.readString();
        this.icon3x = in.readString();
        this.groupOrder = in.readInt();
        this.mSortOrder = in.readInt();
        this.hidden = in.readByte() != 0;
    }

    public static final Creator<AppListItem> CREATOR = new Creator<AppListItem>() {
        @Override
        public AppListItem createFromParcel(Parcel source) {
            return new AppListItem(source);
        }

        @Override
        public AppListItem[] newArray(int size) {
            return new AppListItem[size];
        }
    };
}
