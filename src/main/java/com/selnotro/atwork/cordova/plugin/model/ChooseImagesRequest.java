/*
 * Extends the file request with an editable flag, which is added to the parcel after all the
 * parent's fields.
 */
package com.selnotro.atwork.cordova.plugin.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class ChooseImagesRequest extends ChooseFilesRequest {

    /**
     * 可编辑
     */
    @SerializedName("editable")
    public boolean editable;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first so that the protected Parcel constructor can call super(in) and
        // then read editable last.
        super.writeToParcel(dest, flags);
        dest.writeByte(this.editable ? (byte) 1 : (byte) 0);
    }

    public ChooseImagesRequest() {
    }

    protected ChooseImagesRequest(Parcel in) {
        super(in);
        this.editable = in.readByte() != 0;
    }

    /**
     * Needs its own CREATOR; otherwise Android would find the inherited one, build a plain
     * ChooseFilesRequest and lose editable.
     */
    public static final Creator<ChooseImagesRequest> CREATOR = new Creator<ChooseImagesRequest>() {
        @Override
        public ChooseImagesRequest createFromParcel(Parcel source) {
            return new ChooseImagesRequest(source);
        }

        @Override
        public ChooseImagesRequest[] newArray(int size) {
            return new ChooseImagesRequest[size];
        }
    };
}
