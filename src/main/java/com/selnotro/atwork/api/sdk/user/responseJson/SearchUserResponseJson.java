/*
 * Gson model of a batch user search reply, where the users sit one level down inside a result
 * object.
 */
package com.selnotro.atwork.api.sdk.user.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Users found for a batch of ids, under result.users.
 */
public class SearchUserResponseJson extends BasicResponseJSON {

    /**
     * Null if the reply has no result key, so check it before reading users.
     */
    @SerializedName("result")
    public Result result;

    public static class Result {
        @SerializedName("users")
        public List<User> users = new ArrayList<>();
    }
}
