/*
 * Holds per-user rules read from JSON: flags, a contact sync mode, password strength, lock and
 * reset modes, and password regexes. The no-arg constructor sets defaults, and Gson keeps them for
 * keys the JSON omits. The Parcel writer and the Parcel constructor share one field order, which
 * differs from the declaration order.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserSettings implements Parcelable {


    @SerializedName("activated")
    public boolean activated;


    @SerializedName("mobile_contacts_enabled")
    public boolean mobileContactsEnabled;


    @SerializedName("contacts_sync")
    public String contactsSync;


    @SerializedName("relationships_enabled")
    public boolean relationshipsEnabled;


    @SerializedName("name_modification_enabled")
    public boolean nameModificationEnabled;

    @SerializedName("online_enabled")
    public boolean onlineEnabled;


    /**
     * Kept as text; PasswordStrength.valueOfStr maps it to the enum, with unknown values becoming
     * MIDDLE.
     */
    @SerializedName("password_strength")
    public String passwordStrength;


    /**
     * Kept as text holding a SwitchMode name; SwitchMode.valueOfStr maps unknown values to
     * DISABLED.
     */
    @SerializedName("screen_lock")
    public String screenLock;


    @SerializedName("reset_password")
    public String resetPassword;

    @SerializedName("user_agreement_enabled")
    public boolean userAgreementEnabled;

    // 用来检测密码是否符合正则表达式
    @SerializedName("password_regexs")
    public String[] passwordRegexs;

    /**
     * passwordRegexs gets no default and stays null unless the JSON supplies "password_regexs".
     */
    public UserSettings() {
        // 用户是否激活
        activated = true;

        // 是否手机联系人同步
        mobileContactsEnabled = false;

        // 联系人同步限制
        contactsSync = "unlimit";

        // 是否开启需要双方同意
        relationshipsEnabled = false;

        // 是否开启修改姓名
        nameModificationEnabled = false;

        // 是否开启在线状态
        onlineEnabled = true;

        // 密码强度
        passwordStrength = PasswordStrength.MIDDLE.toString();

        // 是否开启锁屏
        screenLock = SwitchMode.DISABLED.toString();

        // 是否开启重设密码
        resetPassword = SwitchMode.DISABLED.toString();

        // 是否开启用户同意
        userAgreementEnabled = false;
    }

    /**
     * These defaults are not applied here; every field is overwritten from the stream instead.
     */
    protected UserSettings(Parcel in) {
        this.activated = in.readByte() != 0;
        this.mobileContactsEnabled = in.readByte() != 0;
        this.contactsSync = in.readString();
        this.relationshipsEnabled = in.readByte() != 0;
        this.nameModificationEnabled = in.readByte() != 0;
        this.onlineEnabled = in.readByte() != 0;
        this.passwordStrength = in.readString();
        this.screenLock = in.readString();
        this.resetPassword = in.readString();
        // passwordRegexs is read before userAgreementEnabled, matching the writer rather than the
        // declaration order. A null array written by writeStringArray reads back as null.
        this.passwordRegexs = in.createStringArray();
        this.userAgreementEnabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.activated ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mobileContactsEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.contactsSync);
        dest.writeByte(this.relationshipsEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.nameModificationEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.onlineEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.passwordStrength);
        dest.writeString(this.screenLock);
        dest.writeString(this.resetPassword);
        // Must stay before the userAgreementEnabled byte, because the Parcel constructor reads the
        // array at this position.
        dest.writeStringArray(this.passwordRegexs);
        dest.writeByte(this.userAgreementEnabled ? (byte) 1 : (byte) 0);
    }

    public static final Creator<UserSettings> CREATOR = new Creator<UserSettings>() {
        @Override
        public UserSettings createFromParcel(Parcel source) {
            return new UserSettings(source);
        }

        @Override
        public UserSettings[] newArray(int size) {
            return new UserSettings[size];
        }
    };
}
