/*
 * Carries a user's ids and display data between screens, both as a Parcelable and through Java
 * serialization. BaseUserModel, which holds the ids, does not implement Serializable, so default
 * serialization skips mUserId and mDomainId. The writeObject and readObject hooks therefore add
 * the ids after the default fields, and the two hooks must stay in step.
 */
package com.selnotro.atwork.infrastructure.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user as requests, meetings and messages hand it around: ids, the name to show, avatar and
 * status. The parcel holds the fields in declaration order; subclasses write theirs after them.
 */
public class UserHandleInfo extends BaseUserModel implements Parcelable, Serializable {

    @Expose
    @SerializedName("avatar")
    public String mAvatar;

    @Expose
    @SerializedName("name")
    public String mShowName;

    @Expose
    @SerializedName("nickname")
    public String mNickname;

    @Expose
    @SerializedName("status")
    public String mStatus;

    /**
     * Second line shown for the user, such as a job title.
     */
    @Expose
    public String mInfo;

    public UserHandleInfo() {
    }

    /**
     * Accepts a list of any subclass. A null input gives an empty list, and null ids are kept in
     * place.
     */
    public static List<String> toUserIdList(List<? extends UserHandleInfo> users) {
        List<String> ids = new ArrayList<>();
        if (null != users) {
            for (UserHandleInfo user : users) {
                ids.add(user.mUserId);
            }
        }
        return ids;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // These are written after defaultWriteObject, so readObject must read them in the same
        // order after defaultReadObject.
        out.writeObject(this.mUserId);
        out.writeObject(this.mDomainId);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            // The catch leaves any id that was not read as null and lets deserialization finish
            // normally.
            this.mUserId = (String) in.readObject();
            this.mDomainId = (String) in.readObject();
        } catch (OptionalDataException e) {
            // older streams carry no ids after the fields
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change here needs the same change at the same position in the Parcel constructor.
        // Subclasses that call it must still read their own fields after these seven strings.
        dest.writeString(this.mUserId);
        dest.writeString(this.mDomainId);
        dest.writeString(this.mAvatar);
        dest.writeString(this.mShowName);
        dest.writeString(this.mNickname);
        dest.writeString(this.mStatus);
        dest.writeString(this.mInfo);
    }

    protected UserHandleInfo(Parcel in) {
        this.mUserId = in.readString();
        this.mDomainId = in.readString();
        this.mAvatar = in.readString();
        this.mShowName = in.readString();
        this.mNickname = in.readString();
        this.mStatus = in.readString();
        this.mInfo = in.readString();
    }

    public static final Creator<UserHandleInfo> CREATOR = new Creator<UserHandleInfo>() {
        @Override
        public UserHandleInfo createFromParcel(Parcel source) {
            return new UserHandleInfo(source);
        }

        @Override
        public UserHandleInfo[] newArray(int size) {
            return new UserHandleInfo[size];
        }
    };
}
