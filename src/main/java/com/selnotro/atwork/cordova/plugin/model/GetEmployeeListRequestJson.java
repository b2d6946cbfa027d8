/*
 * Extends the contact-selection request with a selection cap, a hideMe flag and a list of
 * employees already selected, all parceled after the parent's filterSenior.
 */
package com.selnotro.atwork.cordova.plugin.model;

import android.os.Parcel;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetEmployeeListRequestJson extends BasicSelectContactRequestJson {

    /**
     * 最多选择的数目
     */
    @SerializedName("max")
    public int max = -1;

    @SerializedName("hideMe")
    public boolean hideMe = false;

    /**
     * Parceled as a typed list of Employee using Employee.CREATOR; a null list is written and read
     * back as null.
     */
    @SerializedName("selectedEmpList")
    public List<Employee> selectedEmpList;

    public GetEmployeeListRequestJson() {

    }

    /**
     * Read order must match writeToParcel: the parent's int, then the employee list, the hideMe
     * byte, then max. This differs from the order in which the fields are declared.
     */
    protected GetEmployeeListRequestJson(Parcel in) {
        super(in);
        this.selectedEmpList = in.createTypedArrayList(Employee.CREATOR);
        this.hideMe = in.readByte() != 0;
        this.max = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.selectedEmpList);
        dest.writeByte(this.hideMe ? (byte) 1 : (byte) 0);
        dest.writeInt(this.max);
    }

    public static final Creator<GetEmployeeListRequestJson> CREATOR = new Creator<GetEmployeeListRequestJson>() {
        @Override
        public GetEmployeeListRequestJson createFromParcel(Parcel source) {
            return new GetEmployeeListRequestJson(source);
        }

        @Override
        public GetEmployeeListRequestJson[] newArray(int size) {
            return new GetEmployeeListRequestJson[size];
        }
    };
}
