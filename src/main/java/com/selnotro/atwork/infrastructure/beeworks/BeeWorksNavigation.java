/*
 * Describes a navigation bar: background and font colors, a title, a layout value, one left action
 * and a list of right actions. The fields are filled from JSON through their SerializedName keys.
 * As a Parcelable it passes between components, and writeToParcel and the Parcel constructor
 * handle the six fields in the same order.
 */
package com.selnotro.atwork.infrastructure.beeworks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BeeWorksNavigation implements Parcelable {
    private static final String TAG = BeeWorksNavigation.class.getSimpleName();

    @SerializedName("backgroundColor")
    public String backgroundColor;

    @SerializedName("fontColor")
    public String fontColor;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("layout")
    public String layout;

    @SerializedName("leftAction")
    public BeeworksNaviBaseAction leftAction;

    @SerializedName("rightActions")
    public List<BeeworksNaviBaseAction> rightActions;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.backgroundColor);
        dest.writeString(this.fontColor);
        dest.writeString(this.mTitle);
        dest.writeString(this.layout);
        dest.writeParcelable(this.leftAction, flags);
        // writeList tags each element with its type, so every right action is written as a
        // Parcelable and can be read back with the action class loader.
        dest.writeList(this.rightActions);
    }

    public BeeWorksNavigation() {
    }

    protected BeeWorksNavigation(Parcel in) {
        this.backgroundColor = in.readString();
        this.fontColor = in.readString();
        this.mTitle = in.readString();
        this.layout = in.readString();
        this.leftAction = in.readParcelable(BeeworksNaviBaseAction.class.getClassLoader());
        // The list is created before reading, so rightActions comes back non-null even when an
        // empty or null list was written.
        this.rightActions = new ArrayList<BeeworksNaviBaseAction>();
        in.readList(this.rightActions, BeeworksNaviBaseAction.class.getClassLoader());
    }

    public static final Parcelable.Creator<BeeWorksNavigation> CREATOR = new Parcelable.Creator<BeeWorksNavigation>() {
        @Override
        public BeeWorksNavigation createFromParcel(Parcel source) {
            return new BeeWorksNavigation(source);
        }

        @Override
        public BeeWorksNavigation[] newArray(int size) {
            return new BeeWorksNavigation[size];
        }
    };
}
