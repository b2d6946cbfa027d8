/*
 * Gson model holding one string under the JSON key imageData.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

public class ImageDataJson {

    @SerializedName("imageData")
    public String imageData;

}
