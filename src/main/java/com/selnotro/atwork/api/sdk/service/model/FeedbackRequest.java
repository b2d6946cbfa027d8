/*
 * Holds one user feedback submission, whose fields Gson serializes under the snake_case keys named
 * in the annotations.
 */
package com.selnotro.atwork.api.sdk.service.model;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

public class FeedbackRequest {
    @SerializedName("device")
    public String device;
    @SerializedName("feedback")
    public String feedback;
    @SerializedName("name")
    public String mName;
    @SerializedName("product_version")
    public String productVersion;
    @SerializedName("system_version")
    public String systemVersion;

    /**
     * Trims the feedback text, so it must not be null. Fills device and system version from the
     * running device's model and Android release string.
     */
    public static FeedbackRequest create(String feedback, String productVersion, String myName) {
        FeedbackRequest request = new FeedbackRequest();
        request.feedback = feedback.trim();
        request.device = Build.MODEL;
        request.systemVersion = Build.VERSION.RELEASE;
        request.productVersion = productVersion;
        request.mName = myName;
        return request;
    }
}
