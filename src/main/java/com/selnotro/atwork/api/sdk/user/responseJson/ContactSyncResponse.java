/*
 * Gson model of a contact sync reply, read on top of the status fields that BasicResponseJSON
 * holds.
 */
package com.selnotro.atwork.api.sdk.user.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The login user's starred contacts, under "result".
 */
public class ContactSyncResponse extends BasicResponseJSON {

    /**
     * Starts as an empty list, so a reply with no result key leaves it empty rather than null.
     */
    @SerializedName("result")
    public List<User> contacts = new ArrayList<>();
}
