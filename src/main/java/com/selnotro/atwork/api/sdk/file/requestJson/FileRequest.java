/*
 * Holds the JSON fields of a file request: source ids, target source id and type, name, parent,
 * size, digest, thumbnail, file id, target parent and a nested user name. @SerializedName gives
 * each field its snake_case key.
 */
package com.selnotro.atwork.api.sdk.file.requestJson;

import com.google.gson.annotations.SerializedName;

/**
 * 文件
 */
public class FileRequest {
    @SerializedName("ids")
    public String[] mIds;
    @SerializedName("target_source_id")
    public String mTargetSourceId;
    @SerializedName("target_source_type")
    public String mTargetSourceType;
    @SerializedName("name")
    public String mName;
    @SerializedName("parent")
    public String mParent;
    @SerializedName("size")
    public long mSize;
    @SerializedName("digest")
    public String mDigest;
    /**
     * mUser starts as an empty UserInfo, so it is never null and callers can set mUser.mName
     * directly. mSize is a primitive and defaults to 0.
     */
    @SerializedName("user")
    public UserInfo mUser = new UserInfo();
    @SerializedName("thumbnail")
    public String mThumbnail;
    @SerializedName("file_id")
    public String mFileId;
    @SerializedName("target_parent")
    public String mTargetParent;

    public static class UserInfo {
        @SerializedName("name")
        public String mName;
    }
}
