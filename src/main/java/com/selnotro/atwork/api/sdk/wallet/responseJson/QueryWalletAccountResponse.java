/*
 * Wallet account query response: the BasicResponseJSON fields plus the result object parsed by
 * Gson into a PointsAccount.
 */
package com.selnotro.atwork.api.sdk.wallet.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.reward.PointsAccount;
import com.google.gson.annotations.SerializedName;

public class QueryWalletAccountResponse extends BasicResponseJSON {

    @SerializedName("result")
    public PointsAccount account;
}
