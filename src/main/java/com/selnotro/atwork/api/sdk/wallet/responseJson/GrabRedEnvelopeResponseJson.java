/*
 * Grab response: the BasicResponseJSON fields plus a result object whose amount Gson reads as a
 * long.
 */
package com.selnotro.atwork.api.sdk.wallet.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

public class GrabRedEnvelopeResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public GrabResult result;

    public class GrabResult{
        @SerializedName("amount")
        public long amount;
    }

}
