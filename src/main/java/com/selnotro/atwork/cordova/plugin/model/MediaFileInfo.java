/*
 * Gson model for one media file: a path, a name, a size held in a long, and an id, each bound to
 * an explicit JSON key.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

public class MediaFileInfo {

    /**
     * 文件路径
     */
    @SerializedName("filePath")
    public String filePath;

    /**
     * 文件名
     */
    @SerializedName("name")
    public String mName;

    /**
     * 文件大小
     */
    @SerializedName("size")
    public long fileSize;

    /**
     * mediaId 标识
     */
    @SerializedName("mediaId")
    public String mMediaId;

}
