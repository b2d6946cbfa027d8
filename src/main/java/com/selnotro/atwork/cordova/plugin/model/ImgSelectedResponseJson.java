/*
 * Response model for one selected image. Gson builds it from JSON, it passes between Android
 * components as a Parcelable, and a nested ImageInfo holds the dimensions and size. The parcel
 * carries key, imageUrl, imageInfo and mediaId in that order; name is not written, so an
 * unparceled copy has name reset to its empty-string initializer. When Gson is built to exclude
 * fields without Expose, only key, imageUrl and imageInfo are kept.
 */
package com.selnotro.atwork.cordova.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImgSelectedResponseJson implements Parcelable {

    public ImgSelectedResponseJson() {

    }

    /**
     * 文件 key
     */
    @Expose
    @SerializedName("key")
    public String key;

    /**
     * 图片 url
     */
    @Expose
    @SerializedName("imageURL")
    public String imageUrl;

    /**
     * 图片信息
     */
    @Expose
    @SerializedName("imageInfo")
    public ImageInfo imageInfo;

    /**
     * 图片名称
     */
    @SerializedName("name")
    public String name = "";

    /**
     * Like name, it has no Expose, so a Gson instance that honours only exposed fields skips it,
     * though it is still parceled.
     */
    @SerializedName("mediaId")
    public String mediaId;

    /**
     * Reads in writeToParcel's order; imageInfo needs ImageInfo's class loader so that its CREATOR
     * can be found.
     */
    protected ImgSelectedResponseJson(Parcel in) {
        this.key = in.readString();
        this.imageUrl = in.readString();
        this.imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        this.mediaId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.imageUrl);
        dest.writeParcelable(this.imageInfo, flags);
        dest.writeString(this.mediaId);
    }

    public static final Creator<ImgSelectedResponseJson> CREATOR = new Creator<ImgSelectedResponseJson>() {
        @Override
        public ImgSelectedResponseJson createFromParcel(Parcel source) {
            return new ImgSelectedResponseJson(source);
        }

        @Override
        public ImgSelectedResponseJson[] newArray(int size) {
            return new ImgSelectedResponseJson[size];
        }
    };

    /**
     * 图片信息
     */
    public static class ImageInfo implements Parcelable {

        /**
         * 高度
         */
        @Expose
        @SerializedName("height")
        public int height = -1;

        /**
         * 宽度
         */
        @Expose
        @SerializedName("width")
        public int width = -1;

        /**
         * 大小
         */
        @Expose
        @SerializedName("size")
        public long size = -1;

        /**
         * Height, width and size default to -1, and keep that value when the JSON leaves them out.
         */
        public ImageInfo() {
        }

        /**
         * Reads height, width and size in the order they were written; swapping the two int reads
         * would silently swap the dimensions.
         */
        protected ImageInfo(Parcel in) {
            this.height = in.readInt();
            this.width = in.readInt();
            this.size = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.height);
            dest.writeInt(this.width);
            dest.writeLong(this.size);
        }

        public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
            @Override
            public ImageInfo createFromParcel(Parcel source) {
                return new ImageInfo(source);
            }

            @Override
            public ImageInfo[] newArray(int size) {
                return new ImageInfo[size];
            }
        };
    }
}
