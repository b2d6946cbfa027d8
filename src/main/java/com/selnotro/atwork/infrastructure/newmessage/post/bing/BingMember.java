/*
 * Represents a person named in a bing message, built on UserHandleInfo so it can also be shown and
 * selected in member lists. The server sends members as Gson maps, which parseList and fromMap
 * turn into objects holding user id, domain, display name and avatar. Parceling writes the
 * superclass state first and then this class's fields, and the Parcel constructor reads them in
 * the same sequence. The selection flag lives only in memory.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class BingMember extends UserHandleInfo implements Parcelable, ShowListItem {


    /**
     * Toggled through select and read by isSelect. It is not parcelled, so a copy rebuilt from a
     * parcel starts unselected.
     */
    public boolean mSelect = false;

    /***
     * name : nnnnnn (read by fromMap; UserHandleInfo already maps "name" to mShowName for Gson)
     */

    @Expose
    public String mDisplayName;


    public BingMember() {

    }

    /**
     * A null argument gives an empty list; otherwise each element must be a Gson map.
     */
    public static List<BingMember> parseList(Object memberListObj) {
        List<BingMember> memberList = new ArrayList<>();
        if (null != memberListObj) {

            List<LinkedTreeMap<String, Object>> list = (List<LinkedTreeMap<String, Object>>) memberListObj;
            for (LinkedTreeMap<String, Object> memberObject : list) {
                memberList.add(fromMap(memberObject));
            }


        }
        return memberList;
    }


    public static BingMember fromMap(Object payload) {
        LinkedTreeMap<String, Object> memMap = (LinkedTreeMap<String, Object>) payload;

        BingMember bingMember = new BingMember();
        bingMember.mUserId = (String) memMap.get("user_id");
        bingMember.mDomainId = (String) memMap.get("domain_id");
        // The server's name key goes into mDisplayName, which is what getTitle and
        // getParticipantTitle return.
        bingMember.mDisplayName = (String) memMap.get("name");
        bingMember.mAvatar = (String) memMap.get("avatar");

        return bingMember;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mDisplayName);
        dest.writeString(this.mDisplayName);
        dest.writeString(this.mAvatar);
        dest.writeString(this.mInfo);
        dest.writeString(this.mUserId);
        dest.writeString(this.mDomainId);
    }

    protected BingMember(Parcel in) {
        super(in);
        this.mDisplayName = in.readString();
        this.mDisplayName = in.readString();
        this.mAvatar = in.readString();
        this.mInfo = in.readString();
        this.mUserId = in.readString();
        this.mDomainId = in.readString();
    }

    public static final Creator<BingMember> CREATOR = new Creator<BingMember>() {
        @Override
        public BingMember createFromParcel(Parcel source) {
            return new BingMember(source);
        }

        @Override
        public BingMember[] newArray(int size) {
            return new BingMember[size];
        }
    };




    @Override
    public String getTitle() {
        return mDisplayName;
    }

    @Override
    public String getTitlePinyin() {
        return null;
    }

    @Override
    public String getParticipantTitle() {
        return mDisplayName;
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
