package com.selnotro.atwork.modules.ad.manager;

import android.content.Context;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.model.advertisement.AdvertisementConfig;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.modules.ad.model.AdConfig;
import com.selnotro.atwork.modules.ad.model.AdItem;
import com.selnotro.atwork.modules.advertisement.manager.AdvertisementManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start-page ads of the current org. AdvertisementManager keeps the org's ad configs and
 * downloads their media into the domain's reserve folder; an ad is shown on the start page once
 * its media is there and it has not ended. Ad paths are the media files' names in that folder.
 */
public class AdManager {

    /**
     * The ad type of the start page, as the server files the org's ads.
     */
    public static final String TYPE_START_PAGE = "startpage";

    private static final AdManager sInstance = new AdManager();

    public static AdManager getInstance() {
        return sInstance;
    }

    /**
     * The address that an ad's path is appended to: the domain's local start-page media folder, as
     * a plain path (ImageLoader adds the file scheme itself).
     */
    public static String getAdDomain(String domainId) {
        return FilePaths.getInstance().getAdvertisementReservePath(domainId, TYPE_START_PAGE);
    }

    /**
     * The start-page ads ready to show, in the org's order (sort = position in the org's list).
     * Never null; adSettings.ads is empty when none is ready.
     */
    public AdConfig getAdConfig(Context context, String domainId) {
        AdConfig adConfig = new AdConfig();
        adConfig.adSettings = adConfig.new AdSettings();
        adConfig.adSettings.ads = new ArrayList<>();

        List<AdvertisementConfig> configs = AdvertisementManager.getInstance().getAdvertisementConfigs(context, TYPE_START_PAGE);
        String folder = FilePaths.getInstance().getAdvertisementReservePath(domainId, TYPE_START_PAGE);
        long now = DateUtils.getCurrentTimeWithOffset();
        for (int i = 0; i < configs.size(); i++) {
            AdvertisementConfig config = configs.get(i);
            if (TextUtils.isEmpty(config.mMediaId) || config.mEndTime < now || !new File(folder + config.mMediaId).exists()) {
                continue;
            }
            AdItem adItem = new AdItem();
            adItem.path = config.mMediaId;
            adItem.sort = i;
            adItem.modifyTime = config.mEndTime;
            adConfig.adSettings.ads.add(adItem);
        }
        adConfig.computeModifyDate();
        return adConfig;
    }

    /**
     * Whether the start shows the ad pages of the current org for the logged-in user.
     */
    public boolean hasStartAds(Context context) {
        if (!AccountManager.getInstance().isLogin(context)) {
            return false;
        }
        AdConfig adConfig = getAdConfig(context, AccountManager.getInstance().getLoginUserDomainId(context));
        return !adConfig.adSettings.ads.isEmpty();
    }
}
