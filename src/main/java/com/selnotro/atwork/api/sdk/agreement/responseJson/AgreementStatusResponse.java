/*
 * Gson model for the agreement status reply: the base fields plus a nested result object carrying
 * the agreement_confirmed flag.
 */
package com.selnotro.atwork.api.sdk.agreement.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

public class AgreementStatusResponse extends BasicResponseJSON {

    @SerializedName("result")
    public Result result;

    public class Result {

        @SerializedName("agreement_confirmed")
        public boolean agreementConfirmed;

    }
}
