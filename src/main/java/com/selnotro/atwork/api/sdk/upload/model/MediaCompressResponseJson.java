package com.selnotro.atwork.api.sdk.upload.model;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

/**
 * Reply to an image upload (UploadManager.TYPE_IMAGE): the server keeps the full image and a
 * compressed thumbnail, each under its own media id.
 */
public class MediaCompressResponseJson extends BasicResponseJSON {

    @SerializedName("data")
    public CompressData data;

    public static class CompressData {
        @SerializedName("full_image")
        public MediaInfo fullImage;

        @SerializedName("thumbnail")
        public MediaInfo thumbnail;
    }

    public static class MediaInfo {
        @SerializedName("media_id")
        public String mMediaId;
    }
}
