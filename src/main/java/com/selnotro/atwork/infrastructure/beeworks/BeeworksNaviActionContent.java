/*
 * Carries one navigation action entry between screens as a Parcelable, and is read from JSON by
 * Gson through the title and value keys.
 */
package com.selnotro.atwork.infrastructure.beeworks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a navigation action: its label and the value it acts on.
 */
public class BeeworksNaviActionContent implements Parcelable {
    @SerializedName("title")
    public String mTitle;

    @SerializedName("value")
    public String mValue;

    public BeeworksNaviActionContent() {
    }

    /**
     * Reads the strings in the order writeToParcel writes them, title then value; changing one
     * order without the other swaps the two fields.
     */
    protected BeeworksNaviActionContent(Parcel in) {
        this.mTitle = in.readString();
        this.mValue = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mTitle);
        dest.writeString(this.mValue);
    }

    /**
     * Android uses this creator to rebuild single entries and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<BeeworksNaviActionContent> CREATOR = new Parcelable.Creator<BeeworksNaviActionContent>() {
        @Override
        public BeeworksNaviActionContent createFromParcel(Parcel source) {
            return new BeeworksNaviActionContent(source);
        }

        @Override
        public BeeworksNaviActionContent[] newArray(int size) {
            return new BeeworksNaviActionContent[size];
        }
    };
}
