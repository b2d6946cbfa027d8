package com.selnotro.atwork.api.sdk.user;

import android.content.Context;

import com.google.gson.Gson;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.discussion.requestJson.DiscussionSettingsRequest;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.api.sdk.user.model.UserSettingsRequest;
import com.selnotro.atwork.api.sdk.user.request.AvatarUpdateRequest;
import com.selnotro.atwork.api.sdk.user.request.UserUpdateRequest;
import com.selnotro.atwork.api.sdk.user.responseJson.ModifyPasswordResponse;
import com.selnotro.atwork.api.sdk.user.responseJson.QueryUserResponseJson;
import com.selnotro.atwork.api.sdk.user.responseJson.SearchUserResponseJson;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Blocking user requests; run them off the main thread. Each returns the ApiResponse with the
 * parsed body in responseJson when the HTTP call succeeded.
 */
public class UserService {

    private static final UserService sInstance = new UserService();

    /** Receives the settings of a discussion; null when the query fails. */
    public interface SettingsCallback {
        void onSettingsLoaded(DiscussionSettingsRequest settings);
    }

    /** UserApi.load with the query-more / skip options. */
    public interface UserOptionsCallback extends UserApi.UserCallback {
    }

    /** UserApi.load of one user's info. */
    public interface UserInfoCallback extends UserApi.UserCallback {
    }

    private UserService() {
    }

    public static UserService getInstance() {
        return sInstance;
    }

    private static String token(Context context) {
        return AccountManager.getInstance().getAccessToken(context);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static <T extends BasicResponseJSON> ApiResponse parse(ApiResponse response, Class<T> clz) {
        if (response.isSuccess()) {
            response.setResponseJson(NetGsonHelper.fromJson(response.result, clz));
        }
        return response;
    }

    /** The login user; responseJson is a QueryUserResponseJson. */
    public ApiResponse queryCurrentUser(Context context) {
        String url = String.format(ApiConfig.getInstance().getCurrentUserUrl(), token(context));
        return parse(HttpClient.getInstance().getHttp(url), QueryUserResponseJson.class);
    }

    /**
     * One user of a domain; queryMore and skip are sent only when not null. responseJson is a
     * QueryUserResponseJson.
     */
    public ApiResponse queryUser(Context context, String userId, String domainId, Boolean queryMore, Boolean skip) {
        String url = String.format(ApiConfig.getInstance().getUserUrl(), domainId, userId, token(context));
        if (queryMore != null) {
            url += "&query_more=" + queryMore;
        }
        if (skip != null) {
            url += "&skip=" + skip;
        }
        return parse(HttpClient.getInstance().getHttp(url), QueryUserResponseJson.class);
    }

    /**
     * A user found by "id" or "username"; value is "value@domain". responseJson is a
     * QueryUserResponseJson.
     */
    public ApiResponse queryUserByField(Context context, String value, String fieldName) {
        String url = String.format(ApiConfig.getInstance().getQueryUserUrl(), fieldName, encode(value), token(context));
        return parse(HttpClient.getInstance().getHttp(url), QueryUserResponseJson.class);
    }

    /** responseJson is a SearchUserResponseJson. */
    public ApiResponse queryUsersByIds(Context context, List<String> userIds) {
        String url = String.format(ApiConfig.getInstance().getQueryUsersUrl(), token(context));
        Map<String, Object> body = new HashMap<>();
        body.put("ids", userIds);
        return parse(HttpClient.getInstance().postHttp(url, new Gson().toJson(body)), SearchUserResponseJson.class);
    }

    /** Adds the user to the login user's favorites, or removes it. */
    public ApiResponse setFavorite(Context context, User user, boolean favorite) {
        String url = String.format(ApiConfig.getInstance().getFavoriteUrl(), AccountManager.getInstance().getLoginUserId(context), user.mUserId, token(context));
        ApiResponse response = favorite ? HttpClient.getInstance().postHttp(url, "{}") : HttpClient.getInstance().deleteHttp(url);
        return parse(response, BasicResponseJSON.class);
    }

    /** Ends the friendship with the user of the domain. */
    public ApiResponse addFriend(Context context, String domainId, String userId) {
        String url = String.format(ApiConfig.getInstance().getFriendRequestUrl(), AccountManager.getInstance().getLoginUserId(context), userId, domainId, token(context));
        return parse(HttpClient.getInstance().deleteHttp(url), BasicResponseJSON.class);
    }

    public ApiResponse updateAvatar(Context context, String userId, AvatarUpdateRequest request) {
        String url = String.format(ApiConfig.getInstance().getUpdateAvatarUrl(), userId, token(context));
        return parse(HttpClient.getInstance().postHttp(url, new Gson().toJson(request)), BasicResponseJSON.class);
    }

    public ApiResponse updateProfile(Context context, String userId, UserUpdateRequest request) {
        String url = String.format(ApiConfig.getInstance().getUpdateUserUrl(), userId, token(context));
        return parse(HttpClient.getInstance().postHttp(url, new Gson().toJson(request)), BasicResponseJSON.class);
    }

    /** The name goes through the profile endpoint; only request.name is meant to be set. */
    public ApiResponse updateUserName(Context context, String userId, UserUpdateRequest request) {
        return updateProfile(context, userId, request);
    }

    /**
     * requestBody is a serialized CheckVisibleRequestJson; the result holds a
     * CheckVisibleResponseJson.
     */
    public ApiResponse checkVisibility(Context context, String requestBody) {
        String url = String.format(ApiConfig.getInstance().getCheckVisibleUrl(), token(context));
        return parse(HttpClient.getInstance().postHttp(url, requestBody), BasicResponseJSON.class);
    }

    /** The result holds a UserSettingsResponse. */
    public ApiResponse queryUserSettings(Context context, String userId, String domainId) {
        String url = String.format(ApiConfig.getInstance().getUserSettingsUrl(), AccountManager.getInstance().getLoginUserId(context), userId, domainId, token(context));
        return parse(HttpClient.getInstance().getHttp(url), BasicResponseJSON.class);
    }

    /** A null flag is left unchanged. */
    public ApiResponse updateUserSettings(Context context, String userId, String domainId, Boolean weixinSyncEnabled, Boolean notifyEnabled) {
        String url = String.format(ApiConfig.getInstance().getUserSettingsUrl(), AccountManager.getInstance().getLoginUserId(context), userId, domainId, token(context));
        UserSettingsRequest request = new UserSettingsRequest();
        request.weixinSyncEnabled = weixinSyncEnabled;
        request.notifyEnabled = notifyEnabled;
        return parse(HttpClient.getInstance().postHttp(url, new Gson().toJson(request)), BasicResponseJSON.class);
    }

    /** old_password / new_password; the result holds the new LoginToken. */
    public ApiResponse modifyPassword(Context context, String username, String oldPassword, String newPassword) {
        String url = String.format(ApiConfig.getInstance().getModifyPasswordUrl(), encode(username), token(context));
        Map<String, String> body = new HashMap<>();
        body.put("old_password", oldPassword);
        body.put("new_password", newPassword);
        return parse(HttpClient.getInstance().postHttp(url, new Gson().toJson(body)), ModifyPasswordResponse.class);
    }
}
