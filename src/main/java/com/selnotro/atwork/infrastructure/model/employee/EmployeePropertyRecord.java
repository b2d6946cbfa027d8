/*
 * Carries one employee's value for a custom property. Gson fills it from its JSON keys, and it
 * passes between Android components as a Parcelable. The single value and the array of several
 * values travel side by side, and the parcel writer and reader keep the same five-field order.
 */
package com.selnotro.atwork.infrastructure.model.employee;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Value an employee has for one custom property of the organization's form.
 */
public class EmployeePropertyRecord implements Parcelable {

    @SerializedName("property_id")
    public String propertyId;

    @SerializedName("employee_id")
    public String mEmployeeId;

    @SerializedName("property")
    public String mProperty;

    @SerializedName("value")
    public String mValue;

    /**
     * All values, for properties that take several.
     */
    @SerializedName("values")
    public String[] mValues;

    public EmployeePropertyRecord() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.propertyId);
        dest.writeString(this.mEmployeeId);
        dest.writeString(this.mProperty);
        dest.writeString(this.mValue);
        // A null mValues is written as a null marker and read back as null. A record that holds
        // only mValue keeps mValues null after unparceling.
        dest.writeStringArray(this.mValues);
    }

    protected EmployeePropertyRecord(Parcel in) {
        this.propertyId = in.readString();
        this.mEmployeeId = in.readString();
        this.mProperty = in.readString();
        this.mValue = in.readString();
        // These reads must match the order of writeToParcel exactly. Inserting a field on one side
        // only would move every later value into the wrong field.
        this.mValues = in.createStringArray();
    }

    public static final Creator<EmployeePropertyRecord> CREATOR = new Creator<EmployeePropertyRecord>() {
        @Override
        public EmployeePropertyRecord createFromParcel(Parcel source) {
            return new EmployeePropertyRecord(source);
        }

        @Override
        public EmployeePropertyRecord[] newArray(int size) {
            return new EmployeePropertyRecord[size];
        }
    };
}
