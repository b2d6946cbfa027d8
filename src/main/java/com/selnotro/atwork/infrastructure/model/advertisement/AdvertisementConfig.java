package com.selnotro.atwork.infrastructure.model.advertisement;

import com.google.gson.annotations.SerializedName;

/**
 * One advertisement an organization plays, as its settings describe it.
 */
public class AdvertisementConfig {

    @SerializedName("id")
    public String mId;

    @SerializedName("media_id")
    public String mMediaId;

    /**
     * The media is downloaded only while on wifi.
     */
    @SerializedName("wifi_only")
    public boolean mWifiOnly;

    @SerializedName("end_time")
    public long mEndTime;
}
