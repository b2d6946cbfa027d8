/*
 * Gson model for the join-info reply; its payload sits under result.props and is parsed into
 * WorkplusQrCodeInfo.
 */
package com.selnotro.atwork.api.sdk.qrcode.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

/**
 * GetQrCodeJoinInfoResponse
 * 二维码加入群组信息
 */
public class GetQrCodeJoinInfoResponse extends BasicResponseJSON {

    /**
     * Stays null when the reply carries no result key.
     */
    @SerializedName("result")
    public JoinInfoResult result = null;

    public class JoinInfoResult {
        @SerializedName("props")
        public WorkplusQrCodeInfo info;
    }

}
