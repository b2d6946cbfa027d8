package com.selnotro.atwork.infrastructure.beeworks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The BeeWorks config of the app, parsed from the settings file (assets/beeworks.json). A block
 * missing from the file gives an empty object, so callers may read its fields directly.
 */
public class BeeWorks {

    public static class Brand {
        public String name = "";
    }

    public static class Login {
        public String avatarUrl = "";
    }

    /**
     * Third-party apps the client talks to; WeChat is the share block's "weixin" entry.
     */
    public static class ThirdParty {
        public BeeWorksShare.Share wechat = new BeeWorksShare.Share();
    }

    public Brand brand = new Brand();

    public Login login = new Login();

    public BeeWorksCopyright copyright = new BeeWorksCopyright();

    public BeeWorksShare share = new BeeWorksShare();

    public ThirdParty thirdParty = new ThirdParty();

    public BeeWorksAppKey amap = new BeeWorksAppKey();

    public BeeWorksEncryption encryption = new BeeWorksEncryption();

    public BeeWorksMeeting meeting = new BeeWorksMeeting();

    public BeeWorksKeyConfig statistics = new BeeWorksKeyConfig();

    public List<BeeWorksTabInfo> tabs = new ArrayList<>();

    /**
     * The root must not be null, since its keys are read directly; AppHolder passes an empty
     * object when the file cannot be read or parsed.
     */
    public static BeeWorks fromJson(JSONObject jsonObject) {
        BeeWorks beeWorks = new BeeWorks();

        JSONObject brandObj = jsonObject.optJSONObject("brand");
        if (brandObj != null) {
            // optString gives "" for a missing key, so a brand block without a name sets the name
            // to an empty string.
            beeWorks.brand.name = brandObj.optString("name");
        }
        JSONObject loginObj = jsonObject.optJSONObject("login");
        if (loginObj != null) {
            beeWorks.login.avatarUrl = loginObj.optString("avatarUrl");
        }
        beeWorks.copyright = BeeWorksCopyright.fromJson(jsonObject.optJSONObject("copyright"));

        JSONObject shareObj = jsonObject.optJSONObject("share");
        if (shareObj != null) {
            beeWorks.share = BeeWorksShare.fromJson(shareObj);
        }
        // Runs after the share block is replaced; if weixinShare is null, wechat keeps its default
        // Share.
        if (beeWorks.share.weixinShare != null) {
            beeWorks.thirdParty.wechat = beeWorks.share.weixinShare;
        }

        beeWorks.amap = BeeWorksAppKey.fromJson(jsonObject.optJSONObject("amap"));

        JSONObject encryptionObj = jsonObject.optJSONObject("encryption");
        if (encryptionObj != null) {
            beeWorks.encryption = BeeWorksEncryption.fromJson(encryptionObj);
        }
        JSONObject meetingObj = jsonObject.optJSONObject("meeting");
        if (meetingObj != null) {
            beeWorks.meeting = BeeWorksMeeting.fromJson(meetingObj);
        }
        JSONObject statisticsObj = jsonObject.optJSONObject("statistics");
        if (statisticsObj != null) {
            beeWorks.statistics = BeeWorksKeyConfig.fromJson(statisticsObj);
        }

        JSONArray tabArray = jsonObject.optJSONArray("tabs");
        if (tabArray != null) {
            for (int i = 0; i < tabArray.length(); i++) {
                // Entries that are not objects, such as strings or nulls, are skipped, so tabs can
                // end up shorter than the array.
                JSONObject tabObj = tabArray.optJSONObject(i);
                if (tabObj != null) {
                    beeWorks.tabs.add(BeeWorksTabInfo.fromJson(tabObj));
                }
            }
        }
        return beeWorks;
    }
}
