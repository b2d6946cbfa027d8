package com.selnotro.atwork.api.sdk.contact.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Users found for a batch of ids, under "result".
 */
public class ContactResponseJSON extends BasicResponseJSON {

    @SerializedName("result")
    public List<User> users = new ArrayList<>();

    /**
     * The users of the reply that carry a user id; a missing list gives an empty one.
     */
    public List<User> toContacts(Context context) {
        List<User> contacts = new ArrayList<>();
        if (users == null) {
            return contacts;
        }
        for (User user : users) {
            if (user != null && !TextUtils.isEmpty(user.mUserId)) {
                contacts.add(user);
            }
        }
        return contacts;
    }
}
