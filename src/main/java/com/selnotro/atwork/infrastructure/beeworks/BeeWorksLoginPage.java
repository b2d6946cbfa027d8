/*
 * Carries login page customization read from JSON: background color and image, a custom value, and
 * default and normal register URLs. As a Parcelable, it writes and reads its five strings in the
 * same fixed order.
 */
package com.selnotro.atwork.infrastructure.beeworks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class BeeWorksLoginPage implements Parcelable {

    /**
     * The annotation value must match the JSON key exactly as spelled here, backgroupColor, or the
     * field stays null after parsing. The same holds for backgroupImage below.
     */
    @SerializedName("backgroupColor")
    public String backgroundColor;

    @SerializedName("backgroupImage")
    public String backgroundImage;

    @SerializedName("custom")
    public String customUrl;

    @SerializedName("defaultRegisterUrl")
    public String defaultRegisterUrl;

    @SerializedName("registerUrl")
    public String registerUrl;

    /**
     * Unlike BeeWorksEncryption.fromJson, there is no fallback for null, so a null jsonObject
     * throws NullPointerException.
     */
    public static BeeWorksLoginPage fromJson(JSONObject jsonObject) {
        return new Gson().fromJson(jsonObject.toString(), BeeWorksLoginPage.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.backgroundColor);
        dest.writeString(this.backgroundImage);
        dest.writeString(this.customUrl);
        dest.writeString(this.defaultRegisterUrl);
        dest.writeString(this.registerUrl);
    }

    public BeeWorksLoginPage() {
    }

    /**
     * This order must mirror writeToParcel, because Parcel returns values by position and not by
     * name.
     */
    protected BeeWorksLoginPage(Parcel in) {
        this.backgroundColor = in.readString();
        this.backgroundImage = in.readString();
        this.customUrl = in.readString();
        this.defaultRegisterUrl = in.readString();
        this.registerUrl = in.readString();
    }

    public static final Parcelable.Creator<BeeWorksLoginPage> CREATOR = new Parcelable.Creator<BeeWorksLoginPage>() {
        @Override
        public BeeWorksLoginPage createFromParcel(Parcel source) {
            return new BeeWorksLoginPage(source);
        }

        @Override
        public BeeWorksLoginPage[] newArray(int size) {
            return new BeeWorksLoginPage[size];
        }
    };
}
