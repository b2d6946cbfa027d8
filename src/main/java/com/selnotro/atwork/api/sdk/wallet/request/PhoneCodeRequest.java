/*
 * Adds a code to the inherited phone field, so the JSON carries both phone and code.
 */
package com.selnotro.atwork.api.sdk.wallet.request;

import com.google.gson.annotations.SerializedName;

public class PhoneCodeRequest extends PhoneRequest {
    @SerializedName("code")
    public String code;

    /**
     * Delegates to setPhoneNumber so both setters write the same inherited phone field.
     */
    @Override
    public PhoneRequest setPhone(String phone) {
        return setPhoneNumber(phone);
    }

    public static PhoneCodeRequest create() {
        return new PhoneCodeRequest();
    }

    public PhoneCodeRequest setPhoneNumber(String phoneNumber) {
        this.phone = phoneNumber;
        return this;
    }

    public PhoneCodeRequest setCode(String code) {
        this.code = code;
        return this;
    }
}
