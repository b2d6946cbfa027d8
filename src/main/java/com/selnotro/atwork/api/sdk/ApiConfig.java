package com.selnotro.atwork.api.sdk;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;

/**
 * URL templates of the server API. Each getter returns a String.format template whose %s
 * placeholders take the arguments in the order its callers pass them. The base is
 * AppConfig.API_URL (from the settings file, ending with '/'), read on every call so a changed
 * setting takes effect at once.
 */
public class ApiConfig {

    private static final ApiConfig sInstance = new ApiConfig();

    private ApiConfig() {
    }

    public static ApiConfig getInstance() {
        return sInstance;
    }

    private static String base() {
        String url = AppConfig.API_URL;
        if (url == null) {
            return "";
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /** The server base URL, ending with '/'. */
    public String getBaseUrl() {
        return base();
    }

    // ---------------------------------------------------------------- auth

    /** POST LoginTokenJSON, no argument. */
    public String getTokenUrl() {
        return base() + "token";
    }

    /** POST AuthPostJson: user id. */
    public String getAuthenticateUrl() {
        return base() + "users/%s/authenticate";
    }

    /** POST LoginEndpointPostJson: user id. */
    public String getLoginEndpointUrl() {
        return base() + "users/%s/endpoints";
    }

    /** GET captcha image: client id, client id, timestamp. */
    public String getCaptchaUrl() {
        return base() + "captcha?client_id=%s&key=%s&t=%s";
    }

    // ---------------------------------------------------------------- users

    /** GET current user: access token. */
    public String getCurrentUserUrl() {
        return base() + "user?access_token=%s";
    }

    /** GET one user: domain id, user id, access token. */
    public String getUserUrl() {
        return base() + "domains/%s/users/%s?access_token=%s";
    }

    /** GET user by field: field name (id|username), value ("v@domain"), access token. */
    public String getQueryUserUrl() {
        return base() + "users/query?field=%s&value=%s&access_token=%s";
    }

    /** POST {"ids": [...]}: access token. */
    public String getQueryUsersUrl() {
        return base() + "users/batch?access_token=%s";
    }

    /** GET users by ids: comma-joined user ids, access token. */
    public String getContactsUrl() {
        return base() + "users?ids=%s&access_token=%s";
    }

    /** POST UserUpdateRequest: user id, access token. */
    public String getUpdateUserUrl() {
        return base() + "users/%s/profile?access_token=%s";
    }

    /** POST AvatarUpdateRequest: user id, access token. */
    public String getUpdateAvatarUrl() {
        return base() + "users/%s/avatar?access_token=%s";
    }

    /** POST ModifyPasswordRequest: username, access token. */
    public String getModifyPasswordUrl() {
        return base() + "users/%s/password?access_token=%s";
    }

    /** POST/DELETE favorite: user id, target user id, access token. */
    public String getFavoriteUrl() {
        return base() + "users/%s/favorites/%s?access_token=%s";
    }

    /** Friendship (POST asks, DELETE ends): user id, target user id, target domain id, token. */
    public String getFriendRequestUrl() {
        return base() + "users/%s/friends/%s?domain_id=%s&access_token=%s";
    }

    /** POST CheckVisibleRequestJson: access token. */
    public String getCheckVisibleUrl() {
        return base() + "users/visible?access_token=%s";
    }

    /** GET / POST UserSettingsRequest, the settings of a chat with a user: user id, target user id, target domain id, access token. */
    public String getUserSettingsUrl() {
        return base() + "users/%s/conversations/%s/settings?domain_id=%s&access_token=%s";
    }

    /** GET: domain id, user id. */
    public String getContactSyncUrl() {
        return base() + "domains/%s/users/%s/contacts";
    }

    // ---------------------------------------------------------------- discussions

    /** GET: domain id, user id. */
    public String getDiscussionListUrl() {
        return base() + "domains/%s/users/%s/discussions";
    }

    /** GET: domain id, user id, access token; the status filter value is appended. */
    public String getQueryDiscussionListUrl() {
        return base() + "domains/%s/users/%s/discussion-states?access_token=%s&status=";
    }

    /** GET: discussion id, access token. */
    public String getQueryDiscussionUrl() {
        return base() + "discussions/%s?access_token=%s";
    }

    /** GET: discussion id, access token. */
    public String getQueryDiscussionDetailUrl() {
        return base() + "discussions/%s/detail?access_token=%s";
    }

    /** POST raw name: discussion id, access token. */
    public String getModifyDiscussionNameUrl() {
        return base() + "discussions/%s/name?access_token=%s";
    }

    /** POST raw notice: discussion id, access token. */
    public String getModifyDiscussionNoticeUrl() {
        return base() + "discussions/%s/notice?access_token=%s";
    }

    /** POST raw avatar media id: discussion id, access token. */
    public String getModifyDiscussionAvatarUrl() {
        return base() + "discussions/%s/avatar?access_token=%s";
    }

    /** POST DiscussionSettingsRequest: discussion id, access token. */
    public String getUpdateDiscussionSettingsUrl() {
        return base() + "discussions/%s/settings?access_token=%s";
    }

    /** GET: discussion id, access token. */
    public String getQueryDiscussionSettingsUrl() {
        return base() + "discussions/%s/settings?access_token=%s";
    }

    /** POST DiscussionCreateRequest: access token. */
    public String getCreateDiscussionUrl() {
        return base() + "discussions?access_token=%s";
    }

    /** DELETE: discussion id, comma-joined user ids, access token. */
    public String getDiscussionMembersUrl() {
        return base() + "discussions/%s/members?user_ids=%s&access_token=%s";
    }

    /** POST DiscussionActionRequest: discussion id, domain id. */
    public String getDiscussionActionUrl() {
        return base() + "discussions/%s/actions?domain_id=%s";
    }

    /** POST {"ops":"URL","url":...}: domain id. */
    public String getParseShareUrl() {
        return base() + "share/parse?domain_id=%s";
    }

    // ---------------------------------------------------------------- messages

    /** GET: client id, cursor, page size, access token (type filter appended). */
    public String getBingOfflineMessagesUrl() {
        return base() + "bings/messages/offline?client_id=%s&cursor=%s&limit=%s&access_token=%s";
    }

    /** GET history: types, direction, cursor, end, domain id, session type, session id, size, access token. */
    public String getMessageHistoryUrl() {
        return base() + "messages/history?types=%s&direction=%s&cursor=%s&end=%s&domain_id=%s&type=%s&session=%s&limit=%s&access_token=%s";
    }

    /** POST BingMessage: domain id. The access token of the login user is filled in here. */
    public String getBingPostUrl() {
        return base() + "bings?domain_id=%s&access_token=" + loginToken();
    }

    /** POST BingOperation: bing id, domain id. The access token is filled in here. */
    public String getBingOperationUrl() {
        return base() + "bings/%s/ops?domain_id=%s&access_token=" + loginToken();
    }

    /** GET: cursor timestamp, page size, domain id. The access token is filled in here. */
    public String getBingMessagesUrl() {
        return base() + "bings?cursor=%s&limit=%s&domain_id=%s&access_token=" + loginToken();
    }

    private static String loginToken() {
        return AccountManager.getInstance().getAccessToken(AtworkApplication.appContext);
    }

    // ---------------------------------------------------------------- employees and orgs

    /** GET: org code, employee id, user id. */
    public String getQueryEmployeeUrl() {
        return base() + "orgs/%s/employees/%s?user_id=%s";
    }

    /** POST raw employee json: org code, employee id, user id. */
    public String getSubmitEmployeeUrl() {
        return base() + "orgs/%s/employees/%s?user_id=%s";
    }

    /** GET: org code, user id. */
    public String getQueryOrgAndEmployeesUrl() {
        return base() + "orgs/%s/user-employees?user_id=%s";
    }

    /** POST EmployeeQuery: user id. */
    public String getSearchEmployeesUrl() {
        return base() + "employees/search?user_id=%s";
    }

    /** GET (EmployeeManager.syncEmployees): org code, comma-joined user ids, user id. */
    public String getQueryEmployeesByOrgsUrl() {
        return base() + "orgs/%s/employees?user_ids=%s&user_id=%s";
    }

    /** GET: comma-joined user ids, access token. */
    public String getQueryBasicInfoUrl() {
        return base() + "employees/basic?user_ids=%s&access_token=%s";
    }

    /** GET: access token. */
    public String getOrganizationListUrl() {
        return base() + "orgs?access_token=%s";
    }

    /** GET: org code, access token. */
    public String getQueryOrgUrl() {
        return base() + "orgs/%s?access_token=%s";
    }

    /** GET: org code, with-deleted flag, access token. */
    public String getEmployeesTreeUrl() {
        return base() + "orgs/%s/tree?with_deleted=%s&access_token=%s";
    }

    /** GET: org code, node key, with-deleted flag, access token. */
    public String getEmployeesTreeByKeyUrl() {
        return base() + "orgs/%s/tree?key=%s&with_deleted=%s&access_token=%s";
    }

    /** GET: org code, node key, with-deleted flag, access token. */
    public String getRecursionEmployeesUrl() {
        return base() + "orgs/%s/employees?key=%s&with_deleted=%s&recursive=true&access_token=%s";
    }

    /** POST OrgRefreshBatch: access token. */
    public String getCheckOrgsUpdateUrl() {
        return base() + "orgs/updates?access_token=%s";
    }

    /** GET: access token. */
    public String getOrgApplyingCheckUrl() {
        return base() + "orgs/applyings?access_token=%s";
    }

    /** GET: tenant id, domain id. */
    public String getDomainSettingsUrl() {
        return base() + "tenants/%s/domains/%s/settings";
    }

    /** GET the domain's server config (its settings and the app's latest version): tenant, domain. */
    public String getServerConfigUrl() {
        return base() + "tenants/%s/domains/%s/config";
    }

    /** GET: org code, device id, version. */
    public String getOrgSettingsUrl() {
        return base() + "orgs/%s/settings?device_id=%s&version=%s";
    }

    // ---------------------------------------------------------------- agreement

    /** Web page: AppConfig.AGREEMENT_URL_ARG, employee id. */
    public String getAgreementUrl() {
        return base() + "agreement?%s&employee_id=%s";
    }

    /** POST, no body: tenant id, employee id. */
    public String getConfirmAgreementUrl() {
        return base() + "tenants/%s/employees/%s/agreement";
    }

    /** GET: employee id. */
    public String getAgreementStatusUrl() {
        return base() + "employees/%s/agreement";
    }

    // ---------------------------------------------------------------- qrcodes

    /** GET: domain id, pin code, access token. */
    public String getQrcodeJoinInfoUrl() {
        return base() + "domains/%s/qrcodes/%s?access_token=%s";
    }

    /** GET: domain id, response type, discussion id, access token. */
    public String getDiscussionJoinQrcodeUrl() {
        return base() + "domains/%s/qrcodes?type=%s&discussion_id=%s&access_token=%s";
    }

    /** GET: domain id, access token, response type. */
    public String getPersonalQrcodeUrl() {
        return base() + "domains/%s/qrcodes/personal?access_token=%s&type=%s";
    }

    /** POST QrCodeRequest: access token. */
    public String getQrcodeActionUrl() {
        return base() + "qrcodes/actions?access_token=%s";
    }

    /** GET: org id, access token, response type, url-encoded user name. */
    public String getOrgQrcodeUrl() {
        return base() + "orgs/%s/qrcode?access_token=%s&type=%s&name=%s";
    }

    /** POST {"format":"url"}: app key, user id. */
    public String getPersonalQrUrlFormat() {
        return base() + "apps/%s/users/%s/qrcode";
    }

    /** Web page: org code, url-encoded app name. */
    public String getOrgQrUrlFormat() {
        return base() + "web/orgs/%s/qrcode?app_name=%s";
    }

    // ---------------------------------------------------------------- media and files

    /** POST file bytes: the file key. The access token of the login user is filled in here. */
    public String getUploadUrl(Context context) {
        return base() + "medias?file_id=%s&access_token=" + AccountManager.getInstance().getAccessToken(context);
    }

    /** GET file bytes: media id, access token. */
    public String getMediaDownloadUrl() {
        return base() + "medias/%s?access_token=%s";
    }

    /** GET image bytes: media id, access token. */
    public String getImageUrlFormat() {
        return base() + "medias/%s?access_token=%s&type=image";
    }

    /** GET zip bytes: media id, access token. */
    public String getZipDownloadUrl() {
        return base() + "medias/%s?access_token=%s&type=zip";
    }

    /** GET dropbox file bytes: domain id, source type, source id, file id, access token. */
    public String getFileDownloadUrl() {
        return base() + "domains/%s/%s/%s/dropbox/%s?access_token=%s";
    }

    // ---------------------------------------------------------------- dropbox (cloud disk)

    /**
     * GET a cloud disk's files and settings: domain id, source type, source id, access token.
     * result {files: [Dropbox], settings: CloudDiskConfig, owner_id}.
     */
    public String getDropboxFilesUrl() {
        return base() + "domains/%s/%s/%s/dropbox?access_token=%s";
    }

    /** POST {parent_id, name}: domain id, source type, source id, access token. result: Dropbox. */
    public String getDropboxFolderUrl() {
        return base() + "domains/%s/%s/%s/dropbox/folders?access_token=%s";
    }

    /**
     * POST {parent_id, name, extension, size, media_id} (an uploaded media saved as a file):
     * domain id, source type, source id, access token. result: Dropbox.
     */
    public String getDropboxSaveFileUrl() {
        return base() + "domains/%s/%s/%s/dropbox/files?access_token=%s";
    }

    /** POST {name}: domain id, source type, source id, file id, access token. result: Dropbox. */
    public String getDropboxRenameUrl() {
        return base() + "domains/%s/%s/%s/dropbox/%s/name?access_token=%s";
    }

    /** POST {file_ids, parent_id}: domain id, source type, source id, access token. result: [Dropbox] moved. */
    public String getDropboxMoveUrl() {
        return base() + "domains/%s/%s/%s/dropbox/moves?access_token=%s";
    }

    /** POST {file_ids}: domain id, source type, source id, access token. result: [Dropbox] left. */
    public String getDropboxDeleteUrl() {
        return base() + "domains/%s/%s/%s/dropbox/deletes?access_token=%s";
    }

    /** GET: domain id, source type, source id, keyword (URL-encoded), access token. result: [Dropbox]. */
    public String getDropboxSearchUrl() {
        return base() + "domains/%s/%s/%s/dropbox/search?keyword=%s&access_token=%s";
    }

    /**
     * GET / POST {read_only} the settings of a cloud disk: domain id, source type, source id,
     * access token. result: CloudDiskConfig.
     */
    public String getDropboxSettingsUrl() {
        return base() + "domains/%s/%s/%s/dropbox/settings?access_token=%s";
    }

    /**
     * GET the online preview of a media file (its pages as images): media id, file type
     * (FileItem.FileType string), access token. result: [page image URL]; 202401 = cannot be
     * transformed.
     */
    public String getFilePreviewUrl() {
        return base() + "medias/%s/preview?file_type=%s&access_token=%s";
    }

    // ---------------------------------------------------------------- apps and misc

    /** GET: org code, access token. */
    public String getAppListUrl() {
        return base() + "orgs/%s/apps?access_token=%s";
    }

    /** POST {"app_ids": [...]}: tenant (org) id, access token. */
    public String getInstallAppsUrl() {
        return base() + "orgs/%s/apps/installs?access_token=%s";
    }

    /** GET: org code, app id, access token. */
    public String getQueryAppUrl() {
        return base() + "orgs/%s/apps/%s?access_token=%s";
    }

    /** GET service-account menus: org code, access token. */
    public String getServiceMenusUrl() {
        return base() + "orgs/%s/apps/menus?access_token=%s";
    }

    /** POST {"access_list":[...],"admin_list":[...]} (app id and refresh time): org code, access token. */
    public String getCheckAppUpdateUrl() {
        return base() + "orgs/%s/apps/updates?access_token=%s";
    }

    /** GET: org code, advertisement type, access token. */
    public String getAdvertisementUrl() {
        return base() + "orgs/%s/advertisements?type=%s&access_token=%s";
    }

    /** POST FeedbackRequest: device id. */
    public String getFeedbackUrl() {
        return base() + "feedbacks?device_id=%s";
    }

    /** POST TenantFeedbackRequest, no argument. */
    public String getTenantFeedbackUrl() {
        return base() + "tenant-feedbacks";
    }

    /** POST UserContextInfo, no argument. */
    public String getPunchUrl() {
        return base() + "punch";
    }

    // ---------------------------------------------------------------- wallet
    // These templates take the base URL (AppConfig.API_URL) as their first argument; NetworkClient
    // adds the login user's access token.

    /** GET QueryWalletAccountResponse: base, domain id. */
    public String getWalletAccountUrl() {
        return "%swallet/account?domain_id=%s";
    }

    /** POST PhoneRequest: base, user id, domain id. */
    public String getSendMobileSecureCodeUrl() {
        return "%swallet/users/%s/secure-codes?domain_id=%s";
    }

    /** POST PhoneCodeRequest: base, user id, domain id. */
    public String getVerifyMobileSecureCodeUrl() {
        return "%swallet/users/%s/secure-codes/verify?domain_id=%s";
    }

    /** POST PasswordCaptchaRequest (bind the mobile with the pay password): base, user id, domain id. */
    public String getWalletOperationUrl() {
        return "%swallet/users/%s/mobile?domain_id=%s";
    }

    /** POST CaptchaPasswordRequest (set the pay password with a verified code): base, user id, domain id. */
    public String getCaptchaPasswordUrl() {
        return "%swallet/users/%s/password/captcha?domain_id=%s";
    }

    /** POST ResetPasswordRequest (change the pay password): base, user id, domain id. */
    public String getResetPasswordUrl() {
        return "%swallet/users/%s/password?domain_id=%s";
    }

    /** POST SendRedEnvelopeRequest: base, domain id. */
    public String getSendRedEnvelopeUrl() {
        return "%swallet/envelopes?domain_id=%s";
    }

    /** GET GrabRedEnvelopeResponseJson: base, envelope id, domain id. */
    public String getGrabRedEnvelopeUrl() {
        return "%swallet/envelopes/%s/grab?domain_id=%s";
    }

    /** GET QueryRedEnvelopeGainDetailResponseJson: base, envelope id, domain id. */
    public String getRedEnvelopeGainDetailUrl() {
        return "%swallet/envelopes/%s/gains?domain_id=%s";
    }

    // ---------------------------------------------------------------- web pages

    /** Web page, no argument. */
    public String getNewFriendUrl() {
        return base() + "web/friends/new";
    }

    /** Web page, no argument. */
    public String getAddFriendUrl() {
        return base() + "web/friends/add";
    }

    /** Web page: user id, domain id. */
    public String getAddFriendFormat() {
        return base() + "web/friends/add?user_id=%s&domain_id=%s";
    }

    /** Web page: org id, user id. */
    public String getAppStoreUrl() {
        return base() + "web/appstore?org_id=%s&user_id=%s";
    }

    /** Web page: org code, url-encoded org name, org avatar, org domain id, language. */
    public String getOrgProfileUrl() {
        return base() + "web/orgs/%s/profile?name=%s&avatar=%s&domain_id=%s&lang=%s";
    }

    /** Web page: org code. */
    public String getOrgManageUrl() {
        return base() + "web/orgs/%s/manage";
    }

    /** Web page: org code, org info. */
    public String getOrgApplyingUrl() {
        return base() + "web/orgs/%s/applyings?info=%s";
    }

    /** Web page, no argument. */
    public String getCreateOrgUrl() {
        return base() + "web/orgs/create";
    }

    /** Web page, no argument. */
    public String getApplyOrgUrl() {
        return base() + "web/orgs/apply";
    }

    /** Web page, no argument. */
    public String getInviteUrl() {
        return base() + "web/invite";
    }

    /** Web page: 1 to check the account, 0 to register. */
    public String getRegisterUrl() {
        return base() + "web/register?type=%s";
    }

    // ---------------------------------------------------------------- voip meetings

    /** POST create a call meeting: access token. Body {meeting_info, voip_type, members} -> CreateOrQueryMeetingResponseJson. */
    public String getCreateMeetingUrl() {
        return base() + "meetings?access_token=%s";
    }

    /** GET a call meeting: meeting id, access token -> CreateOrQueryMeetingResponseJson. */
    public String getQueryMeetingUrl() {
        return base() + "meetings/%s?access_token=%s";
    }

    /** POST join, reject or leave a call meeting: meeting id, action, access token. join -> JoinConfResponseJson. */
    public String getMeetingActionUrl() {
        return base() + "meetings/%s/%s?access_token=%s";
    }

    /** POST invite members to a call meeting: meeting id, access token. Body {members} -> InviteMembersResponseJson. */
    public String getInviteMeetingMembersUrl() {
        return base() + "meetings/%s/members?access_token=%s";
    }
}
