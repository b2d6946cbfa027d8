/*
 * JSON body that GoogleTranslateClient posts, with the keys q, source and target.
 */
package com.selnotro.translate.google.model;

import com.google.gson.annotations.SerializedName;

public class GoogleTranslateRequest {

    @SerializedName("source")
    public String source;

    @SerializedName("target")
    public String target;

    @SerializedName("q")
    public String query;
}
