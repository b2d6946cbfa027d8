/*
 * Gathers one domain's settings into a single object. It holds ids, a URL, create and modify times
 * and a sync flag, plus seven nested settings objects. Gson builds the whole tree from JSON.
 * Parceling writes the scalars directly and hands each nested object to writeParcelable, which
 * lets every nested class parcel itself.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DomainSettings implements Parcelable {
    @SerializedName("id")
    public String mId;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("workplus_url")
    public String workplusUrl;

    @SerializedName("org_settings")
    public OrgSettings orgSettings;

    @SerializedName("user_settings")
    public UserSettings userSettings;

    @SerializedName("email_settings")
    public EmailSettings emailSettings;

    @SerializedName("create_time")
    public long createTime;

    @SerializedName("modify_time")
    public long modifyTime;

    @SerializedName("weixin_sync_enabled")
    public boolean weixinSyncEnabled;

    @SerializedName("watermark_settings")
    public WatermarkSettings watermarkSettings;

    @SerializedName("ephemeron_settings")
    public EphemeronSettings ephemeronSettings;

    @SerializedName("chat_file_settings")
    public ChatFileSettings chatFileSettings;
    
    @SerializedName("pan_settings")
    public PanSettings panSettings;

    @SerializedName("assets_settings")
    public AssetSettings assetsSettings;

    /**
     * Every nested settings reference starts out null. It stays null when its JSON key is absent,
     * so readers must allow for missing sections.
     */
    public DomainSettings() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor below reads the same fourteen values in this same order; inserting or
        // reordering here without matching it there corrupts every later field.
        dest.writeString(this.mId);
        dest.writeString(this.mDomainId);
        dest.writeString(this.workplusUrl);
        // writeParcelable stores the object's class name before its fields, so the reader can find
        // the matching CREATOR. A null reference is written as a marker and reads back as null.
        dest.writeParcelable(this.orgSettings, flags);
        dest.writeParcelable(this.userSettings, flags);
        dest.writeParcelable(this.emailSettings, flags);
        dest.writeLong(this.createTime);
        dest.writeLong(this.modifyTime);
        // The boolean is stored as one byte and read back as true for any nonzero value.
        dest.writeByte(this.weixinSyncEnabled ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.watermarkSettings, flags);
        dest.writeParcelable(this.ephemeronSettings, flags);
        dest.writeParcelable(this.chatFileSettings, flags);
        dest.writeParcelable(this.panSettings, flags);
        dest.writeParcelable(this.assetsSettings, flags);
    }


    protected DomainSettings(Parcel in) {
        this.mId = in.readString();
        this.mDomainId = in.readString();
        this.workplusUrl = in.readString();
        // Each nested read passes its own class loader so the stored class name can be resolved to
        // that class.
        this.orgSettings = in.readParcelable(OrgSettings.class.getClassLoader());
        this.userSettings = in.readParcelable(UserSettings.class.getClassLoader());
        this.emailSettings = in.readParcelable(EmailSettings.class.getClassLoader());
        this.createTime = in.readLong();
        this.modifyTime = in.readLong();
        this.weixinSyncEnabled = in.readByte() != 0;
        this.watermarkSettings = in.readParcelable(WatermarkSettings.class.getClassLoader());
        this.ephemeronSettings = in.readParcelable(EphemeronSettings.class.getClassLoader());
        this.chatFileSettings = in.readParcelable(ChatFileSettings.class.getClassLoader());
        this.panSettings = in.readParcelable(PanSettings.class.getClassLoader());
        this.assetsSettings = in.readParcelable(AssetSettings.class.getClassLoader());
    }

    public static final Creator<DomainSettings> CREATOR = new Creator<DomainSettings>() {
        @Override
        public DomainSettings createFromParcel(Parcel source) {
            return new DomainSettings(source);
        }

        @Override
        public DomainSettings[] newArray(int size) {
            return new DomainSettings[size];
        }
    };
}
