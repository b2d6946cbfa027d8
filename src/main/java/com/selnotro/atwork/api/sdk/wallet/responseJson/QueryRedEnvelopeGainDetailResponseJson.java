/*
 * Red envelope gain-detail response; its result holds an amount, a count and the grab records, and
 * findCurrentUserMember picks the login user's record out of them.
 */
package com.selnotro.atwork.api.sdk.wallet.responseJson;

import android.content.Context;
import android.support.annotation.Nullable;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.reward.RewardRecord;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QueryRedEnvelopeGainDetailResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public GainDetail result;

    public class GainDetail{
        @SerializedName("amount")
        public long amount;
        @SerializedName("count")
        public int mCount;
        @SerializedName("members")
        public List<RewardRecord> members;

        /**
         * 是否包含自己的红包record
         */
        @Nullable
        public RewardRecord findCurrentUserMember(final Context context) {
            // Linear scan returning the first record whose mUserId is the login user, or null if
            // none is; members must be non-null, so call it only after the JSON supplied them.
            for (RewardRecord member : members) {
                if (User.isLoginUser(context, member.mUserId)) {
                    return member;
                }
            }

            return null;
        }
    }
}
