/*
 * Models a group chat for Gson parsing, list display and passing through a Parcel. It keeps two
 * member lists: members from JSON, and mDisplayMembers, richer participant items that screens set
 * through setParticipants. addMembers and removeMember keep both lists in step by user id.
 * mDisplayMembers is transient and not parceled, so after a fresh parse or a Parcel round trip
 * getMemberItems falls back to members. Equality and hashing use only the discussion id, while
 * ordering uses the title.
 */
package com.selnotro.atwork.infrastructure.model.discussion;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.TitleOrder;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A group chat (discussion JSON: discussion_id, domain_id, org_id, type, name, avatar, intro,
 * notice, owner, creator, members). type is DiscussionOwnerType.SYSTEM ("ORG") for an
 * organization's discussion, DiscussionOwnerType.INTERNAL_ORG for one it keeps for its members,
 * or empty for one users made.
 */
public class Discussion implements ShowListItem, Parcelable, Comparable<Discussion> {

    @SerializedName("discussion_id")
    public String mDiscussionId;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("org_id")
    public String mOrgId;

    @SerializedName("type")
    public String mType;

    @SerializedName("name")
    public String mName;

    /**
     * Passed with mName to TitleOrder.compare when sorting, and returned as the title pinyin.
     */
    @SerializedName("pinyin")
    public String mPinyin;

    @SerializedName("avatar")
    public String mAvatar;

    @SerializedName("intro")
    public String mIntro;

    @SerializedName("notice")
    public String mNotice;

    /**
     * May be null; isOwner then gives false.
     */
    @SerializedName("owner")
    public DiscussionOwner mOwner;

    @SerializedName("creator")
    public DiscussionCreator mCreateInfo;

    /**
     * Gson may replace this default list, even with null, so the methods below that walk it check
     * for null first.
     */
    @SerializedName("members")
    public List<DiscussionMember> members = new ArrayList<>();

    /**
     * The members as users or employees (set by setParticipants), for the screens that list them.
     */
    public transient List<ShowListItem> mDisplayMembers = new ArrayList<>();

    /**
     * Selection flag behind isSelect and select; unlike mDisplayMembers, it travels in the Parcel.
     */
    public boolean mSelect;

    public Discussion() {
    }

    /**
     * The discussion an organization keeps for its members; it cannot be left or changed.
     */
    public boolean isInternalDiscussion() {
        // The comparison ignores case.
        return DiscussionOwnerType.INTERNAL_ORG.equalsIgnoreCase(mType);
    }

    /**
     * Belongs to an organization, so its members are that organization's employees.
     */
    public boolean isOrgDiscussion() {
        // A null or an empty org id both count as not belonging to an organization.
        return !TextUtils.isEmpty(mOrgId);
    }

    /**
     * False when there is no owner. Otherwise, whether the owner's user id is the logged-in
     * user's.
     */
    public boolean isOwner(android.content.Context context) {
        return null != mOwner && User.isLoginUser(context, mOwner.mUserId);
    }

    /**
     * The logged-in user owns the discussion.
     */
    public boolean isOwnerOrAdmin() {
        // Uses the application-wide context, so it can be called without a Context.
        return isOwner(BaseApplication.appContext);
    }

    /**
     * Returns ids in member order with duplicates kept. When members is null, the result is an
     * empty list, not null.
     */
    public List<String> getMemberIds() {
        List<String> ids = new ArrayList<>();
        if (null != members) {
            for (DiscussionMember member : members) {
                ids.add(member.mUserId);
            }
        }
        return ids;
    }

    /**
     * Adds the users (not already members) as members joining now, and as participants.
     */
    public void addMembers(String discussionId, List<User> users) {
        // A null list adds nobody.
        if (null == users) {
            return;
        }
        // A snapshot of the current member ids. Users already among members are skipped.
        List<String> memberIds = getMemberIds();
        for (User user : users) {
            if (memberIds.contains(user.mUserId)) {
                continue;
            }
            // Each new member is tied to the discussionId passed in, not to mDiscussionId.
            DiscussionMember member = new DiscussionMember(discussionId, user.mUserId, user.mDomainId);
            member.mName = user.getShowName();
            member.mAvatar = user.mAvatar;
            if (null == members) {
                members = new ArrayList<>();
            }
            members.add(member);
            // Both lists are public fields, so either may have been set to null from outside; they
            // are recreated before adding.
            if (null == mDisplayMembers) {
                mDisplayMembers = new ArrayList<>();
            }
            // If the participants were empty before, they now hold only these users, and
            // getMemberItems returns them instead of members.
            mDisplayMembers.add(user);
            // Recording the id here stops a second copy of the same user later in users from being
            // added again.
            memberIds.add(user.mUserId);
        }
    }

    public void setParticipants(List<? extends ShowListItem> participants) {
        // Always replaces the list with a new one, so later changes to participants do not reach
        // it. A null argument leaves the list empty.
        mDisplayMembers = new ArrayList<>();
        if (null != participants) {
            mDisplayMembers.addAll(participants);
        }
    }

    /**
     * The members to list: the participants when they are known, else the plain members.
     */
    public List<ShowListItem> getMemberItems() {
        // An empty participant list counts as unknown. Both branches return a new list, so a
        // caller may change the result without touching this discussion.
        if (null != mDisplayMembers && !mDisplayMembers.isEmpty()) {
            return new ArrayList<>(mDisplayMembers);
        }
        // A null members field gives an empty list.
        return new ArrayList<ShowListItem>(null == members ? new ArrayList<DiscussionMember>() : members);
    }

    /**
     * Drops the member (by user id) from the members and the participants.
     */
    public void removeMember(ShowListItem item) {
        // Without an id there is nothing to match, so nothing is removed.
        if (null == item || null == item.getId()) {
            return;
        }
        if (null != members) {
            // Walks backwards so removing index i does not shift the items still to check, and
            // every entry with the id goes. For example, ids [a, b, a] minus a: i=2 is removed,
            // i=1 is kept and i=0 is removed, leaving [b].
            for (int i = members.size() - 1; i >= 0; i--) {
                if (item.getId().equals(members.get(i).mUserId)) {
                    members.remove(i);
                }
            }
        }
        if (null != mDisplayMembers) {
            for (int i = mDisplayMembers.size() - 1; i >= 0; i--) {
                // Same backward walk over the participants, matching by getId.
                if (item.getId().equals(mDisplayMembers.get(i).getId())) {
                    mDisplayMembers.remove(i);
                }
            }
        }
    }

    @Override
    public String getId() {
        return mDiscussionId;
    }

    @Override
    public String getDomainId() {
        return mDomainId;
    }

    @Override
    public String getTitle() {
        return mName;
    }

    @Override
    public String getTitlePinyin() {
        return mPinyin;
    }

    @Override
    public String getParticipantTitle() {
        // A discussion's participant title is its name, the same as getTitle.
        return mName;
    }

    @Override
    public String getInfo() {
        return mIntro;
    }

    @Override
    public String getAvatar() {
        return mAvatar;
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

    /**
     * Orders by title only, via TitleOrder with pinyin and name; unlike equals, the id plays no
     * part.
     */
    @Override
    public int compareTo(@NonNull Discussion another) {
        return TitleOrder.compare(mPinyin, mName, another.mPinyin, another.mName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Discussion)) {
            return false;
        }
        // Two distinct objects with null ids are never equal.
        return null != mDiscussionId && mDiscussionId.equals(((Discussion) o).mDiscussionId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, in keeping with equals using the id alone.
        return null == mDiscussionId ? 0 : mDiscussionId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly.
        dest.writeString(this.mDiscussionId);
        dest.writeString(this.mDomainId);
        dest.writeString(this.mOrgId);
        dest.writeString(this.mType);
        dest.writeString(this.mName);
        dest.writeString(this.mPinyin);
        dest.writeString(this.mAvatar);
        dest.writeString(this.mIntro);
        dest.writeString(this.mNotice);
        // writeParcelable stores the class name too, and a null owner or creator comes back as
        // null.
        dest.writeParcelable(this.mOwner, flags);
        dest.writeParcelable(this.mCreateInfo, flags);
        // writeTypedList writes only each member's fields, so reading needs
        // DiscussionMember.CREATOR. A null list is read back as null.
        dest.writeTypedList(this.members);
        dest.writeByte(this.mSelect ? (byte) 1 : (byte) 0);
    }

    /**
     * mDisplayMembers keeps its empty initial list here, since it is not in the parcel.
     */
    protected Discussion(Parcel in) {
        this.mDiscussionId = in.readString();
        this.mDomainId = in.readString();
        this.mOrgId = in.readString();
        this.mType = in.readString();
        this.mName = in.readString();
        this.mPinyin = in.readString();
        this.mAvatar = in.readString();
        this.mIntro = in.readString();
        this.mNotice = in.readString();
        this.mOwner = in.readParcelable(DiscussionOwner.class.getClassLoader());
        this.mCreateInfo = in.readParcelable(DiscussionCreator.class.getClassLoader());
        this.members = in.createTypedArrayList(DiscussionMember.CREATOR);
        this.mSelect = in.readByte() != 0;
    }

    public static final Creator<Discussion> CREATOR = new Creator<Discussion>() {
        @Override
        public Discussion createFromParcel(Parcel source) {
            return new Discussion(source);
        }

        @Override
        public Discussion[] newArray(int size) {
            return new Discussion[size];
        }
    };
}
