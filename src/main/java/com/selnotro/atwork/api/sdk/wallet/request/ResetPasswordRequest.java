/*
 * Gson request body pairing the current password with a new one under the keys password and
 * new_password; create() and the chained setters fill it in.
 */
package com.selnotro.atwork.api.sdk.wallet.request;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordRequest {

    @SerializedName("password")
    public String password;
    @SerializedName("new_password")
    public String newPassword;

    public static ResetPasswordRequest create() {
        return new ResetPasswordRequest();
    }

    public ResetPasswordRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public ResetPasswordRequest setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }
}
