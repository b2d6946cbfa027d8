package com.selnotro.atwork.infrastructure.support;

import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;

/**
 * The video meeting entry: its page comes from the settings file ("server" block, "meetingUrl"),
 * and the current org's settings decide whether it is offered.
 */
public class MeetingConfig {

    public static class MeetingInfo {
        public String mUrl = "";
    }

    public static MeetingInfo meetingInfo = new MeetingInfo();

    public static boolean isMeetingEnabled() {
        String orgCode = OrgManager.getInstance().getCurrentOrgCode(BaseApplication.appContext);
        return !TextUtils.isEmpty(meetingInfo.mUrl) && OrganizationSettingsCache.getInstance().isMeetingEnabled(orgCode);
    }
}
