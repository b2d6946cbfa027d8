/*
 * Body for a QR action submission, serialized by Gson under the JSON keys id, action and org_id.
 */
package com.selnotro.atwork.api.sdk.qrcode.request;

import com.google.gson.annotations.SerializedName;

/**
 * 二维码提交的参数
 */
public class QrCodeRequest {
    @SerializedName("id")
    public String qrCodeId;

    @SerializedName("action")
    public String mAction;

    @SerializedName("org_id")
    public String mOrgId;
}
