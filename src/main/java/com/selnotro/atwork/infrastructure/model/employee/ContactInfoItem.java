/*
 * Holds one field of an employee form as Gson reads it from JSON, using the SerializedName keys,
 * and carries it between Android components as a Parcelable. A Parcel stores no field names, so
 * writeToParcel and the Parcel constructor must handle the same seven fields in the same order.
 * CREATOR is the entry point Android uses to rebuild the object from a Parcel.
 */
package com.selnotro.atwork.infrastructure.model.employee;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One field of an organization's employee form (a data schema): which property it edits, its
 * input type (Employee.DataSchemaType), label, options and whether the employee may change it.
 */
public class ContactInfoItem implements Parcelable {

    @SerializedName("id")
    public long mId;

    @SerializedName("property")
    public String mProperty;

    @SerializedName("name")
    public String mName;

    /**
     * Label shown instead of the name, when set.
     */
    @SerializedName("alias")
    public String mAlias;

    @SerializedName("type")
    public String type;

    /**
     * Starts empty, so a field has an options list even when the JSON has no options key. A parcel
     * written from a null list reads back as null, not as an empty list.
     */
    @SerializedName("options")
    public List<String> mOptions = new ArrayList<>();

    @SerializedName("opsable")
    public boolean mOpsable;

    public ContactInfoItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeString(this.mProperty);
        dest.writeString(this.mName);
        dest.writeString(this.mAlias);
        dest.writeString(this.type);
        dest.writeStringList(this.mOptions);
        // The flag is sent as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.mOpsable ? (byte) 1 : (byte) 0);
    }

    protected ContactInfoItem(Parcel in) {
        this.mId = in.readLong();
        this.mProperty = in.readString();
        this.mName = in.readString();
        this.mAlias = in.readString();
        this.type = in.readString();
        // This must follow the order of writeToParcel: id, property, name, alias, type, options,
        // flag. Reading any field out of place shifts every value after it.
        this.mOptions = in.createStringArrayList();
        this.mOpsable = in.readByte() != 0;
    }

    public static final Creator<ContactInfoItem> CREATOR = new Creator<ContactInfoItem>() {
        @Override
        public ContactInfoItem createFromParcel(Parcel source) {
            return new ContactInfoItem(source);
        }

        @Override
        public ContactInfoItem[] newArray(int size) {
            return new ContactInfoItem[size];
        }
    };
}
