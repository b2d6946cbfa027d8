package com.selnotro.atwork.infrastructure.beeworks;

import android.content.Context;
import android.text.TextUtils;

import com.selnotro.atwork.R;

import org.json.JSONObject;

/**
 * The copyright lines of the about screen.
 */
public class BeeWorksCopyright {
    public String mTitle;
    public String mContent;

    public static BeeWorksCopyright fromJson(JSONObject jsonObject) {
        BeeWorksCopyright copyright = new BeeWorksCopyright();
        if (jsonObject != null) {
            copyright.mTitle = jsonObject.optString("title");
            copyright.mContent = jsonObject.optString("content");
        }
        return copyright;
    }

    /**
     * An empty title falls back to the app name.
     */
    public String getTitle(Context context) {
        return TextUtils.isEmpty(mTitle) ? context.getString(R.string.app_name) : mTitle;
    }
}
