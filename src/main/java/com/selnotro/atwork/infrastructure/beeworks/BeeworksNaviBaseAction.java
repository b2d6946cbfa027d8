/*
 * Describes a navigation action: a type string and a list of content entries, which Gson maps from
 * "type" and "contents". The action is carried as a Parcelable, writing the type and then the
 * list, and the Parcel constructor reads them back in the same order.
 */
package com.selnotro.atwork.infrastructure.beeworks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BeeworksNaviBaseAction implements Parcelable {

    @SerializedName("type")
    public String mType;

    @SerializedName("contents")
    public List<BeeworksNaviActionContent> contents;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mType);
        // writeList records each element's own type, so the elements must be types that a Parcel
        // can write.
        dest.writeList(this.contents);
    }

    public BeeworksNaviBaseAction() {
    }

    protected BeeworksNaviBaseAction(Parcel in) {
        this.mType = in.readString();
        // readList adds into a supplied list instead of creating one, so the empty list must exist
        // first, or adding elements would fail on null.
        this.contents = new ArrayList<BeeworksNaviActionContent>();
        in.readList(this.contents, BeeworksNaviActionContent.class.getClassLoader());
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<BeeworksNaviBaseAction> CREATOR = new Parcelable.Creator<BeeworksNaviBaseAction>() {
        @Override
        public BeeworksNaviBaseAction createFromParcel(Parcel source) {
            return new BeeworksNaviBaseAction(source);
        }

        @Override
        public BeeworksNaviBaseAction[] newArray(int size) {
            return new BeeworksNaviBaseAction[size];
        }
    };
}
