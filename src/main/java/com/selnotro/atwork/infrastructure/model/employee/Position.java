/*
 * Gson-mapped record of one organisational position held by an employee, made Parcelable so it can
 * travel between Android components. The parcel constructor must read the fields in exactly the
 * order writeToParcel writes them, so a new field has to be added at the same place in both
 * methods.
 */
package com.selnotro.atwork.infrastructure.model.employee;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Position implements Parcelable {

    public Position(){

    }

    @SerializedName("employee_id")
    public int employeeId;

    @SerializedName("org_id")
    public int orgId;

    @SerializedName("org_name")
    public String orgName;

    @SerializedName("corp_name")
    public String corpName;

    @SerializedName("job_title")
    public String jobTitle;

    @SerializedName("path")
    public String path;

    @SerializedName("type")
    public String type;

    @SerializedName("primary")
    public boolean primary;

    @SerializedName("chief")
    public boolean chief;

    /**
     * Reads in the same order as writeToParcel; a boolean comes back true for any nonzero byte.
     */
    protected Position(Parcel in) {
        employeeId = in.readInt();
        orgId = in.readInt();
        orgName = in.readString();
        corpName = in.readString();
        jobTitle = in.readString();
        path = in.readString();
        type = in.readString();
        primary = in.readByte() != 0;
        chief = in.readByte() != 0;
    }

    public static final Creator<Position> CREATOR = new Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel in) {
            return new Position(in);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(employeeId);
        dest.writeInt(orgId);
        dest.writeString(orgName);
        dest.writeString(corpName);
        dest.writeString(jobTitle);
        dest.writeString(path);
        dest.writeString(type);
        // Booleans are written as one byte each, 1 for true and 0 for false, because Parcel is
        // used here only through writeByte.
        dest.writeByte((byte) (primary ? 1 : 0));
        dest.writeByte((byte) (chief ? 1 : 0));
    }
}
