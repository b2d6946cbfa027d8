/*
 * Gson body for owner operations, made of an ops constant and the target owner's handle. The
 * one-argument constructor fixes ops to TRANSFER, while the no-argument one leaves both fields
 * null.
 */
package com.selnotro.atwork.api.sdk.discussion.requestJson;

import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.google.gson.annotations.SerializedName;

public class OwnerTransferRequest {

    @SerializedName("ops")
    public OwnerOperation operation;

    @SerializedName("owner")
    public UserHandleInfo owner;

    public enum OwnerOperation {
        OWNER,
        TRANSFER
    }

    public OwnerTransferRequest(UserHandleInfo owner) {
        this.operation = OwnerOperation.TRANSFER;
        this.owner = owner;
    }

    public OwnerTransferRequest() {
    }
}
