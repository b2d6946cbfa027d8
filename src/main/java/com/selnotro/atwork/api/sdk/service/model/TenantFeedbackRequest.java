/*
 * Holds a feedback submission tagged with the app's tenant, which Gson serializes under the
 * annotated keys. The create method fills every field in one call.
 */
package com.selnotro.atwork.api.sdk.service.model;

import android.os.Build;

import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.google.gson.annotations.SerializedName;

public class TenantFeedbackRequest {

    @SerializedName("feedback")
    public String feedback;

    @SerializedName("device_platform")
    public String devicePlatform;

    @SerializedName("device")
    public String device;

    @SerializedName("system_version")
    public String systemVersion;

    @SerializedName("product_version")
    public String productVersion;

    @SerializedName("tenant_id")
    public String tenantId;

    @SerializedName("client_id")
    public String clientId;


    /**
     * Trims feedback, which therefore must not be null, and stores the passed device id as
     * client_id. Takes tenant_id from AppConfig.TENANT_ID, reads the device model and Android
     * release from Build, and fixes the platform to the literal Android.
     */
    public static TenantFeedbackRequest create(String feedback, String productVersion, String deviceId) {

        TenantFeedbackRequest feedbackRequest = new TenantFeedbackRequest();

        feedbackRequest.feedback = feedback.trim();
        feedbackRequest.device = Build.MODEL;
        feedbackRequest.systemVersion = Build.VERSION.RELEASE;
        feedbackRequest.productVersion = productVersion;
        feedbackRequest.clientId = deviceId;
        feedbackRequest.tenantId = AppConfig.TENANT_ID;
        feedbackRequest.devicePlatform = "Android";

        return feedbackRequest;
    }
}
