/*
 * Describes one app resource bundle as received in JSON and lets it travel between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor walk the same fields in the
 * same order, and the format depends on this because parcel data carries no field names. CREATOR
 * is the entry point Android uses to rebuild an instance. Enum fields are stored as ordinals with
 * -1 for null, the string maps as serialized HashMaps, and settings as a nested Parcelable.
 */
package com.selnotro.atwork.infrastructure.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.app.enums.AppBundleKind;
import com.selnotro.atwork.infrastructure.model.app.enums.ScreenMode;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class AppBundles implements Parcelable {

    @SerializedName("bundle_id")
    public String bundleId;

    @SerializedName("bundle_type")
    public AppBundleKind bundleType;

    @SerializedName("bundle_version")
    public String bundleVersion;

    @SerializedName("bundle_remark")
    public String bundleRemark;

    @SerializedName("bundle_platform")
    public String bundlePlatform;

    @SerializedName("bundle_params")
    public HashMap<String, String> bundleParams;

    @SerializedName("icon")
    public String icon;

    /**
     * Read from a JSON number; if the key is missing, it stays at 0.
     */
    @SerializedName("upload_time")
    public long uploadTime;

    /**
     * 构建App 资源包的唯一ID, 也就是一个资源包的唯一标识
     */
    @SerializedName("pkg_id")
    public String pkgId;

    /**
     * 构建App 资源包的编号
     */
    @SerializedName("pkg_no")
    public String pkgNo;

    @SerializedName("pkg_name")
    public String mPackageName;

    @SerializedName("pkg_signature")
    public String pkgSignature;

    @SerializedName("notify_url")
    public String notifyUrl;

    @SerializedName("admin_endpoints")
    public HashMap<String, String> adminEndpoints;

    @SerializedName("access_endpoints")
    public HashMap<String, String> accessEndpoints;

    @SerializedName("target_url")
    public String targetUrl;

    @SerializedName("init_url")
    public String initUrl;


    @SerializedName("show_mode")
    public @Deprecated String showMode;

    @SerializedName("screen_mode")
    public @Deprecated ScreenMode screenMode;

    @SerializedName("settings")
    public Settings settings;


    public AppBundles() {}


    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bundleId);
        // -1 marks null; any other value is an index into AppBundleKind.values(), which the
        // constructor reads back at the same position.
        dest.writeInt(this.bundleType == null ? -1 : this.bundleType.ordinal());
        dest.writeString(this.bundleVersion);
        dest.writeString(this.bundleRemark);
        dest.writeString(this.bundlePlatform);
        // A null map is accepted here and reads back as null.
        dest.writeSerializable(this.bundleParams);
        dest.writeString(this.icon);
        dest.writeLong(this.uploadTime);
        dest.writeString(this.pkgId);
        dest.writeString(this.pkgNo);
        dest.writeString(this.mPackageName);
        dest.writeString(this.pkgSignature);

        dest.writeString(this.notifyUrl);
        dest.writeSerializable(this.adminEndpoints);
        dest.writeSerializable(this.accessEndpoints);

        dest.writeString(this.targetUrl);
        dest.writeString(this.initUrl);

        dest.writeString(this.showMode);
        dest.writeInt(this.screenMode == null ? -1 : this.screenMode.ordinal());

        // The incoming flags are forwarded so the nested Settings writes with the same context.
        dest.writeParcelable(this.settings, flags);
    }

    /**
     * Reads must stay in the exact order of writeToParcel. A new field has to go at the same spot
     * in both methods, or every later field is read from the wrong bytes.
     */
    protected AppBundles(Parcel in) {
        this.bundleId = in.readString();
        int tmpBundleType = in.readInt();
        // An ordinal outside AppBundleKind.values() throws ArrayIndexOutOfBoundsException, so
        // writer and reader must share one enum declaration.
        this.bundleType = tmpBundleType == -1 ? null : AppBundleKind.values()[tmpBundleType];
        this.bundleVersion = in.readString();
        this.bundleRemark = in.readString();
        this.bundlePlatform = in.readString();
        // This is an unchecked cast: readSerializable returns Object, and the map is assumed to
        // hold the String keys and values written earlier.
        this.bundleParams = (HashMap<String, String>) in.readSerializable();
        this.icon = in.readString();
        this.uploadTime = in.readLong();
        this.pkgId = in.readString();
        this.pkgNo = in.readString();
        this.mPackageName = in.readString();
        this.pkgSignature = in.readString();

        this.notifyUrl = in.readString();
        this.adminEndpoints = (HashMap<String, String>) in.readSerializable();
        this.accessEndpoints = (HashMap<String, String>) in.readSerializable();

        this.targetUrl = in.readString();
        this.initUrl = in.readString();

        this.showMode = in.readString();
        int tmpScreenMode = in.readInt();
        this.screenMode = tmpScreenMode == -1 ? null : ScreenMode.values()[tmpScreenMode];

        // The Settings class loader is passed so the nested Parcelable's CREATOR can be found.
        this.settings = in.readParcelable(Settings.class.getClassLoader());
    }

    public static final Creator<AppBundles> CREATOR = new Creator<AppBundles>() {
        @Override
        public AppBundles createFromParcel(Parcel source) {
            return new AppBundles(source);
        }

        @Override
        public AppBundles[] newArray(int size) {
            return new AppBundles[size];
        }
    };
}
