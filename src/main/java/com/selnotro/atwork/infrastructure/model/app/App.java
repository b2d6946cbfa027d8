/*
 * Holds an app record read from JSON through Gson names. Callers run init() after parsing so that
 * the lists and appType are never null. Identity is the appId alone, for equals and hashCode,
 * while sorting uses order and then name. In the parcel, enums are stored as ordinals with -1 for
 * null, and icons and bundleParams go through Java serialization. The write order in writeToParcel
 * must match the Parcel constructor field by field, and subclasses append their own fields after
 * the last one.
 */
package com.selnotro.atwork.infrastructure.model.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.app.enums.AppModel;
import com.selnotro.atwork.infrastructure.model.app.enums.AppType;
import com.selnotro.atwork.infrastructure.model.app.enums.DisplayMode;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An app of an organization (app JSON: app_id, name, domain_id, org_id, avatar, icons,
 * app_model, app_type, category, order, display_mode, status, bundles, ...). What it is comes
 * from app_model; AppConverter turns it into LightApp, NativeApp, SystemApp, ServiceApp or
 * LocalApp. The parcel holds App's fields first; subclasses write theirs after them.
 */
public class App implements ShowListItem, Parcelable, Comparable<App> {

    /**
     * An icon of the app, as a media id.
     */
    public static class Icon implements Serializable {
        /**
         * Serializable because the icons list is written with writeSerializable.
         */
        @SerializedName("media_id")
        public String mediaId;

        @SerializedName("size")
        public String size;
    }

    @SerializedName("app_id")
    public String appId;

    @SerializedName("name")
    public String mAppName;

    @SerializedName("pinyin")
    public String mPinyin;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("org_id")
    public String mOrgId;

    @SerializedName("avatar")
    public String mAvatar;

    /**
     * Declared as ArrayList, not List, because writeSerializable needs a Serializable type, and
     * the constructor casts back to ArrayList.
     */
    @SerializedName("icons")
    public ArrayList<Icon> icons = new ArrayList<>();

    @SerializedName("icon_url")
    public String iconUrl;

    @SerializedName("app_model")
    public AppModel appModel;

    @SerializedName("app_type")
    public AppType appType;

    @SerializedName("category")
    public String category;

    /**
     * Lower values sort first in compareTo.
     */
    @SerializedName("order")
    public int order;

    @SerializedName("display_mode")
    public DisplayMode displayMode;

    /**
     * ENABLED or DISABLED.
     */
    @SerializedName("status")
    public String status;

    @SerializedName("subtitle")
    public String subtitle;

    @SerializedName("description")
    public String description;

    @SerializedName("version_name")
    public String versionName;

    @SerializedName("version_code")
    public int versionCode;

    @SerializedName("installed")
    public boolean installed;

    @SerializedName("created_at")
    public long createdAt;

    @SerializedName("updated_at")
    public long updatedAt;

    @SerializedName("home_url")
    public String homeUrl;

    /**
     * A HashMap for the same reason as icons: it is written with writeSerializable and cast back
     * on read.
     */
    @SerializedName("bundle_params")
    public HashMap<String, String> bundleParams;

    @SerializedName("extra_data")
    public String extraData;

    @SerializedName("source")
    public String source;

    @SerializedName("owner_id")
    public String ownerId;

    @SerializedName("owner_name")
    public String ownerName;

    @SerializedName("owner_avatar")
    public String ownerAvatar;

    @SerializedName("top")
    public int mTop;

    @SerializedName("flags")
    public int flags;

    /**
     * Set when the app is also shown on the home page.
     */
    @SerializedName("extra_id")
    public String extraId;

    @SerializedName("notice_handled")
    public boolean noticeHandled;

    @SerializedName("bundles")
    public List<AppBundles> bundles = new ArrayList<>();

    /**
     * Kept on this device only, across saves of the app.
     */
    public String extraInfo;

    /**
     * The shortcut entry of the app in the "me" page, when it has one.
     */
    public transient AppListItem appListItem;

    /**
     * Selection state for list rows. It is parcelled last.
     */
    public boolean mSelect;

    public App() {
    }

    /**
     * Fills in what an app read from the server may lack, so later code needs no null checks.
     */
    public void init() {
        // Gson can assign null when the JSON holds an explicit null, replacing the empty list from
        // the field initializer.
        if (null == bundles) {
            bundles = new ArrayList<>();
        }
        if (null == icons) {
            icons = new ArrayList<>();
        }
        if (null == appType) {
            // A missing app type counts as Access.
            appType = AppType.Access;
        }
    }

    public boolean isEnabled() {
        // Any status other than "DISABLED" in any case, including null, counts as enabled;
        // "disabled" gives false.
        return !"DISABLED".equalsIgnoreCase(status);
    }

    /**
     * The user has seen the app's notice.
     */
    public boolean isNoticeHandled() {
        return noticeHandled;
    }

    public static List<String> toIds(List<? extends App> apps) {
        List<String> ids = new ArrayList<>();
        if (null != apps) {
            for (App app : apps) {
                // Keeps input order and duplicates, and adds null for an app without appId.
                ids.add(app.appId);
            }
        }
        return ids;
    }

    @Override
    public String getId() {
        return appId;
    }

    @Override
    public String getDomainId() {
        return mDomainId;
    }

    @Override
    public String getTitle() {
        return mAppName;
    }

    @Override
    public String getTitlePinyin() {
        return mPinyin;
    }

    @Override
    public String getParticipantTitle() {
        return mAppName;
    }

    @Override
    public String getInfo() {
        // The row's second line is the description, not the subtitle.
        return description;
    }

    @Override
    public String getAvatar() {
        return mAvatar;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public boolean isSelect() {
        return mSelect;
    }

    @Override
    public void select(boolean isSelect) {
        mSelect = isSelect;
    }

    /**
     * By order, then by name.
     */
    @Override
    public int compareTo(@NonNull App another) {
        if (order != another.order) {
            // Compares instead of subtracting, so extreme values cannot overflow; order 1 against
            // 5 gives -1.
            return order < another.order ? -1 : 1;
        }
        // Null names count as "", so among equal orders a nameless app sorts first.
        String mine = null == mAppName ? "" : mAppName;
        String theirs = null == another.mAppName ? "" : another.mAppName;
        return mine.compareToIgnoreCase(theirs);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof App)) {
            return false;
        }
        // Two apps without appId are equal only if they are the same object. Instances of
        // different subclasses are equal when their ids match.
        return null != appId && appId.equals(((App) o).appId);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal appIds give the same hash, and a null id hashes to 0.
        return null == appId ? 0 : appId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appId);
        dest.writeString(this.mAppName);
        dest.writeString(this.mPinyin);
        dest.writeString(this.mDomainId);
        dest.writeString(this.mOrgId);
        dest.writeString(this.mAvatar);
        dest.writeSerializable(this.icons);
        dest.writeString(this.iconUrl);
        // Enums are stored by ordinal with -1 for null, and the constructor reverses this at the
        // same position.
        dest.writeInt(null == this.appModel ? -1 : this.appModel.ordinal());
        dest.writeInt(null == this.appType ? -1 : this.appType.ordinal());
        dest.writeString(this.category);
        dest.writeInt(this.order);
        dest.writeInt(null == this.displayMode ? -1 : this.displayMode.ordinal());
        dest.writeString(this.status);
        dest.writeString(this.subtitle);
        dest.writeString(this.description);
        dest.writeString(this.versionName);
        dest.writeInt(this.versionCode);
        dest.writeByte(this.installed ? (byte) 1 : (byte) 0);
        dest.writeLong(this.createdAt);
        dest.writeLong(this.updatedAt);
        dest.writeString(this.homeUrl);
        dest.writeSerializable(this.bundleParams);
        dest.writeString(this.extraData);
        dest.writeString(this.source);
        dest.writeString(this.ownerId);
        dest.writeString(this.ownerName);
        dest.writeString(this.ownerAvatar);
        dest.writeInt(this.mTop);
        dest.writeInt(this.flags);
        dest.writeString(this.extraId);
        dest.writeByte(this.noticeHandled ? (byte) 1 : (byte) 0);
        // Read back with AppBundles.CREATOR; a null list returns as null.
        dest.writeTypedList(this.bundles);
        dest.writeString(this.extraInfo);
        // The last base field. A subclass writes its own fields after this call and reads them
        // after super(in).
        dest.writeByte(this.mSelect ? (byte) 1 : (byte) 0);
    }

    /**
     * Protected so that subclasses can read the base fields first and then their own, in the same
     * order they were written.
     */
    protected App(Parcel in) {
        this.appId = in.readString();
        this.mAppName = in.readString();
        this.mPinyin = in.readString();
        this.mDomainId = in.readString();
        this.mOrgId = in.readString();
        this.mAvatar = in.readString();
        // Unchecked cast. It holds because only this ArrayList is ever written at this position.
        this.icons = (ArrayList<Icon>) in.readSerializable();
        this.iconUrl = in.readString();
        int tmpAppModel = in.readInt();
        // Indexes values() by the stored ordinal, so the AppModel constant order must be the same
        // when writing and reading.
        this.appModel = tmpAppModel == -1 ? null : AppModel.values()[tmpAppModel];
        int tmpAppType = in.readInt();
        this.appType = tmpAppType == -1 ? null : AppType.values()[tmpAppType];
        this.category = in.readString();
        this.order = in.readInt();
        int tmpDisplayMode = in.readInt();
        this.displayMode = tmpDisplayMode == -1 ? null : DisplayMode.values()[tmpDisplayMode];
        this.status = in.readString();
        this.subtitle = in.readString();
        this.description = in.readString();
        this.versionName = in.readString();
        this.versionCode = in.readInt();
        this.installed = in.readByte() != 0;
        this.createdAt = in.readLong();
        this.updatedAt = in.readLong();
        this.homeUrl = in.readString();
        this.bundleParams = (HashMap<String, String>) in.readSerializable();
        this.extraData = in.readString();
        this.source = in.readString();
        this.ownerId = in.readString();
        this.ownerName = in.readString();
        this.ownerAvatar = in.readString();
        this.mTop = in.readInt();
        this.flags = in.readInt();
        this.extraId = in.readString();
        this.noticeHandled = in.readByte() != 0;
        // Bundles that came in null stay null here until init() runs again.
        this.bundles = in.createTypedArrayList(AppBundles.CREATOR);
        this.extraInfo = in.readString();
        this.mSelect = in.readByte() != 0;
    }

    /**
     * Builds a plain App. A subclass needs its own CREATOR to read the fields it appends.
     */
    public static final Creator<App> CREATOR = new Creator<App>() {
        @Override
        public App createFromParcel(Parcel source) {
            return new App(source);
        }

        @Override
        public App[] newArray(int size) {
            return new App[size];
        }
    };
}
