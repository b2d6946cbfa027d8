/*
 * Gson model of the ad configuration, with an ad list and boot settings. computeModifyDate stores
 * the newest ad time in adModifyTime and the newest of ad and boot times in modifyDate, so one
 * number stands for the whole configuration's last change.
 */
package com.selnotro.atwork.modules.ad.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AdConfig {

    @SerializedName("ad_settings")
    public AdSettings adSettings;

    @SerializedName("boot_settings")
    public BootSettings bootSettings;

    @SerializedName("modifyDate")
    public long modifyDate;

    /**
     * 设置修改时间
     */
    public void computeModifyDate() {
        // -1 marks "no time". An empty ad list leaves adModifyTime at -1. With no adSettings at
        // all, modifyDate becomes the boot time, or -1 if bootSettings is also missing. Example:
        // ad times 5 and 9 with boot time 7 give adModifyTime 9 and modifyDate 9.
        long maxItemModifyDate = -1;
        if(null != adSettings && null != adSettings.ads) {
            for (AdItem adItem : adSettings.ads) {
                if (maxItemModifyDate < adItem.modifyTime) {
                    maxItemModifyDate = adItem.modifyTime;
                }
            }

            adSettings.adModifyTime = maxItemModifyDate;
        }

        long bootModifyTime = -1;
        if(null != bootSettings) {
            bootModifyTime = bootSettings.modifyTime;
        }

        //modifyDate 设置boot_settings 跟 ad_settings 里修改时间较大的值
        modifyDate = bootModifyTime >= maxItemModifyDate ? bootModifyTime : maxItemModifyDate;

    }
    public class AdSettings {

        @SerializedName("ads")
        public ArrayList<AdItem> ads;

        @SerializedName("adModifyTime")
        public long adModifyTime;
    }

    public class BootSettings extends AdItem {

    }
}
