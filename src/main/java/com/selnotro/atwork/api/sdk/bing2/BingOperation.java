/*
 * Describes an operation on an existing bing, identified by its id and domain id, together with
 * the caller's name and avatar, and is built through create and chained setters.
 */
package com.selnotro.atwork.api.sdk.bing2;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class BingOperation {
    public enum BingOperationType{
        COMPLETED,
        STICK,
        UN_STICK,

    }

    @SerializedName("bing_domain_id")
    public String bingDomainId;

    @SerializedName("bing_id")
    public String mBingId;

    @SerializedName("ops")
    public String operation;

    @SerializedName("my_avatar")
    public String mMyAvatar;

    @SerializedName("my_name")
    public String mMyName;

    @SerializedName("my_name_in_discussion")
    public String mMyNameInDiscussion = "";


    public static BingOperation create(){
        return new BingOperation();
    }

    public BingOperation setOperation(BingOperationType operationType){
        this.operation = operationType.toString().toLowerCase(Locale.ROOT);
        return this;
    }

    public BingOperation setBingId(String bingId){
        this.mBingId = bingId;
        return this;
    }

    public BingOperation setBingDomainId(String bingDomainId) {
        this.bingDomainId = bingDomainId;
        return this;
    }

    public BingOperation setMyAvatar(String mMyAvatar) {
        this.mMyAvatar = mMyAvatar;
        return this;
    }

    public BingOperation setMyName(String mMyName) {
        this.mMyName = mMyName;
        return this;
    }

    public BingOperation setMyNameInDiscussion(String mMyNameInDiscussion) {
        this.mMyNameInDiscussion = mMyNameInDiscussion;
        return this;
    }
}
