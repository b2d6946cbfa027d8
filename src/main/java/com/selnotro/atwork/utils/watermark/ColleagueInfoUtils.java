package com.selnotro.atwork.utils.watermark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.watermark.util.WatermarkRenderer;
import com.velbevan.cache.DiscussionCache;
import com.velbevan.cache.OrganizationCache;
import com.velbevan.db.service.dao.DiscussionDao;
import com.velbevan.db.service.dao.OrganizationDao;

/**
 * What an org shows about its colleagues: the watermark over the files and images of its
 * discussions, and its info under the contact tree and on a colleague's profile.
 */
public class ColleagueInfoUtils {

    /**
     * The watermark over a file preview: watermark_text_color at 30 % opacity.
     */
    private static final int PREVIEW_TEXT_ALPHA = 76;

    /**
     * The watermark over the preview of a file of a source (a discussion, a cloud disk): the org's
     * watermark when the source is a discussion of an org (as stored here), else the plain one.
     */
    public static void showWatermark(Activity activity, View watermarkView, String sourceId) {
        int textColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(activity, R.color.watermark_text_color), PREVIEW_TEXT_ALPHA);
        watermarkView.setVisibility(View.VISIBLE);
        String orgId = getDiscussionOrgId(sourceId);
        if (TextUtils.isEmpty(orgId)) {
            WatermarkRenderer.drawWatermark(activity, watermarkView, Color.TRANSPARENT, textColor);
        } else {
            drawOrgWatermark(activity, watermarkView, orgId, Color.TRANSPARENT, textColor);
        }
    }

    /**
     * The org of a stored discussion; null for other sources.
     */
    private static String getDiscussionOrgId(String sourceId) {
        if (TextUtils.isEmpty(sourceId)) {
            return null;
        }
        Discussion discussion = DiscussionCache.getInstance().getDiscussion(sourceId);
        if (null == discussion) {
            discussion = DiscussionDao.getInstance().getDiscussion(sourceId);
        }
        return null == discussion ? null : discussion.mOrgId;
    }

    /**
     * The watermark of an org: the org's name above the login user's name and account.
     */
    public static void drawOrgWatermark(Context context, View watermarkView, String orgCode, int bgColor, int textColor) {
        WatermarkRenderer.drawWatermark(context, watermarkView, getOrgName(orgCode), bgColor, textColor);
    }

    /**
     * The org's info below its contact tree.
     */
    public static void showColleagueInfo(Activity activity, ListView listView, String orgCode) {
        View footer = createInfoView(activity, listView, R.string.colleague_info_org, getOrgName(orgCode));
        listView.addFooterView(footer, null, false);
    }

    /**
     * The org's info rows at the end of a colleague's profile.
     */
    public static void addCustomInfoViews(Context context, ViewGroup container, String orgCode) {
        container.addView(createInfoView(context, container, R.string.colleague_info_org, getOrgName(orgCode)));
    }

    private static View createInfoView(Context context, ViewGroup parent, int labelRes, String value) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_colleague_info, parent, false);
        ((TextView) view.findViewById(R.id.tv_colleague_info_label)).setText(labelRes);
        ((TextView) view.findViewById(R.id.tv_colleague_info_value)).setText(value);
        return view;
    }

    /**
     * The name the org's settings give it, else its stored name, else its code.
     */
    static String getOrgName(String orgCode) {
        String displayName = OrganizationSettingsCache.getInstance().getDisplayName(orgCode);
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        Organization organization = OrganizationCache.getInstance().getOrganization(orgCode);
        if (null == organization) {
            organization = OrganizationDao.getInstance().getOrganization(orgCode);
        }
        if (null != organization && !TextUtils.isEmpty(organization.mName)) {
            return organization.mName;
        }
        return orgCode;
    }
}
