package com.selnotro.atwork.api.sdk.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An action on a message of a discussion (e.g. confirming an emergency message). Only the @Expose
 * fields form the body; the discussion id goes into the URL.
 */
public class DiscussionActionRequest {

    public enum ActionType {
        /** Confirms an emergency message. */
        SERVE_NO
    }

    public String mDiscussionId;

    @Expose
    @SerializedName("type")
    public ActionType mType;

    @Expose
    @SerializedName("delivery_id")
    public String mDeliveryId;

    @Expose
    @SerializedName("from")
    public String mFrom;

    @Expose
    @SerializedName("org_id")
    public String mOrgId;

    @Expose
    @SerializedName("plan_id")
    public String mPlanId;

    public static DiscussionActionRequest create() {
        return new DiscussionActionRequest();
    }

    public DiscussionActionRequest setDiscussionId(String discussionId) {
        this.mDiscussionId = discussionId;
        return this;
    }

    public DiscussionActionRequest setType(ActionType type) {
        this.mType = type;
        return this;
    }

    public DiscussionActionRequest setDeliveryId(String deliveryId) {
        this.mDeliveryId = deliveryId;
        return this;
    }

    public DiscussionActionRequest setFrom(String from) {
        this.mFrom = from;
        return this;
    }

    public DiscussionActionRequest setOrgId(String orgId) {
        this.mOrgId = orgId;
        return this;
    }

    public DiscussionActionRequest setPlanId(String planId) {
        this.mPlanId = planId;
        return this;
    }
}
