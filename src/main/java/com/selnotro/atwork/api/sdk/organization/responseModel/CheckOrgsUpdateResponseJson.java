/*
 * Holds the parsed result of an organization update check for one domain: organizations to
 * refresh, organization codes to remove, and the admins list. The nested Result is Parcelable so
 * it can be passed between Android components. It writes and reads its four fields in one fixed
 * order.
 */
package com.selnotro.atwork.api.sdk.organization.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CheckOrgsUpdateResponseJson extends BasicResponseJSON {
    @SerializedName("result")
    public Result result;

    public static class Result implements Parcelable {

        @SerializedName("domain_id")
        public String domainId;

        @SerializedName("refresh")
        public List<Organization> refreshOrgs;

        @SerializedName("remove")
        public List<String> removeCodes;

        /**
         * Starts as an empty list, so it is not null when Gson builds Result through the no-arg
         * constructor and the response has no "admins" key.
         */
        @SerializedName("admins")
        public List<String> admins = new ArrayList<>();

        public Result(){}

        /**
         * Reads the fields in the same order that writeToParcel writes them. Changing either order
         * alone would assign values to the wrong fields.
         */
        protected Result(Parcel in) {
            domainId = in.readString();
            refreshOrgs = in.createTypedArrayList(Organization.CREATOR);
            removeCodes = in.createStringArrayList();
            admins =in.createStringArrayList();
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(domainId);
            dest.writeTypedList(refreshOrgs);
            dest.writeStringList(removeCodes);
            dest.writeStringList(admins);
        }
    }
}
