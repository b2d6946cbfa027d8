/*
 * Holds one organization apply record that Gson fills from JSON and that Android can pass between
 * components as a Parcelable. writeToParcel and the Parcel constructor move the six fields in one
 * shared order, with a long among the strings, and CREATOR calls that constructor to rebuild an
 * instance.
 */
package com.selnotro.atwork.infrastructure.model.orgization;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OrgApply implements Parcelable{

    @SerializedName("org_code")
    public String mOrgCode;

    @SerializedName("msg_id")
    public String msgId;

    public String applyId;

    public long applyTime;

    public String applicantName;

    public String applyReason;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mOrgCode);
        dest.writeString(this.msgId);
        dest.writeString(this.applyId);
        dest.writeLong(this.applyTime);
        dest.writeString(this.applicantName);
        dest.writeString(this.applyReason);
    }

    public OrgApply() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; moving one read, such as applyTime, would
     * shift every later value into the wrong field.
     */
    protected OrgApply(Parcel in) {
        this.mOrgCode = in.readString();
        this.msgId = in.readString();
        this.applyId = in.readString();
        this.applyTime = in.readLong();
        this.applicantName = in.readString();
        this.applyReason = in.readString();
    }

    public static final Creator<OrgApply> CREATOR = new Creator<OrgApply>() {
        public OrgApply createFromParcel(Parcel source) {
            return new OrgApply(source);
        }

        public OrgApply[] newArray(int size) {
            return new OrgApply[size];
        }
    };
}
