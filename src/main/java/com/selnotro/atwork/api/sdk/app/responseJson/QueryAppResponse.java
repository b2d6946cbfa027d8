/*
 * Maps a single-app query reply, whose result is one App, and parcels that App after the base
 * response fields.
 */
package com.selnotro.atwork.api.sdk.app.responseJson;

import android.os.Parcel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.google.gson.annotations.SerializedName;

public class QueryAppResponse extends BasicResponseJSON {
    @SerializedName("result")
    public App result;

    public QueryAppResponse() {}


    protected QueryAppResponse(Parcel in) {
        // super(in) must read the base fields first, matching writeToParcel, which calls super
        // before writing result.
        super(in);
        // App's class loader lets readParcelable locate App's CREATOR.
        this.result = in.readParcelable(App.class.getClassLoader());
    }

    public static final Creator<QueryAppResponse> CREATOR = new Creator<QueryAppResponse>() {
        public QueryAppResponse createFromParcel(Parcel source) {
            return new QueryAppResponse(source);
        }

        public QueryAppResponse[] newArray(int size) {
            return new QueryAppResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.result, flags);
    }
}
