/*
 * Response to verifying a wallet mobile secure code: the BasicResponseJSON fields plus a result
 * holding a captcha_key string.
 */
package com.selnotro.atwork.api.sdk.wallet.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

public class VerifyWalletMobileSecureCodeResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public SecureCodeResult result;

    public class SecureCodeResult{
        @SerializedName("captcha_key")
        public String captchaKey;
    }
}
