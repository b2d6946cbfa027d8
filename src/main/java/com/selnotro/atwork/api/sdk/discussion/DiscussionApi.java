/*
 * Wraps the discussion-group REST calls as blocking methods that each return an ApiResponse. Every
 * method fills an ApiConfig URL template with String.format, using the discussion id where there
 * is one and the account's access token, and then sends a GET, POST or DELETE through HttpClient.
 * The result body is parsed with NetGsonHelper into a response JSON type and attached with
 * setResponseJson only when the response reports success. On failure the ApiResponse comes back
 * unparsed. DiscussionManager runs some of these methods from background AsyncTasks, because each
 * one returns only after the HTTP call returns.
 */
package com.selnotro.atwork.api.sdk.discussion;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.discussion.requestJson.DiscussionCreateRequest;
import com.selnotro.atwork.api.sdk.discussion.responseJson.CreateDiscussionResponseJson;
import com.selnotro.atwork.api.sdk.discussion.responseJson.QueryDiscussionResponseJson;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组相关业务接口
 */
public class DiscussionApi {

    private static final String TAG = DiscussionApi.class.getName();

    /**
     * Created eagerly when the class loads. Instances hold no fields, so every caller shares this
     * one object through getInstance.
     */
    private static DiscussionApi sInstance = new DiscussionApi();

    private DiscussionApi() {}

    /**
     * These callback interfaces add a success method to BaseApiCallback, while the request methods
     * below return an ApiResponse directly instead of taking a callback.
     */
    public interface DiscussionGetCallback extends BaseApiCallback {
        void onSuccess(@NonNull Discussion discussion);
    }

    public interface DiscussionInfoCallback extends BaseApiCallback {
        void onSuccess(Discussion discussion);
    }

    public interface SuccessCallback extends BaseApiCallback {
        void success();
    }

    public static DiscussionApi getInstance() {
        return sInstance;
    }

    /**
     * 获取讨论组信息
     *
     * @param discussionId
     *            技术讨论组id
     */
    public ApiResponse queryDiscussionInfo(Context context, String discussionId) {
        // String.format fills the template's placeholders in order: the discussion id first, then
        // the access token.
        String url = String.format(ApiConfig.getInstance().getQueryDiscussionUrl(), discussionId, AccountManager.getInstance().getAccessToken(context));

        ApiResponse apiResponse = HttpClient.getInstance().getHttp(url);
        if (apiResponse.isSuccess()) {
            // Parsed only on success, so callers must check isSuccess before reading the attached
            // response JSON.
            QueryDiscussionResponseJson responseJson = NetGsonHelper.fromJson(apiResponse.result, QueryDiscussionResponseJson.class);
            apiResponse.setResponseJson(responseJson);
        }
        return apiResponse;
    }

    /**
     * 获取讨论组详情
     *
     * @param discussionId
     *            技术讨论组id
     */
    public ApiResponse queryDiscussionDetail(Context context, String discussionId) {
        // Same flow and same response type as queryDiscussionInfo; only the URL template differs.
        String url = String.format(ApiConfig.getInstance().getQueryDiscussionDetailUrl(), discussionId, AccountManager.getInstance().getAccessToken(context));
        ApiResponse apiResponse = HttpClient.getInstance().getHttp(url);

        if (apiResponse.isSuccess()) {
            QueryDiscussionResponseJson responseJson = NetGsonHelper.fromJson(apiResponse.result, QueryDiscussionResponseJson.class);
            apiResponse.setResponseJson(responseJson);
        }
        return apiResponse;
    }

    /**
     * 修改讨论组名称
     *
     * @param discussionId
     *            技术讨论组id
     */
    public ApiResponse updateDiscussionName(Context context, String discussionId, String name) {
        String url = String.format(ApiConfig.getInstance().getModifyDiscussionNameUrl(),
                discussionId, AccountManager.getInstance().getAccessToken(context));
        // The name string goes out as the POST body unchanged; this method does no encoding or
        // wrapping.
        ApiResponse apiResponse = HttpClient.getInstance().postHttp(url, name);
        if (apiResponse.isSuccess()) {
            // The update and settings calls in this class all read their reply as the shared
            // BasicResponseJSON type.
            BasicResponseJSON responseJson = NetGsonHelper.fromJson(apiResponse.result, BasicResponseJSON.class);
            apiResponse.setResponseJson(responseJson);
        }

        return apiResponse;
    }

    /**
     * 修改讨论组公告
     *
     * @param discussionId
     *            技术讨论组id
     */
    public ApiResponse updateDiscussionNotice(Context context, String discussionId, String notice) {
        String url = String.format(ApiConfig.getInstance().getModifyDiscussionNoticeUrl(),
                discussionId, AccountManager.getInstance().getAccessToken(context));
        // As with updateDiscussionName, the notice text is posted as-is as the body.
        ApiResponse apiResponse = HttpClient.getInstance().postHttp(url, notice);

        if (apiResponse.isSuccess()) {
            BasicResponseJSON responseJson = NetGsonHelper.fromJson(apiResponse.result, BasicResponseJSON.class);
            apiResponse.setResponseJson(responseJson);
        }
        return apiResponse;
    }

    /**
     * @param discussionId
     *            技术讨论组id
     */
    public ApiResponse updateDiscussionAvatar(Context context, String discussionId, String avatar) {
        String url = String.format(ApiConfig.getInstance().getModifyDiscussionAvatarUrl(),
                discussionId, AccountManager.getInstance().getAccessToken(context));
        // The avatar value is posted as the body exactly as given.
        ApiResponse apiResponse = HttpClient.getInstance().postHttp(url, avatar);

        if (apiResponse.isSuccess()) {
            BasicResponseJSON responseJson = NetGsonHelper.fromJson(apiResponse.result, BasicResponseJSON.class);
            apiResponse.setResponseJson(responseJson);
        }
        return apiResponse;
    }

    /**
     * 讨论组权限设置
     *
     * @param discussionId
     *            技术讨论组id
     */
    public ApiResponse updateDiscussionPermission(Context context, String discussionId, String body) {
        String url = String.format(ApiConfig.getInstance().getUpdateDiscussionSettingsUrl(),
                discussionId, AccountManager.getInstance().getAccessToken(context));
        // The body must already be JSON text; DiscussionManager.updateDiscussionSettings builds it
        // from a DiscussionSettingsRequest with JsonUtil.
        ApiResponse apiResponse = HttpClient.getInstance().postHttp(url, body);

        if (apiResponse.isSuccess()) {
            BasicResponseJSON responseJson = NetGsonHelper.fromJson(apiResponse.result, BasicResponseJSON.class);
            apiResponse.setResponseJson(responseJson);
        }
        return apiResponse;
    }

    /**
     * 查询讨论组设置状态
     *
     * @param discussionId
     *            技术讨论组id
     */
    public ApiResponse fetchDiscussionSettings(Context context, String discussionId) {
        String url = String.format(ApiConfig.getInstance().getQueryDiscussionSettingsUrl(),
                discussionId, AccountManager.getInstance().getAccessToken(context));
        ApiResponse apiResponse = HttpClient.getInstance().getHttp(url);

        if (apiResponse.isSuccess()) {
            // Parsed as BasicResponseJSON here, but DiscussionManager.queryDiscussionSettings
            // decodes the raw result into DiscussionSettingsRequest instead.
            BasicResponseJSON responseJson = NetGsonHelper.fromJson(apiResponse.result, BasicResponseJSON.class);
            apiResponse.setResponseJson(responseJson);
        }
        return apiResponse;
    }

    /**
     * 创建讨论组
     *
     * @param shows
     *            群 成员
     */
    public ApiResponse createDiscussion(Context context, @Nullable User creator, List<ShowListItem> shows) {
        // No discussion id exists yet, so this template takes only the access token.
        String url = String.format(ApiConfig.getInstance().getCreateDiscussionUrl(),
                AccountManager.getInstance().getAccessToken(context));
        DiscussionCreateRequest request = new DiscussionCreateRequest();
        // 群聊名称由成员昵称以逗号拼接而成, 最多保留15个字符
        String discussionMemberNames = "";
        List<UserHandleInfo> userHandleInfoList = new ArrayList<>();
        // One pass builds both the display name and the member list, so members keep the order of
        // shows. An empty list yields an empty name and no members.
        for (int i = 0; i < shows.size(); i++) {
            ShowListItem showListItem = shows.get(i);
            // The comma goes before every name except the first, which leaves no leading or
            // trailing separator.
            if (i != 0) {
                discussionMemberNames += ",";
            }

            discussionMemberNames += showListItem.getParticipantTitle();
            UserHandleInfo userHandleInfo = new UserHandleInfo();
            userHandleInfo.mUserId = showListItem.getId();
            userHandleInfo.mDomainId = showListItem.getDomainId();
            userHandleInfo.mShowName = showListItem.getParticipantTitle();
            userHandleInfo.mAvatar = showListItem.getAvatar();
            userHandleInfo.mStatus = showListItem.getStatus();
            userHandleInfoList.add(userHandleInfo);
        }

        // Example: Alice, Bob, Charlotte and Dan join to "Alice,Bob,Charlotte,Dan" (23 chars),
        // which is cut to "Alice,Bob,Charl". The cut can fall in the middle of a name.
        if (discussionMemberNames.length() > 15) {
            discussionMemberNames = discussionMemberNames.substring(0, 15);
        }

        request.mName = discussionMemberNames;
        request.mMembers = userHandleInfoList;
        // With a null creator, mCreator keeps its default value and the request is sent with it.
        if (null != creator) {
            request.mCreator = creator.toUserHandleInfo();
        }

        // Serialized with a fresh default Gson instance rather than through NetGsonHelper.
        String body = new Gson().toJson(request);


        ApiResponse apiResponse = HttpClient.getInstance().postHttp(url, body);

        if (apiResponse.isSuccess()) {
            CreateDiscussionResponseJson responseJson = NetGsonHelper.fromJson(apiResponse.result, CreateDiscussionResponseJson.class);

            apiResponse.setResponseJson(responseJson);
        }
        return apiResponse;
    }

    /**
     * 更新讨论组成员
     *
     * @param discussionId
     *            技术讨论组ID
     * @param userIds
     *            所有用户的userId，是一个列表，多个用户userId之间用逗号分隔。
     */
    public ApiResponse updateDiscussionMembers(Context context, String discussionId, String userIds) {
        // userIds is formatted straight into the URL between the discussion id and the token, so
        // it must already be the comma-separated list. The request is sent as a DELETE.
        String url = String.format(ApiConfig.getInstance().getDiscussionMembersUrl(),
                discussionId, userIds, AccountManager.getInstance().getAccessToken(context));
        ApiResponse apiResponse = HttpClient.getInstance().deleteHttp(url);

        if (apiResponse.isSuccess()) {
            BasicResponseJSON responseJson = NetGsonHelper.fromJson(apiResponse.result, BasicResponseJSON.class);
            apiResponse.setResponseJson(responseJson);
        }
        return apiResponse;
    }

}
