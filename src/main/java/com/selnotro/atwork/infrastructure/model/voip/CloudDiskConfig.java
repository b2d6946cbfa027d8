package com.selnotro.atwork.infrastructure.model.voip;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Cloud disk settings of one source (a user, discussion or organization): whether members may
 * only read it.
 */
public class CloudDiskConfig implements Serializable {

    @SerializedName("source_id")
    public String mSourceId;

    @SerializedName("read_only")
    public boolean mReadOnly;
}
