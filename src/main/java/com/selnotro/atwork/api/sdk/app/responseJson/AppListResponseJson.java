/*
 * Maps the app-list server reply and carries it across Android parcels. Its result holds the
 * accessible apps, the administered apps and the shortcut items. The outer object writes the base
 * response fields first and then its nested Result, and the Parcel constructors read them back in
 * that same order.
 */
package com.selnotro.atwork.api.sdk.app.responseJson;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppListItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppListResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Result result;

    public static class Result implements Parcelable {
        @SerializedName("access_list")
        public List<App> accessList;

        @SerializedName("admin_list")
        public List<App> adminList;

        @SerializedName("shortcut_list")
        public List<AppListItem> shortcutList;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The three lists are written in this order, and the Parcel constructor below reads
            // them in the same order; reordering either side misaligns every later field.
            dest.writeTypedList(this.accessList);
            dest.writeTypedList(this.adminList);
            dest.writeList(this.shortcutList);
        }

        public Result() {
        }

        protected Result(Parcel in) {
            this.accessList = in.createTypedArrayList(App.CREATOR);
            this.adminList = in.createTypedArrayList(App.CREATOR);
            // The list is created before readList fills it, so shortcutList is never null after
            // unparceling.
            this.shortcutList = new ArrayList<AppListItem>();
            in.readList(this.shortcutList, AppListItem.class.getClassLoader());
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

    public AppListResponseJson() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, and the Parcel constructor calls super(in) before reading result
        // to match.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.result, flags);
    }

    protected AppListResponseJson(Parcel in) {
        super(in);
        // Result's class loader lets readParcelable find Result.CREATOR.
        this.result = in.readParcelable(Result.class.getClassLoader());
    }

    public static final Creator<AppListResponseJson> CREATOR = new Creator<AppListResponseJson>() {
        public AppListResponseJson createFromParcel(Parcel source) {
            return new AppListResponseJson(source);
        }

        public AppListResponseJson[] newArray(int size) {
            return new AppListResponseJson[size];
        }
    };
}
