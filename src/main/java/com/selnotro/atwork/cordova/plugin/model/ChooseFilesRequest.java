/*
 * Request model for choosing files. Gson fills it from JSON keys, and it travels between Android
 * components as a Parcelable. isSelectionAllowed tells callers whether at most one file may be
 * picked. validateLimits replaces non-positive limits with defaults, then checks that the total
 * size cap is not below the per-file cap. The nested FileLimit holds those caps and is written
 * into the outer parcel as a nested Parcelable.
 */
package com.selnotro.atwork.cordova.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChooseFilesRequest implements Parcelable {
    
    /**
     * 是否多选
     */
    @SerializedName("multiple")
    public boolean multiple = false;

    /**
     * 文件选择限制
     */
    @SerializedName("file_limit")
    public FileLimit fileLimit = new FileLimit();

    /**
     * 选择后的文件 key 回传
     */
    @SerializedName("file_keys")
    public List<String> fileKeys;

    /**
     * Has no SerializedName, so Gson maps it by its field name; it is still carried in the parcel.
     */
    public boolean autoSelect;

    /**
     * 是否为单选(非多选, 或最多只能选一个)
     */
    public boolean isSelectionAllowed() {

        // Example: multiple=true with maxSelectCount 1 returns true, multiple=true with 9 returns
        // false, and a null fileLimit with multiple=true returns false.
        return !multiple || (null != fileLimit && 1 == fileLimit.maxSelectCount);
    }

    /**
     * 校验限制条件是否合理
     */
    public boolean validateLimits() {

        // Precondition: fileLimit must be non-null, since unlike isSelectionAllowed this method
        // does not check it. It changes fileLimit in place, and a count of zero or less falls back
        // to 9, the same as FileLimit's default.
        if(0 >= fileLimit.maxSelectCount) {
            fileLimit.maxSelectCount = 9;
        }

        // A size of zero or less becomes -1, which the final check treats as no limit.
        if(0 >= fileLimit.singleSelectSize) {
            fileLimit.singleSelectSize = -1;
        }

        if(0 >= fileLimit.totalSelectSize) {
            fileLimit.totalSelectSize = -1;
        }

        // Example: total 100 with single 200 returns false; total -1 returns true whatever the
        // single size; total 200 with single -1 returns true.
        return -1 == fileLimit.totalSelectSize || !(fileLimit.totalSelectSize < fileLimit.singleSelectSize);
    }

    public ChooseFilesRequest() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misreads the parcel.
     */
    protected ChooseFilesRequest(Parcel in) {
        this.multiple = in.readByte() != 0;
        this.fileLimit = in.readParcelable(FileLimit.class.getClassLoader());
        this.fileKeys = in.createStringArrayList();
        this.autoSelect = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.multiple ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.fileLimit, flags);
        dest.writeStringList(this.fileKeys);
        dest.writeByte(this.autoSelect ? (byte) 1 : (byte) 0);
    }

    public static final Creator<ChooseFilesRequest> CREATOR = new Creator<ChooseFilesRequest>() {
        @Override
        public ChooseFilesRequest createFromParcel(Parcel source) {
            return new ChooseFilesRequest(source);
        }

        @Override
        public ChooseFilesRequest[] newArray(int size) {
            return new ChooseFilesRequest[size];
        }
    };

    public static class FileLimit implements Parcelable {

        /**
         * 最大选择数量
         */
        @SerializedName("max_select_count")
        public int maxSelectCount = 9;

        /**
         * 单文件最大选择体积
         */
        @SerializedName("single_select_size")
        public long singleSelectSize = -1;

        /**
         * 最大选择总体积
         */
        @SerializedName("total_select_size")
        public long totalSelectSize = -1;

        public FileLimit() {
        }

        protected FileLimit(Parcel in) {
            this.maxSelectCount = in.readInt();
            this.singleSelectSize = in.readLong();
            this.totalSelectSize = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.maxSelectCount);
            dest.writeLong(this.singleSelectSize);
            dest.writeLong(this.totalSelectSize);
        }

        public static final Creator<FileLimit> CREATOR = new Creator<FileLimit>() {
            @Override
            public FileLimit createFromParcel(Parcel source) {
                return new FileLimit(source);
            }

            @Override
            public FileLimit[] newArray(int size) {
                return new FileLimit[size];
            }
        };
    }
}
