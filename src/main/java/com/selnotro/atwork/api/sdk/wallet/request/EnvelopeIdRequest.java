/*
 * Gson request body holding a single envelope id under the JSON key envelope_id, built with
 * create() and the chained setter.
 */
package com.selnotro.atwork.api.sdk.wallet.request;

import com.google.gson.annotations.SerializedName;

public class EnvelopeIdRequest {

    @SerializedName("envelope_id")
    public String envelopeId;

    public static EnvelopeIdRequest create() {
        return new EnvelopeIdRequest();
    }

    public EnvelopeIdRequest setEnvelopeId(String envelopeId) {
        this.envelopeId = envelopeId;
        return this;
    }
}
