/*
 * Maps one organization's settings from JSON through Gson names. Small nested classes hold the
 * login page, meeting, navigation and access sub-objects, and other packages supply the theme,
 * discussion, VPN and mail setting types. Object fields stay null when the JSON lacks them, so
 * readers must check before use. The VPN and mail lists start empty instead.
 */
package com.selnotro.atwork.infrastructure.model;

import com.selnotro.atwork.infrastructure.model.organizationSetting.DiscussionSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.EmailSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.ThemeSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one organization, kept by domain: who may see and join it, its login page, theme,
 * navigation, meetings, discussions, VPNs and mail servers.
 */
public class OrganizationSettings {

    /**
     * When custom is false, color and urls carry no meaning of their own in this class; they are
     * plain JSON values.
     */
    public static class LoginPageSettings {
        @SerializedName("custom")
        public boolean custom;

        @SerializedName("color")
        public String color;

        /**
         * Comma-separated image urls of the login page.
         */
        @SerializedName("urls")
        public String urls;
    }

    public static class MeetingSettings {
        @SerializedName("enabled")
        public boolean enabled;

        /**
         * A number as given by the server, with no meaning assigned in this class.
         */
        @SerializedName("version")
        public int version;
    }

    public static class NaviSettings {
        @SerializedName("layout")
        public String layout;
    }

    public static class AccessSettings {
        @SerializedName("enabled")
        public boolean enabled;
    }

    /**
     * Kept as a raw long exactly as the JSON gives it; nothing here converts it.
     */
    @SerializedName("modify_time")
    public long modifyTime;

    @SerializedName("display_name")
    public String displayName;

    /**
     * "employee" or "org": whom the members of the organization are shown as.
     */
    @SerializedName("member_type")
    public String memberType;

    @SerializedName("visible")
    public boolean visible;

    @SerializedName("allowed")
    public boolean allowed;

    @SerializedName("auto_join")
    public boolean autoJoin;

    @SerializedName("external_allowed")
    public boolean externalAllowed;

    @SerializedName("access_settings")
    public AccessSettings accessSettings;

    @SerializedName("login_page_settings")
    public LoginPageSettings loginPageSettings;

    @SerializedName("theme_settings")
    public ThemeSettings themeSettings;

    @SerializedName("navi_settings")
    public NaviSettings naviSettings;

    @SerializedName("meeting_settings")
    public MeetingSettings meetingSettings;

    @SerializedName("discussion_settings")
    public DiscussionSettings discussionSettings;

    /**
     * Starts empty so that settings built in code have a list to iterate. JSON that sends null can
     * still replace it with null.
     */
    @SerializedName("vpn_settings")
    public List<VpnSettings> vpnSettings = new ArrayList<>();

    @SerializedName("email_settings")
    public List<EmailSettings> emailSettings = new ArrayList<>();
}
