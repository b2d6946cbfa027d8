package com.selnotro.atwork.utils.watermark;

import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.model.domain.WatermarkSettings;

/**
 * Whether the domain wants a watermark over the content of a kind of session.
 */
public class WatermarkHelper {

    private static final String SHOW = "show";

    /**
     * The domain's watermark settings say "show" for chats with a user (and service accounts) or
     * for discussions; there is no watermark without a login user or for other sessions.
     */
    public static boolean isWatermarkEnabled(String myUserId, SessionType sessionType) {
        if (TextUtils.isEmpty(myUserId)) {
            return false;
        }
        DomainSettings settings = BaseApplication.getDomainSettings();
        WatermarkSettings watermarkSettings = null == settings ? null : settings.watermarkSettings;
        if (null == watermarkSettings) {
            return false;
        }
        if (SessionType.User == sessionType || SessionType.Service == sessionType) {
            return SHOW.equalsIgnoreCase(watermarkSettings.userWatermark);
        }
        if (SessionType.Discussion == sessionType) {
            return SHOW.equalsIgnoreCase(watermarkSettings.discussionWatermark);
        }
        return false;
    }
}
