/*
 * Models the owner of a discussion as a user id and domain id, plus join and modify times and a
 * nested MoreSettings. Gson fills it from JSON by the serialized key names. The setters and
 * fromString fill only the id pair. Parcel writing and the Parcel constructor handle the five
 * fields in one shared order.
 */
package com.selnotro.atwork.infrastructure.model.discussion;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

public class DiscussionOwner implements Parcelable {

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("join_time")
    public long joinTime;

    /**
     * 更新时间
     */
    @SerializedName("modify_time")
    public long modifyTime;

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("more_settings")
    public MoreSettings moreSettings;


    /**
     * Copies only the id pair; joinTime, modifyTime and moreSettings keep whatever values they
     * already had.
     */
    public void setFromListItem(@NonNull ShowListItem listItem) {
        mUserId = listItem.getId();
        mDomainId = listItem.getDomainId();
    }

    public void setFromUserHandleInfo(@NonNull UserHandleInfo userHandleInfo) {
        mUserId = userHandleInfo.mUserId;
        mDomainId = userHandleInfo.mDomainId;
    }

    /**
     * 解析 "userId@domainId" 格式的字符串
     */
    @Nullable
    public static DiscussionOwner fromString(String discussionOwnerStr) {
        // Input that StringUtils.isEmpty rejects returns null instead of an owner, hence the
        // Nullable mark.
        DiscussionOwner discussionOwner = null;
        if (!StringUtils.isEmpty(discussionOwnerStr)) {
            discussionOwner = new DiscussionOwner();
            // For "u1@d1" the split gives ["u1", "d1"], so the text before the "@" becomes mUserId
            // and the text after it mDomainId.
            String[] ownerPair = discussionOwnerStr.split("@");
            discussionOwner.mDomainId = ownerPair[1];
            discussionOwner.mUserId = ownerPair[0];


        }
        return discussionOwner;
    }

    /**
     * Only mUserId is passed to User.isUserExist; the domain id plays no part in the check.
     */
    public boolean isUserExist(Context context) {
        return User.isUserExist(context,mUserId);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these fields in exactly this order, so a new field must be
        // added at the same position in both places.
        dest.writeString(this.mDomainId);
        dest.writeLong(this.joinTime);
        dest.writeLong(this.modifyTime);
        dest.writeString(this.mUserId);
        dest.writeParcelable(this.moreSettings, flags);
    }

    public DiscussionOwner() {
    }

    protected DiscussionOwner(Parcel in) {
        this.mDomainId = in.readString();
        this.joinTime = in.readLong();
        this.modifyTime = in.readLong();
        this.mUserId = in.readString();
        // A null moreSettings written above comes back as null here.
        this.moreSettings = in.readParcelable(MoreSettings.class.getClassLoader());
    }

    public static final Creator<DiscussionOwner> CREATOR = new Creator<DiscussionOwner>() {
        @Override
        public DiscussionOwner createFromParcel(Parcel source) {
            return new DiscussionOwner(source);
        }

        @Override
        public DiscussionOwner[] newArray(int size) {
            return new DiscussionOwner[size];
        }
    };
}
