/*
 * Models a domain user parsed from the server's user JSON, serves as a picker list item through
 * ShowListItem, and moves between components as a Parcelable. Identity is the user id alone, since
 * equals and hashCode read only mUserId. Display text comes from getShowName, which the title,
 * participant title, handle info and sorting all share, so changing its fallback changes them all.
 * The static helpers check an id against the logged-in account, the contact visibility cache and
 * the local user stores.
 */
package com.selnotro.atwork.infrastructure.model.user;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnotro.atwork.helper.ContactVisibilityCache;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.TitleOrder;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.google.gson.annotations.Expose;
import com.velbevan.cache.UserCache;
import com.velbevan.db.service.dao.ContactListStore;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A user of the domain as the server describes it (user JSON: user_id, domain_id, username,
 * name, avatar, status, gender, mobile, phone, email, birthday, pinyin, initial). Users sort by
 * pinyin (or name).
 */
public class User extends BaseUserModel implements ShowListItem, Parcelable, Comparable<User> {

    @Expose
    @SerializedName("username")
    public String mUsername;

    /**
     * The name the user logs in with, as web apps read it (the Cordova user-info plugins set it).
     */
    @SerializedName("login_name")
    public String mLoginName;

    @Expose
    @SerializedName("name")
    public String mName;

    @Expose
    @SerializedName("avatar")
    public String mAvatar;

    /**
     * "ACTIVATED" once the account is in use.
     */
    @Expose
    @SerializedName("status")
    public String mStatus;

    @Expose
    @SerializedName("gender")
    public String mGender;

    @Expose
    @SerializedName("mobile")
    public String mMobile;

    @Expose
    @SerializedName("phone")
    public String mPhone;

    @Expose
    @SerializedName("email")
    public String mEmail;

    @Expose
    @SerializedName("birthday")
    public String mBirthday;

    @Expose
    @SerializedName("pinyin")
    public String mPinyin;

    @Expose
    @SerializedName("initial")
    public String mInitial;

    /**
     * Index letter of the user in contact lists.
     */
    public String mFirstLetter;

    /**
     * When the user read a message whose readers are listed.
     */
    public long readTime;

    /**
     * Selection state for pickers. It is written to the parcel, so a selected list passed to
     * another screen keeps its marks.
     */
    public boolean mSelect;

    public User() {
    }

    /**
     * The name to show: the name, or the username when there is none.
     */
    public String getShowName() {
        // An empty name falls back to the username just as a null one does, and the username may
        // itself be null.
        return TextUtils.isEmpty(mName) ? mUsername : mName;
    }

    public boolean isValid() {
        // Only the id decides validity, so a user with a name but no id is invalid.
        return !TextUtils.isEmpty(mUserId);
    }

    public boolean isOnline() {
        // The match ignores case, so "activated" also counts. A null status gives false.
        return "ACTIVATED".equalsIgnoreCase(mStatus);
    }

    /**
     * Flips the selection.
     */
    public void select() {
        mSelect = !mSelect;
    }

    /**
     * Copies only the ids, avatar, status and the resolved show name, so mNickname and mInfo stay
     * null in the result.
     */
    public UserHandleInfo toUserHandleInfo() {
        UserHandleInfo info = new UserHandleInfo();
        info.mUserId = mUserId;
        info.mDomainId = mDomainId;
        info.mAvatar = mAvatar;
        info.mShowName = getShowName();
        info.mStatus = mStatus;
        return info;
    }

    /**
     * A null list gives an empty list. Order is kept, and each user maps to exactly one entry.
     */
    public static List<UserHandleInfo> toUserHandleInfoList(List<User> users) {
        List<UserHandleInfo> list = new ArrayList<>();
        if (null != users) {
            for (User user : users) {
                list.add(user.toUserHandleInfo());
            }
        }
        return list;
    }

    /**
     * Null ids are kept in place, so the result has the same size as the input.
     */
    public static List<String> toUserIdList(List<User> users) {
        List<String> ids = new ArrayList<>();
        if (null != users) {
            for (User user : users) {
                ids.add(user.mUserId);
            }
        }
        return ids;
    }

    /**
     * The id is the logged-in user's.
     */
    public static boolean isLoginUser(Context context, String userId) {
        String loginUserId = AccountManager.getInstance().getLoginUserId(context);
        // Empty ids are rejected before the comparison. If the account returns a null login id,
        // equals gives false, so no id matches.
        return !TextUtils.isEmpty(userId) && userId.equals(loginUserId);
    }

    /**
     * The user may be shown to the logged-in user (unknown users are).
     */
    public static boolean isVisible(Context context, String userId) {
        return ContactVisibilityCache.getInstance().isVisible(userId);
    }

    /**
     * The user is stored on this device.
     */
    public static boolean isUserExist(Context context, String userId) {
        // Checks the in-memory cache before the contact store, so a user held only in the store
        // still counts. An empty id returns false without touching either store.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        return null != UserCache.getInstance().getUser(userId) || null != ContactListStore.getInstance().getUserById(userId);
    }

    @Override
    public String getId() {
        // The id and domain come from BaseUserModel fields, which Gson fills from user_id and
        // domain_id.
        return mUserId;
    }

    @Override
    public String getDomainId() {
        return mDomainId;
    }

    @Override
    public String getTitle() {
        return getShowName();
    }

    @Override
    public String getTitlePinyin() {
        return mPinyin;
    }

    @Override
    public String getParticipantTitle() {
        return getShowName();
    }

    @Override
    public String getInfo() {
        // The secondary line in lists shows the username.
        return mUsername;
    }

    @Override
    public String getAvatar() {
        return mAvatar;
    }

    @Override
    public String getStatus() {
        return mStatus;
    }

    @Override
    public boolean isSelect() {
        return mSelect;
    }

    @Override
    public void select(boolean isSelect) {
        // Sets the flag outright, whereas the no-argument select() toggles it.
        mSelect = isSelect;
    }

    @Override
    public int compareTo(@NonNull User another) {
        // Passes getShowName rather than mName, so a user without a name is ordered by its
        // username.
        return TitleOrder.compare(mPinyin, getShowName(), another.mPinyin, another.getShowName());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof User)) {
            return false;
        }
        User user = (User) o;
        // A user with a null id equals only itself. hashCode then gives 0, keeping the two methods
        // consistent.
        return null != mUserId && mUserId.equals(user.mUserId);
    }

    @Override
    public int hashCode() {
        return null == mUserId ? 0 : mUserId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field by field. mSelect goes out as a byte,
        // 1 for selected and 0 otherwise.
        dest.writeString(this.mUserId);
        dest.writeString(this.mDomainId);
        dest.writeString(this.mUsername);
        dest.writeString(this.mName);
        dest.writeString(this.mAvatar);
        dest.writeString(this.mStatus);
        dest.writeString(this.mGender);
        dest.writeString(this.mMobile);
        dest.writeString(this.mPhone);
        dest.writeString(this.mEmail);
        dest.writeString(this.mBirthday);
        dest.writeString(this.mPinyin);
        dest.writeString(this.mInitial);
        dest.writeString(this.mFirstLetter);
        dest.writeLong(this.readTime);
        dest.writeByte(this.mSelect ? (byte) 1 : (byte) 0);
    }

    protected User(Parcel in) {
        this.mUserId = in.readString();
        this.mDomainId = in.readString();
        this.mUsername = in.readString();
        this.mName = in.readString();
        this.mAvatar = in.readString();
        this.mStatus = in.readString();
        this.mGender = in.readString();
        this.mMobile = in.readString();
        this.mPhone = in.readString();
        this.mEmail = in.readString();
        this.mBirthday = in.readString();
        this.mPinyin = in.readString();
        this.mInitial = in.readString();
        this.mFirstLetter = in.readString();
        this.readTime = in.readLong();
        // Any non-zero byte reads as selected.
        this.mSelect = in.readByte() != 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
