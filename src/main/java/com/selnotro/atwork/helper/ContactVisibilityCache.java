/*
 * Keeps an in-memory record of which contact tokens are visible and refreshes it from the server.
 * Tokens with no recorded answer count as visible. A fetch runs on the shared thread-pool executor
 * and sends the tokens in batches of 100. Each successful batch records its visible and invisible
 * lists in the map and adds its visible tokens to one list. That list is handed to the callback in
 * onPostExecute, which AsyncTask runs on the main thread. If the feature is disabled or the token
 * list is empty, nothing is requested and the callback is never called.
 */
package com.selnotro.atwork.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.helper.ResponseBodyReader;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.UserService;
import com.selnotro.atwork.api.sdk.user.requestJson.CheckVisibleRequestJson;
import com.selnotro.atwork.api.sdk.user.responseJson.CheckVisibleResponseJson;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**负责处理人员可见性管理*/
public class ContactVisibilityCache {
    /**
     * Guards only the lazy creation of the singleton; map access is guarded by the instance
     * monitor instead.
     */
    private static final Object sLock = new Object();
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ContactVisibilityCache instance = null;

    /**
     * Maps a token to its last known visibility; written from background fetches and read by
     * callers, hence the synchronized accessors.
     */
    private HashMap<String, Boolean> visibilityMap;

    private ContactVisibilityCache() {
        visibilityMap = new HashMap<>();
    }

    public static ContactVisibilityCache getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new ContactVisibilityCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true for a token that was never fetched or set, so unknown contacts are shown until
     * the server says otherwise.
     */
    public synchronized boolean isVisible(String token) {
        if (visibilityMap.containsKey(token)) {
            return visibilityMap.get(token);
        } else {
            return true;
        }
    }

    public synchronized void setVisible(String token, boolean visible) {
        visibilityMap.put(token, visible);
    }

    /**
     * Each put is synchronized on its own, not the whole update; a token present in both lists
     * ends up invisible because the invisible list is applied second.
     */
    public void updateVisibility(List<String> visibleTokens, List<String> invisibleTokens) {
        for (String token : visibleTokens) {
            setVisible(token, true);
        }

        for (String token : invisibleTokens) {
            setVisible(token, false);
        }
    }

    /**
     * Wraps the single token in a list and reuses the batched asynchronous path.
     */
    public void fetchVisibility(Context context, String token, UserApi.UserListCallback callback) {
        List<String> tokens = new ArrayList<>();
        tokens.add(token);
        fetchVisibilityAsync(context, tokens, callback);
    }


    public void fetchVisibilityAsync(final Context context, final List<String> tokens, final UserApi.UserListCallback callback) {
        if (!AppConfig.getInstance().isContactVisibilityEnabled() || CollectionUtils.isEmpty(tokens)) {
            return;
        }
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<String> result = fetchInBatches(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            @Override
            protected void onPostExecute(List<String> visibleTokens) {
                notifyResult(visibleTokens);
            }

            // Splits the tokens into batches of 100 and requests them one after another on this
            // worker thread. For example, 250 tokens give requests of 100, 100 and 50.
            protected List<String> fetchInBatches(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<String> visibleTokens = new ArrayList<>();
                List<String> batch = new ArrayList<>();
                for (int i = 0; i < tokens.size(); i++) {
                    if (batch.size() == 100) {
                        // The full batch is copied before the request because batch is cleared
                        // straight after and then refilled.
                        List<String> current = new ArrayList<>();
                        current.addAll(0, batch);
                        fetchVisibilityBatch(context, visibleTokens, current);
                        batch.clear();
                    }
                    batch.add(tokens.get(i));
                }
                // Sends the remainder; it is never empty here because the token list was checked
                // to be non-empty.
                fetchVisibilityBatch(context, visibleTokens, batch);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return visibleTokens;
            }

            protected void notifyResult(List<String> visibleTokens) {
                callback.onUsersLoaded(visibleTokens);
            }

        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Runs synchronously on the calling thread. On a valid response it parses the body with Gson,
     * adds the visible tokens to the shared accumulator and records both lists in the cache. On
     * failure it only passes the status on when a response body was parsed.
     */
    public void fetchVisibilityBatch(Context context, List<String> visibleTokens, List<String> tokens) {
        ApiResponse response = requestVisibility(context, tokens);
        if (response.hasValidResponse())  {
            String responseBody = ResponseBodyReader.readResult(response.result);
            CheckVisibleResponseJson responseJson = new Gson().fromJson(responseBody, CheckVisibleResponseJson.class);
            visibleTokens.addAll(responseJson.visibleList);
            this.updateVisibility(responseJson.visibleList, responseJson.invisibleList);
        } else {
            if (response.responseJson != null) {
                ErrorHandler.handleError(response.responseJson.status);
            }
        }
    }

    /**
     * Serializes the tokens into the request body expected by the visibility check.
     */
    private ApiResponse requestVisibility(Context context, List<String> tokens) {
        CheckVisibleRequestJson requestJson = new CheckVisibleRequestJson();
        requestJson.tokens = tokens;
        String requestBody = new Gson().toJson(requestJson);
        return UserService.getInstance().checkVisibility(context, requestBody);
    }
}
