/*
 * Holds one advertisement record read from JSON, with each field bound to its JSON key by
 * @SerializedName. It also supplies a Gson instance that converts AdvertisementInfo and
 * AdvertisementType values through their own adapters.
 */
package com.selnotro.atwork.infrastructure.model.advertisement;

import com.selnotro.atwork.infrastructure.model.advertisement.adapter.AdvertisementAdapter;
import com.selnotro.atwork.infrastructure.model.advertisement.adapter.AdvertisementInfo;
import com.selnotro.atwork.infrastructure.model.advertisement.adapter.AdvertisementType;
import com.selnotro.atwork.infrastructure.model.advertisement.adapter.AdvertisementTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class Advertisement {

    @SerializedName("advertisement_id")
    public String advertisementId;

    @SerializedName("advertisement_name")
    public String advertisementName;

    @SerializedName("ops_type")
    public String opsType;

    @SerializedName("advertisement_type")
    public String mType;

    @SerializedName("org_id")
    public String mOrgId;

    public Advertisement () {}

    /**
     * Each call builds a new Gson. The registered adapters apply wherever AdvertisementInfo or
     * AdvertisementType appear in the data; the String fields here are mapped directly.
     */
    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(AdvertisementInfo.class, new AdvertisementAdapter());
        builder.registerTypeAdapter(AdvertisementType.class, new AdvertisementTypeAdapter());
        return builder.create();
    }
}
