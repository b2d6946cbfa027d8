/*
 * Gson request body carrying a captcha key and a new password; callers start from create() and
 * chain the setters, each of which sets one field and returns the same instance.
 */
package com.selnotro.atwork.api.sdk.wallet.request;

import com.google.gson.annotations.SerializedName;

public class CaptchaPasswordRequest {

    @SerializedName("captcha_key")
    public String captchaKey;
    @SerializedName("new_password")
    public String newPassword;

    public static CaptchaPasswordRequest create() {
        return new CaptchaPasswordRequest();
    }

    public CaptchaPasswordRequest setCaptchaKey(String captchaKey) {
        this.captchaKey = captchaKey;
        return this;
    }

    public CaptchaPasswordRequest setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }
}
