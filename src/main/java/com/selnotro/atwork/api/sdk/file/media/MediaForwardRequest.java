/*
 * Carries a media id, a display name and a list of destination ids, which Gson maps to snake_case
 * keys such as dest_ids.
 */
package com.selnotro.atwork.api.sdk.file.media;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 互动媒体转发
 * */
public class MediaForwardRequest implements Serializable {
    @SerializedName("media_id")
    public String mMediaId;
    @SerializedName("name")
    public String mName;
    @SerializedName("dest_ids")
    public List<String> mDestIds;
}
