/*
 * Gson-mapped reward entry whose natural ordering puts the latest createTime first.
 */
package com.selnotro.atwork.infrastructure.model.reward;

import com.google.gson.annotations.SerializedName;

public class RewardRecord implements Comparable{
    
    @SerializedName("user_id")
    public String mUserId;
    
    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("create_time")
    public long createTime;
    
    @SerializedName("amount")
    public long amount;

    @SerializedName("optimum")
    public boolean optimum;

    /**
     * Casts the argument, so comparing with an object that is not a RewardRecord throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        RewardRecord record = (RewardRecord) another;
        return compareByCreateTime(record);
    }
    
    /**
     * Subtracts this time from the other's: this=100 and other=200 give diff 100 and result 1, so
     * this sorts after, which gives newest-first order. Equal times give 0.
     */
    public int compareByCreateTime(RewardRecord record) {
        long diff = record.createTime - this.createTime;
        return 0L < diff ? 1 : 0L == diff ? 0 : -1;
    }
}
