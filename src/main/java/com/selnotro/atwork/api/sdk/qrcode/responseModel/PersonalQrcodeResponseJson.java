/*
 * Gson model for the personal QR code reply: result.content holds the Base64 image and
 * result.survivalSeconds its lifetime.
 */
package com.selnotro.atwork.api.sdk.qrcode.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

public class PersonalQrcodeResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public PersonalQrcodeResult result = null;

    public class PersonalQrcodeResult {

        @SerializedName("content")
        public String mContent;

        /**
         * An int here, while the discussion model reads the same key as a long and
         * WorkplusQrCodeInfo as a String.
         */
        @SerializedName("survivalSeconds")
        public int survivalSeconds;
    }
}
