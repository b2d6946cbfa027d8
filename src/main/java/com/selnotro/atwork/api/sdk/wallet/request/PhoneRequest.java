/*
 * Gson request body with only a phone number; PhoneCodeRequest extends it and overrides setPhone.
 */
package com.selnotro.atwork.api.sdk.wallet.request;

import com.google.gson.annotations.SerializedName;

public class PhoneRequest {

    @SerializedName("phone")
    public String phone;

    public static PhoneRequest create() {
        return new PhoneRequest();
    }

    public PhoneRequest setPhone(String phone) {
        this.phone = phone;
        return this;
    }
}
