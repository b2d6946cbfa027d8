/*
 * Both actions check their input on the calling thread, then queue the real work on Cordova's
 * thread pool through a small task object and return true at once. getContacts gathers its list on
 * a pool thread and posts the answer back to the UI thread. getUsers merges stored users with ones
 * fetched for the ids that were not found. mStoredContacts is the one piece of shared state: it is
 * filled in the background at start-up and read by processContacts as a last resort.
 */
package com.selnotro.atwork.cordova.plugin;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.auth.AuthApi;
import com.selnotro.atwork.api.sdk.contact.ContactManager;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.user.responseJson.ContactSyncResponse;
import com.selnotro.atwork.cordova.plugin.model.ContactSelection;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.utils.PluginResultUtils;
import com.velbevan.db.service.dao.ContactListStore;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The login user's people for a web app: the starred contacts (getContacts, from the server, else
 * the stored ones) and users by id (getUsers: [{"ids": [...]}], stored users first, the rest from
 * the server). Answers are ContactSelection ({"user": [...], "employee": [...]}).
 */
public class ContactPlugin extends CordovaPlugin {

    private static final String ACTION_GET_CONTACTS = "getContacts";
    private static final String ACTION_GET_USERS = "getUsers";

    /**
     * The stored contacts, read when the plugin starts; the answer when the server cannot be
     * reached.
     */
    private volatile List<User> mStoredContacts = new ArrayList<>();

    @Override
    protected void pluginInitialize() {
        // The store read is queued rather than run inline, so pluginInitialize returns without
        // waiting on it.
        cordova.getThreadPool().execute(ContactInitTask.create(this));
    }

    /**
     * The whole list reference is replaced. The field is volatile, so a pool thread running
     * processContacts sees the new list once it is assigned.
     */
    void init() {
        mStoredContacts = ContactListStore.getInstance().queryContacts();
    }

    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        if (ACTION_GET_CONTACTS.equals(action)) {
            cordova.getThreadPool().execute(ContactTask.create(this, callbackContext));
            return true;
        }
        if (ACTION_GET_USERS.equals(action)) {
            // An empty args string becomes an empty array, so optJSONObject(0) gives null and the
            // call ends as invalidArguments. Text that is not a JSON array still throws
            // JSONException out of execute.
            JSONArray array = StringUtils.isEmpty(args) ? new JSONArray() : new JSONArray(args);
            JSONObject request = array.optJSONObject(0);
            JSONArray ids = null == request ? null : request.optJSONArray("ids");
            // This one check covers three cases: no first element, a first element that is not an
            // object, and an object without an "ids" array. An empty "ids" array passes, with no
            // ids.
            if (null == ids) {
                PluginResultUtils.sendError(PluginErrors.invalidArguments, callbackContext);
                return true;
            }
            List<String> items = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) {
                // optString turns each element into text, so [{"ids":[12,"a"]}] yields "12" and
                // "a".
                items.add(ids.optString(i));
            }
            cordova.getThreadPool().execute(ContactQueryTask.create(items, callbackContext));
            return true;
        }
        return false;
    }

    /**
     * There are three sources, tried in order. The first is the server list, when the call
     * succeeds with a ContactSyncResponse. A success whose contacts is null falls through to a
     * fresh store read, and then to the list read at start-up.
     */
    void processContacts(CallbackContext callbackContext) {
        Context context = AtworkApplication.appContext;
        List<User> contacts = null;
        ApiResponse response = AuthApi.fetchContacts(context);
        if (response.isSuccess() && response.responseJson instanceof ContactSyncResponse) {
            contacts = ((ContactSyncResponse) response.responseJson).contacts;
        }
        if (null == contacts) {
            List<User> stored = ContactListStore.getInstance().queryContacts();
            // An empty fresh read does not replace the start-up list. For example, if the server
            // fails, the store now reads empty and start-up had found 3 users, those 3 are posted.
            contacts = stored.isEmpty() ? mStoredContacts : stored;
        }
        cordova.getActivity().runOnUiThread(ContactListTask.create(contacts, callbackContext));
    }

    /**
     * The raw List accepts any list; elements that are not User are dropped, and only
     * selection.users is filled.
     */
    static void sendListResult(List list, CallbackContext callbackContext) {
        ContactSelection selection = new ContactSelection();
        for (Object item : list) {
            if (item instanceof User) {
                selection.users.add((User) item);
            }
        }
        PluginResultUtils.sendSuccess(selection, callbackContext);
    }

    /**
     * Runs on Cordova's threads.
     */
    static void queryContacts(List items, CallbackContext callbackContext) {
        List<String> userIds = new ArrayList<>();
        for (Object item : items) {
            userIds.add(String.valueOf(item));
        }
        // The result is copied into a new list because missing users are appended to it below.
        List<User> users = new ArrayList<>(UserManager.getInstance().getUsersByIds(userIds));
        List<String> missing = new ArrayList<>(userIds);
        for (User user : users) {
            // List.remove drops only the first equal entry. For ids [a, a, b] with a stored,
            // missing becomes [a, b], so a is fetched again and appears twice.
            missing.remove(user.mUserId);
        }
        if (!missing.isEmpty()) {
            users.addAll(ContactManager.getInstance().fetchContacts(AtworkApplication.appContext, missing));
        }
        sendListResult(users, callbackContext);
    }
}
