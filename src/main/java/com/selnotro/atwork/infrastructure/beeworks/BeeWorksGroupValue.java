package com.selnotro.atwork.infrastructure.beeworks;

import org.json.JSONObject;

/**
 * One entry of a native tab group: what it shows (title, icon) and what a click does (type and
 * value, e.g. "url" with the page address or "view" with a view name).
 */
public class BeeWorksGroupValue {
    public String mType;
    public String mValue;
    public String mTitle;
    public String mTitleI18n;
    public String mIcon;
    public String mNoticeUrl;

    /**
     * A null object gives an entry with every field null. Missing keys become "".
     */
    public static BeeWorksGroupValue fromJson(JSONObject jsonObject) {
        BeeWorksGroupValue value = new BeeWorksGroupValue();
        if (jsonObject != null) {
            value.mType = jsonObject.optString("type");
            value.mValue = jsonObject.optString("value");
            value.mTitle = jsonObject.optString("title");
            JSONObject i18n = jsonObject.optJSONObject("titleI18n");
            value.mTitleI18n = null != i18n ? i18n.toString() : jsonObject.optString("titleI18n");
            value.mIcon = jsonObject.optString("icon");
            value.mNoticeUrl = jsonObject.optString("noticeUrl");
        }
        return value;
    }
}
