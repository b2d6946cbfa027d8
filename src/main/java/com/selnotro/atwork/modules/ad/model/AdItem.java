/*
 * Gson model of one ad entry: media path, optional link, modify time and sort key. compareTo lets
 * Collections.sort order entries by sort, so sort 1 comes before sort 3.
 */
package com.selnotro.atwork.modules.ad.model;

import com.google.gson.annotations.SerializedName;

public class AdItem implements Comparable {

    @SerializedName("path")
    public String path;

    @SerializedName("link_url")
    public String linkUrl;

    @SerializedName("modify_time")
    public long modifyTime;

    @SerializedName("sort")
    public int sort;


    @Override
    public int compareTo(Object another) {
        //按 sort 进行排序 sort 从小到大
        AdItem ad = (AdItem) another;
        return this.sort - ad.sort;
    }
}
