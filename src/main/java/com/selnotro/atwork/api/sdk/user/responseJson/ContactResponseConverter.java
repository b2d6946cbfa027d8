package com.selnotro.atwork.api.sdk.user.responseJson;

import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the contacts of a sync reply into the users to store: entries without a user id are
 * dropped, and a null list gives an empty one.
 */
public class ContactResponseConverter {

    public static List<User> toUsers(List<User> contacts) {
        List<User> users = new ArrayList<>();
        if (contacts == null) {
            return users;
        }
        for (User contact : contacts) {
            if (contact != null && !TextUtils.isEmpty(contact.mUserId)) {
                users.add(contact);
            }
        }
        return users;
    }
}
