/*
 * Gson model of a single user lookup reply, with the status fields coming from BasicResponseJSON.
 */
package com.selnotro.atwork.api.sdk.user.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.user.User;

/**
 * One user under "result".
 */
public class QueryUserResponseJson extends BasicResponseJSON {

    /**
     * Stays null when the reply carries no result.
     */
    @SerializedName("result")
    public User user;
}
