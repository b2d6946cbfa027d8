/*
 * Gson shape of the join-conference reply: the result object holds one token string, read as
 * result.token after parsing.
 */
package com.selnotro.atwork.api.sdk.voip.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

public class JoinConfResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public JoinConfResult result;

    public class JoinConfResult {
        @SerializedName("token")
        public String token;
    }
}
