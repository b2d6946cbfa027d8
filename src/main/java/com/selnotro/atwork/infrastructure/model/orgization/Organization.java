/*
 * Holds one organization as Gson parses it from the server's org JSON, and passes it between
 * Android components as a Parcelable. Identity rests on the org code alone: equals and hashCode
 * read only mOrgCode, so lists and sets dedupe organizations by code whatever their other fields
 * hold. Ordering goes through TitleOrder with pinyin and name. The ownership and membership checks
 * compare stored user ids with the logged-in account's id.
 */
package com.selnotro.atwork.infrastructure.model.orgization;

import com.selnotro.atwork.infrastructure.model.TitleOrder;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An organization of the domain (org JSON: org_code, domain_id, name, pinyin, logo, owner,
 * refresh_time). mUserId is the user whose organization list it was loaded for.
 */
public class Organization implements Parcelable, Comparable<Organization> {

    @SerializedName("org_code")
    public String mOrgCode;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("name")
    public String mName;

    @SerializedName("pinyin")
    public String mPinyin;

    @SerializedName("logo")
    public String mLogo;

    /**
     * User id of the owner.
     */
    @SerializedName("owner")
    public String mOwner;

    /**
     * When the organization's contacts last changed on the server.
     */
    @SerializedName("refresh_time")
    public long mRefreshTime;

    @SerializedName("operator_id")
    public String mOperatorId;

    /**
     * Has no SerializedName key. isMember compares this field, not mOwner, with the logged-in id.
     */
    public String mUserId;

    public Organization() {
    }

    /**
     * The org codes of the organizations, in order.
     */
    public static ArrayList<String> getOrgCodes(List<Organization> organizations) {
        // Keeps the input order and passes null codes through unchanged. A null list gives an
        // empty list, never null.
        ArrayList<String> codes = new ArrayList<>();
        if (null != organizations) {
            for (Organization organization : organizations) {
                codes.add(organization.mOrgCode);
            }
        }
        return codes;
    }

    /**
     * The logged-in user owns the organization.
     */
    public boolean isManager(Context context) {
        // True only when mOwner is non-empty and equals the logged-in id, so a null owner gives
        // false.
        return User.isLoginUser(context, mOwner);
    }

    /**
     * The organization was loaded as one of the logged-in user's.
     */
    public boolean isMember(Context context) {
        return User.isLoginUser(context, mUserId);
    }

    @Override
    public int compareTo(@NonNull Organization another) {
        return TitleOrder.compare(mPinyin, mName, another.mPinyin, another.mName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Organization)) {
            return false;
        }
        // An organization with a null code equals only itself, so two instances without codes
        // never match. hashCode returns 0 for them to stay consistent with this.
        return null != mOrgCode && mOrgCode.equals(((Organization) o).mOrgCode);
    }

    @Override
    public int hashCode() {
        return null == mOrgCode ? 0 : mOrgCode.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly. A new field has to be
        // written and read at the same position in both.
        dest.writeString(this.mOrgCode);
        dest.writeString(this.mDomainId);
        dest.writeString(this.mName);
        dest.writeString(this.mPinyin);
        dest.writeString(this.mLogo);
        dest.writeString(this.mOwner);
        dest.writeLong(this.mRefreshTime);
        dest.writeString(this.mOperatorId);
        dest.writeString(this.mUserId);
    }

    protected Organization(Parcel in) {
        this.mOrgCode = in.readString();
        this.mDomainId = in.readString();
        this.mName = in.readString();
        this.mPinyin = in.readString();
        this.mLogo = in.readString();
        this.mOwner = in.readString();
        this.mRefreshTime = in.readLong();
        this.mOperatorId = in.readString();
        this.mUserId = in.readString();
    }

    public static final Creator<Organization> CREATOR = new Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel source) {
            return new Organization(source);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };
}
