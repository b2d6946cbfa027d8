/*
 * Gson model for the discussion join QR code reply, whose result holds the code content and its
 * lifetime.
 */
package com.selnotro.atwork.api.sdk.qrcode.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

public class GetDiscussionJoinQrcodeResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public DiscussionJoinResult result = null;

    public class DiscussionJoinResult {

        @SerializedName("content")
        public String content;

        /**
         * Read from the survivalSeconds key into a long.
         */
        @SerializedName("survivalSeconds")
        public long expireSeconds;
    }
}
