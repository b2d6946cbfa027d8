/*
 * Holds a discussion member parsed by Gson from snake_case JSON, and it is also shown in list UIs
 * through ShowListItem. The list uses the name as title, the user id and domain as identity, and
 * keeps selection in a local flag. Only the six JSON-backed strings go into a parcel, in the order
 * the Parcel constructor reads them.
 */
package com.selnotro.atwork.infrastructure.model.discussion;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.google.gson.annotations.SerializedName;

public class DiscussionMember implements ShowListItem {

  @SerializedName("discussion_id")
  public String discussionId;

  @SerializedName("user_id")
  public String mUserId;

  @SerializedName("domain_id")
  public String mDomainId;

  @SerializedName("join_time")
  public String joinTime;

  @SerializedName("name")
  public String mName;

  @SerializedName("avatar")
  public String mAvatar;

  /**
   * Local state with no JSON key; it is not parcelled, so a copy that crosses a parcel starts
   * offline.
   */
  public boolean mOnline = false;

  /**
   * Backs isSelect and select; it is not parcelled either, so a copy comes back unselected.
   */
  public boolean mSelect;

  public DiscussionMember() {

  }


  /**
   * Builds a member without a name or avatar. joinTime is stamped from
   * DateUtils.getCurrentTimeWithOffset() as a decimal string, so a value of 42 is stored as "42".
   */
  public DiscussionMember(String disId, String userId, String domain) {
    discussionId = disId;
    mUserId = userId;
    mDomainId = domain;
    joinTime = Long.toString(DateUtils.getCurrentTimeWithOffset());
  }

  /**
   * Reads in the same order writeToParcel writes: discussionId, userId, domainId, joinTime, name,
   * avatar.
   */
  protected DiscussionMember(Parcel in) {
    this.discussionId = in.readString();
    this.mUserId = in.readString();
    this.mDomainId = in.readString();
    this.joinTime = in.readString();
    this.mName = in.readString();
    this.mAvatar = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Keep this order matched to the Parcel constructor when adding fields.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.discussionId);
    dest.writeString(this.mUserId);
    dest.writeString(this.mDomainId);
    dest.writeString(this.joinTime);
    dest.writeString(this.mName);
    dest.writeString(this.mAvatar);
  }

  public static final Parcelable.Creator<DiscussionMember> CREATOR = new Parcelable.Creator<DiscussionMember>() {
    @Override
    public DiscussionMember createFromParcel(Parcel source) {
      return new DiscussionMember(source);
    }

    @Override
    public DiscussionMember[] newArray(int size) {
      return new DiscussionMember[size];
    }
  };

  @Override
  public String getTitle() {
    return mName;
  }

  /**
   * Returns null, unlike the search item, which uses its title; callers sorting by pinyin must
   * handle null.
   */
  @Override
  public String getTitlePinyin() {
    return null;
  }

  /**
   * Uses the same name as getTitle, so both lines show identical text.
   */
  @Override
  public String getParticipantTitle() {
    return mName;
  }

  @Override
  public String getInfo() {
    return null;
  }

  @Override
  public String getAvatar() {
    return mAvatar;
  }

  @Override
  public String getId() {
    return mUserId;
  }

  @Override
  public String getDomainId() {
    return mDomainId;
  }

  @Override
  public String getStatus() {
    return null;
  }

  @Override
  public boolean isSelect() {
    return mSelect;
  }

  @Override
  public void select(boolean isSelect) {
      mSelect = isSelect;
  }

}
