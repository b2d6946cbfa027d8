/*
 * Adds display, endpoint and release fields to App. It also derives two settings from the
 * key-value params of the first entry in the inherited bundles list: whether cas authentication is
 * on, and which ticket address to use. Parceling writes App's fields first through super and then
 * this class's own fields, and the Parcel constructor reads them back in that order. Any new field
 * must therefore go at matching positions in both.
 */
package com.selnotro.atwork.infrastructure.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.app.enums.BannerType;
import com.selnotro.atwork.infrastructure.model.app.enums.ProgressBarType;
import com.selnotro.atwork.infrastructure.model.app.enums.ScreenMode;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class LightApp extends App {


    @SerializedName("show_mode")
    public String showMode;

    @SerializedName("notice_url")
    public String noticeUrl;

    @SerializedName("admin_endpoints")
    public HashMap<String, String> adminEndpoints;

    @SerializedName("access_endpoints")
    public HashMap<String, String> accessEndpoints;


    @SerializedName("screen_mode")
    public ScreenMode screenMode;

    @SerializedName("banner_type")
    public BannerType bannerType;

    @SerializedName("banner_prop")
    public String bannerProp;

    @SerializedName("progress_bar_type")
    public ProgressBarType progressBarType;

    @SerializedName("progress_bar_color")
    public String progressBarColor;

    @SerializedName("release")
    public String release;

    public LightApp() {

    }

    /**
     * 判断该工作台应用是否开启统一认证
     */
    public boolean isCasEnabled() {

        // Only bundles.get(0) is consulted; a null or empty list counts as disabled.
        if (bundles == null || bundles.isEmpty()) {
            return false;
        }

        if (bundles.get(0) == null) {
            return false;
        }

        HashMap<String, String> bundleParams =  bundles.get(0).bundleParams;

        if (bundleParams == null) {
            return false;
        }

        for (Map.Entry<String, String> entry : bundleParams.entrySet()) {

            // Keys match case-insensitively, so "cas" and "CAS" both count.
            if(entry.getKey().equalsIgnoreCase("cas")) {

                try {

                    // The value must parse as the integer 1: "1" or "01" gives true, while "0" or
                    // "2" falls through.
                    int casCode = Integer.parseInt(entry.getValue());

                    if (1 == casCode) {

                        return true;

                    }
                } catch (NumberFormatException e) {
                    // A non-numeric value such as "yes" is logged and skipped, and the loop goes
                    // on to any other entry.
                    e.printStackTrace();
                }
            }

        }

        // No matching key, or none with the value 1, means disabled.
        return false;
    }


    /**
     * 获取是否配置了ticket_url
     */
    public String getTicketUrl() {

        // A missing or empty bundles list gives an empty string. Every other no-value case below
        // returns the fixed default address instead.
        if (bundles == null || bundles.isEmpty()) {
            return "";
        }

        if (bundles.get(0) == null) {
            return "https://cas.corp.example/cas/v1/tickets";
        }

        HashMap<String, String> bundleParams =  bundles.get(0).bundleParams;

        if (bundleParams == null) {
            return "https://cas.corp.example/cas/v1/tickets";
        }

        for (Map.Entry<String, String> entry : bundleParams.entrySet()) {

            if(entry.getKey().equalsIgnoreCase("ticket_url")) { //ticket_url: ticket获取地址

                // An empty configured value falls back to the default address rather than being
                // returned.
                if (StringUtils.isEmpty(entry.getValue())) {
                    return "https://cas.corp.example/cas/v1/tickets";
                } else {
                    return entry.getValue();
                }
            }

        }

        return "https://cas.corp.example/cas/v1/tickets";
    }

    /**
     * 判断是否有发布包
     */
    public boolean hasRelease() {

        // True when StringUtils.isEmpty reports the release string as not empty.
        return !StringUtils.isEmpty(release);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // App's fields are written first, so the constructor's super(in) must consume exactly
        // those before this class reads its own.
        super.writeToParcel(dest, flags);

        dest.writeString(this.showMode);
        dest.writeString(this.noticeUrl);
        dest.writeSerializable(this.adminEndpoints);
        dest.writeSerializable(this.accessEndpoints);
        // Each enum is written as its ordinal, with -1 for null; the constructor maps it back
        // through values().
        dest.writeInt(this.screenMode == null ? -1 : this.screenMode.ordinal());
        dest.writeInt(this.bannerType == null ? -1 : this.bannerType.ordinal());
        dest.writeString(this.bannerProp);
        dest.writeInt(this.progressBarType != null ? this.progressBarType.ordinal() : -1);
        dest.writeString(this.progressBarColor);
        dest.writeString(this.release);
    }

    protected LightApp(Parcel in) {
        super(in);
        this.showMode = in.readString();
        this.noticeUrl = in.readString();
        // These are unchecked casts: the maps are assumed to come back as the String-to-String
        // HashMaps written above.
        this.adminEndpoints = (HashMap<String, String>) in.readSerializable();
        this.accessEndpoints = (HashMap<String, String>) in.readSerializable();
        int tmpScreenMode = in.readInt();
        this.screenMode = tmpScreenMode == -1 ? null : ScreenMode.values()[tmpScreenMode];
        int tmpBannerType = in.readInt();
        this.bannerType = tmpBannerType == -1 ? null : BannerType.values()[tmpBannerType];
        this.bannerProp = in.readString();
        int tmpProgressBarType = in.readInt();
        this.progressBarType = tmpProgressBarType == -1 ? null : ProgressBarType.values()[tmpProgressBarType];
        this.progressBarColor = in.readString();
        this.release = in.readString();
    }

    public static final Parcelable.Creator<LightApp> CREATOR = new Parcelable.Creator<LightApp>() {
        @Override
        public LightApp createFromParcel(Parcel source) {
            return new LightApp(source);
        }

        @Override
        public LightApp[] newArray(int size) {
            return new LightApp[size];
        }
    };
}
