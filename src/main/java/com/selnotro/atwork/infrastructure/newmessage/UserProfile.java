/*
 * Carries a participant's ids, name and avatar between a Gson-parsed map and Java serialization.
 * fromMap reads four snake_case keys from a LinkedTreeMap, toMap writes the same keys back while
 * skipping nulls, and the custom writeObject/readObject add the inherited user and domain ids to
 * the default stream fields.
 */
package com.selnotro.atwork.infrastructure.newmessage;

import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.model.user.BaseUserModel;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 参与人profile，包括name, avatar等
 */
public class UserProfile extends BaseUserModel implements Serializable {

    @SerializedName("name")
    public String mName;

    @SerializedName("avatar")
    public String mAvatar;

    public static UserProfile fromMap(Object item) {
        UserProfile profile = new UserProfile();
        try {
            // An empty string skips reading and yields a blank profile; any other item that is not
            // a LinkedTreeMap, including null, throws inside the try, so a blank profile is
            // returned after the stack trace is printed.
            if (!(item instanceof String) || !TextUtils.isEmpty(String.valueOf((item)))) {
                LinkedTreeMap profileMap = (LinkedTreeMap) item;
                profile.mUserId = (String) profileMap.get("user_id");
                profile.mDomainId = (String) profileMap.get("domain_id");
                profile.mName = (String) profileMap.get("name");
                profile.mAvatar = (String) profileMap.get("avatar");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return profile;

    }

    /**
     * The keys fromMap reads; null values are left out.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (null != mUserId) {
            map.put("user_id", mUserId);
        }
        if (null != mDomainId) {
            map.put("domain_id", mDomainId);
        }
        if (null != mName) {
            map.put("name", mName);
        }
        if (null != mAvatar) {
            map.put("avatar", mAvatar);
        }
        return map;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The ids are written after the default fields; readObject must read them back in this
        // exact order.
        out.writeObject(this.mUserId);
        out.writeObject(this.mDomainId);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.mUserId = (String) in.readObject();
        this.mDomainId = (String) in.readObject();
    }

}
