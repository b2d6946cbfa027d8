/*
 * Wraps the server's bing endpoints: two POST helpers send a bing message or an operation and
 * parse a basic JSON reply on success, and three readers fetch bing messages into MessageBatch
 * objects. Each call builds its URL by formatting an ApiConfig template with the login user's
 * domain id or login token, then goes through the shared HttpClient singleton. The paged reader
 * and the offline loader parse the same OfflineMessageResponse shape. The paged call blocks its
 * caller, while the offline loader runs on AsyncTask's thread pool and hands the batch to a
 * callback.
 */
package com.selnotro.atwork.api.sdk.bing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.bing2.BingMessage;
import com.selnotro.atwork.api.sdk.bing2.BingOperation;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.service.MessageApi;
import com.selnotro.atwork.api.sdk.message.MessageBatch;
import com.selnotro.atwork.api.sdk.message.OfflineMessageResponse;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.user.LoginToken;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class BingMessages {

    /**
     * 发送bing消息请求
     */
    public static ApiResponse postBingRequest(Context context, BingMessage bingMessageRequest) {
        ApiConfig config = ApiConfig.getInstance();

        String domainId= AccountManager.getInstance().getLoginUserDomainId(context);
        String url = String.format(config.getBingPostUrl(), domainId);

        // Only fields marked with Gson's Expose annotation are serialized into the request body;
        // unmarked fields of BingMessage are left out.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String body = gson.toJson(bingMessageRequest, BingMessage.class);

        ApiResponse response = HttpClient.getInstance().postHttp(url, body);

        // The reply body is parsed only on success, so on failure the response carries no
        // BasicResponseJSON and callers must check isSuccess first.
        if (response.isSuccess()) {
            BasicResponseJSON responseJSON = NetGsonHelper.fromJson(response.result, BasicResponseJSON.class);
            response.setResponseJson(responseJSON);
        }

        return response;
    }

    public static ApiResponse postBingInfo(Context context, BingOperation bingOperation) {
        ApiConfig config = ApiConfig.getInstance();

        String domainId= AccountManager.getInstance().getLoginUserDomainId(context);
        // The template takes the bing id first and the domain id second; changing this argument
        // order sends the request to the wrong path.
        String url = String.format(config.getBingOperationUrl(), bingOperation.mBingId, domainId);

        String body = JsonUtil.toJson(bingOperation);
        ApiResponse response = HttpClient.getInstance().postHttp(url, body);

        if (response.isSuccess()) {
            BasicResponseJSON responseJSON = NetGsonHelper.fromJson(response.result, BasicResponseJSON.class);
            response.setResponseJson(responseJSON);
        }

        return response;
    }

    public static MessageBatch getBingMessagesPage(Context c, long ts, int perPage) {
        String domainId= AccountManager.getInstance().getLoginUserDomainId(c);

        ApiConfig config = ApiConfig.getInstance();
        // The arguments fill the template in order: timestamp cursor, page size, then domain id.
        String url = String.format(config.getBingMessagesUrl(), ts, perPage, domainId);

        ApiResponse result = HttpClient.getInstance().getHttp(url);
        MessageBatch batch = new MessageBatch();

        if (result.isSuccess()) {
            OfflineMessageResponse response = OfflineMessageResponse.fromJson(result.result);
            // A null parse or any non-zero status is treated like a network failure, leaving
            // hasMore false and no messages.
            if (null != response && 0 == response.status) {
                // hasMore is set whenever the status is 0, even if the page holds zero messages,
                // so callers cannot rely on it alone to stop paging.
                batch.hasMore = true;
                batch.total = response.result.messages.length();
                batch.messages = response.loadMessages(c);

                Gson gson = new Gson();
                // The extras JSON is read as a flat string-to-string map; nested values in extras
                // would not fit this type.
                Map<String, String> extras = gson.fromJson(response.result.extras, new TypeToken<HashMap<String, String>>() {
                }.getType());
                batch.extras = extras;
            } else {
                batch.hasMore = false;
            }
        } else {
            batch.hasMore = false;
        }
        // The raw response is attached on every path here, so callers can inspect failures.
        batch.response = result;

        return batch;
    }

    public static MessageBatch loadFirstBingMessages(Context c, String botId, String domainId, long cursorTS){
        // Uses the "first_in" direction from cursorTS with a -1 second cursor and a fixed page of
        // 100, limited to these six message types.
        return MessageApi.loadMessageBatch(c, "IMAGE,FILE,TEXT,VOICE,NOTICE,EVENT", null,
                "first_in", cursorTS, -1L, domainId, ChatType.Bing, botId, 100);

    }

    @SuppressLint("StaticFieldLeak")
    static public void loadBingOfflineMessages(Context c, final MessageApi.Callback callback, long lastMsgTimestamp) {
        LoginToken loginToken = AccountManager.getInstance().getLoginToken(c);
        // The template is filled with client id, timestamp, page size and access token in that
        // order, and include_types adds the BING_TEXT and BING_VOICE types that the paged reader's
        // server query does not name.
        final String url = String.format(ApiConfig.getInstance().getBingOfflineMessagesUrl(), loginToken.clientId, TextUtils.isEmpty(String.valueOf(lastMsgTimestamp)) ? "-1" : lastMsgTimestamp, AppConfig.MESSAGE_PAGE_SIZE, loginToken.accessToken) +
            "&include_types=IMAGE,FILE,TEXT,VOICE,BING_TEXT,BING_VOICE,NOTICE,EVENT";

        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, MessageBatch> task = new AsyncTask<Void, Void, MessageBatch>() {

            @Override
            protected MessageBatch doInBackground(Void... params) {
                // Every return path of doInBackground must call IxnodorThreadEnd to close the
                // span opened here; both returns below do.
                MobileDispatcher.IxnodorThreadStart();
                LogUtil.e("getBingOfflineMessage","start get bing offline message ");
                ApiResponse result = HttpClient.getInstance().getHttp(url);
                MessageBatch batch = new MessageBatch();

                if (result.isSuccess()) {
                    OfflineMessageResponse response = OfflineMessageResponse.fromJson(result.result);
                    if (null != response && 0 == response.status) {
                        batch.hasMore = true;
                        batch.total = response.result.messages.length();
                        batch.messages = response.loadMessages(c);

                        Gson gson = new Gson();
                        Map<String, String> extras = gson.fromJson(response.result.extras, new TypeToken<HashMap<String, String>>() {
                        }.getType());
                        batch.extras = extras;
                        // on success the raw response is not attached to the batch
                        MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                        return batch;
                    } else {
                        batch.hasMore = false;
                    }
                } else {
                    // The failure log uses the response's result text as the reason.
                    LogUtil.e("getBingOfflineMessage","get bing offline message fail because "+result.result);

                    batch.hasMore = false;
                }
                batch.response = result;

                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return batch;
            }

            @Override
            protected void onPostExecute(MessageBatch messageBatch) {
                super.onPostExecute(messageBatch);
                // Runs on the main thread after the background work, passing back the caller's
                // timestamp so the callback can match the batch to the request that produced it.
                callback.onMessageBatch(messageBatch, lastMsgTimestamp);
            }
        };

        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
