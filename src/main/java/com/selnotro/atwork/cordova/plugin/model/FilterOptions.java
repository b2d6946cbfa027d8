/*
 * Gson model for filter options; when the JSON omits a key, filterSenior stays 1 and maxCount
 * (mMax) stays -1.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

public class FilterOptions {
    @SerializedName("filterSenior")
    public int filterSenior = 1;

    @SerializedName("maxCount")
    public int mMax = -1;

}
