/*
 * Maps the server's app-update check and carries it across Android parcels. Its result holds the
 * deleted entries as plain strings, the new and updated apps for the access and admin sides, and
 * the shortcut items. The outer response writes the base fields and then Result, and reading
 * follows that same order.
 */
package com.selnotro.atwork.api.sdk.app.responseJson;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppListItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckAppUpdateResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Result result;

    public static class Result implements Parcelable {
        @SerializedName("deleted_access_list")
        public List<String> deletedAccessList;

        @SerializedName("deleted_admin_list")
        public List<String> deletedAdminList;

        @SerializedName("new_access_list")
        public List<App> newAccessList;

        @SerializedName("new_admin_list")
        public List<App> newAdminList;

        @SerializedName("shortcut_list")
        public List<AppListItem> shortcutList;

        @SerializedName("updated_access_list")
        public List<App> updatedAccessList;

        @SerializedName("updated_admin_list")
        public List<App> updatedAdminList;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel order is deleted, then new, then updated, then shortcuts, with access before
            // admin each time. This differs from the field declaration order; only the match with
            // the constructor below matters.
            dest.writeStringList(this.deletedAccessList);
            dest.writeStringList(this.deletedAdminList);
            dest.writeTypedList(this.newAccessList);
            dest.writeTypedList(this.newAdminList);
            dest.writeTypedList(this.updatedAccessList);
            dest.writeTypedList(this.updatedAdminList);
            // shortcutList goes through the untyped writeList, paired with readArrayList below,
            // instead of a typed list read through App.CREATOR.
            dest.writeList(this.shortcutList);
        }

        public Result() {
        }

        protected Result(Parcel in) {
            // Reads must follow the exact write order above: two string lists, then four App
            // lists, then shortcuts.
            this.deletedAccessList = in.createStringArrayList();
            this.deletedAdminList = in.createStringArrayList();
            this.newAccessList = in.createTypedArrayList(App.CREATOR);
            this.newAdminList = in.createTypedArrayList(App.CREATOR);
            this.updatedAccessList = in.createTypedArrayList(App.CREATOR);
            this.updatedAdminList = in.createTypedArrayList(App.CREATOR);
            // Unlike the app-list response, no list is created up front here; readArrayList
            // supplies the list itself.
            this.shortcutList = in.readArrayList(AppListItem.class.getClassLoader());
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            public Result createFromParcel(Parcel source) {
                return new Result(source);
            }

            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }

    public CheckAppUpdateResponseJson() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Result is written after the base fields, and the Parcel constructor reads it after
        // super(in).
        dest.writeParcelable(this.result, flags);
    }

    protected CheckAppUpdateResponseJson(Parcel in) {
        super(in);
        this.result = in.readParcelable(Result.class.getClassLoader());
    }

    public static final Creator<CheckAppUpdateResponseJson> CREATOR = new Creator<CheckAppUpdateResponseJson>() {
        public CheckAppUpdateResponseJson createFromParcel(Parcel source) {
            return new CheckAppUpdateResponseJson(source);
        }

        public CheckAppUpdateResponseJson[] newArray(int size) {
            return new CheckAppUpdateResponseJson[size];
        }
    };
}
