/*
 * Gson request body sending a password with a captcha key; the field mPassword is written under
 * the JSON key password, and each setter returns this for chaining.
 */
package com.selnotro.atwork.api.sdk.wallet.request;

import com.google.gson.annotations.SerializedName;

public class PasswordCaptchaRequest {

    @SerializedName("password")
    public String mPassword;

    @SerializedName("captcha_key")
    public String captchaKey;

    public static PasswordCaptchaRequest create() {
        return new PasswordCaptchaRequest();
    }

    public PasswordCaptchaRequest setPassword(String password) {
        this.mPassword = password;
        return this;
    }

    public PasswordCaptchaRequest setCaptchaKey(String captchaKey) {
        this.captchaKey = captchaKey;
        return this;
    }
}
