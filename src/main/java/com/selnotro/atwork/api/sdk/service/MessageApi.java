/*
 * Message requests made through HttpClient: history pages of a conversation, the link card the
 * server builds for a URL, and discussion actions. Each async method runs its request in an
 * AsyncTask on ThreadPool's executor. In onPostExecute, on the main thread, it reports either to
 * the caller's success method or, for failures, through ResultDispatcher. History pages go through
 * loadHistory, which builds the query URL, parses the reply into a MessageBatch and applies the
 * read acks that come with it through handReceipts. Link cards come from
 * DiscussionNetService.requestShareUrl and are parsed by toLinkMessage; send first picks the link
 * out of free text with findLink.
 */
package com.selnotro.atwork.api.sdk.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.gson.Gson;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.RequestCallback;
import com.selnotro.atwork.api.sdk.helper.ResponseBodyReader;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.selnotro.atwork.api.sdk.message.DiscussionActionRequest;
import com.selnotro.atwork.api.sdk.message.MessageBatch;
import com.selnotro.atwork.api.sdk.message.OfflineMessageResponse;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.AckPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.MessageParser;
import com.selnotro.atwork.modules.chat.dispatch.ChatListManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Message requests over HTTP: history pages, link cards for a shared URL, and discussion actions.
 * The async methods call back on the main thread.
 */
public class MessageApi {

    /** Receives a loaded page of messages. */
    public interface Callback {
        void onMessageBatch(MessageBatch batch, long nextRequestId);
    }

    /** Result of turning a URL into a link card. */
    public interface MessageCallback extends BaseApiCallback {
        void onSuccess(ChatMessage chatMessage);

        void onInvalidUrl();
    }

    /** Result of turning the link in a typed text into a link card. */
    public interface SendResultCallback extends BaseApiCallback {
        void onSuccess(ChatMessage message);

        /** The text held no link the server could read. */
        void onFailure();
    }

    public interface RoamingMessagesCallback extends BaseApiCallback {
        /** more is the number of messages in this page. */
        void onMessagesLoaded(List<PostMessage> messages, int more);
    }

    /**
     * Blocking: one page of a conversation's history. direction is "first_in" (oldest first from
     * cursor) or "last_in"; end -1 means no end; skipTypes may be null. A failed request gives a
     * batch with hasMore false and the response attached.
     */
    public static MessageBatch loadMessageBatch(Context context, String types, String skipTypes, String direction,
                                                long cursor, long end, String domainId, ChatType chatType,
                                                String sessionId, int size) {
        // No orgId is passed, so the URL gets no org_id parameter. The request runs on the calling
        // thread.
        return loadHistory(context, domainId, null, chatType, sessionId, cursor, end, types, skipTypes, direction, size);
    }

    /**
     * One page of the messages the server keeps for an org member's conversation (roaming
     * messages), from startTime on.
     */
    @SuppressLint("StaticFieldLeak")
    public static void queryRoamingMessages(final Context context, final String orgId, final ChatType chatType, final String identifier,
                                            final long startTime, final long endTime, final String types, final String skipTypes,
                                            final String direction, final int size, final RoamingMessagesCallback callback) {
        new AsyncTask<Void, Void, MessageBatch>() {
            @Override
            protected MessageBatch doInBackground(Void... params) {
                // The dispatcher's thread start and end calls bracket the background work, in that
                // order.
                MobileDispatcher.IxnodorThreadStart();
                // The login user's domain is looked up here, on the worker thread, instead of
                // being taken from the caller.
                String domainId = AccountManager.getInstance().getLoginUserDomainId(context);
                MessageBatch batch = loadHistory(context, domainId, orgId, chatType, identifier, startTime, endTime, types, skipTypes, direction, size);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return batch;
            }

            @Override
            protected void onPostExecute(MessageBatch batch) {
                // loadHistory sets hasMore only when the reply parsed with status 0 and a result.
                // Here it therefore marks success, not further pages.
                if (batch.hasMore) {
                    // batch.total is the length of the reply's raw message array, counted before
                    // loadMessages and filterPostMessages run on it.
                    callback.onMessagesLoaded(OfflineMessageResponse.filterPostMessages(batch.messages), batch.total);
                } else {
                    // Every other case hands the attached response to ResultDispatcher.
                    ResultDispatcher.dispatchResult(batch.response, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    private static MessageBatch loadHistory(Context context, String domainId, String orgId, ChatType chatType, String sessionId,
                                            long cursor, long end, String types, String skipTypes, String direction, int size) {
        // The arguments must follow the template's placeholder order: types, direction, cursor,
        // end, domain, chat type ("" when null), session, size, access token. Only types is
        // URL-encoded here.
        String url = String.format(ApiConfig.getInstance().getMessageHistoryUrl(), encode(types), direction, cursor, end,
                domainId, chatType == null ? "" : chatType.stringValue(), sessionId, size,
                AccountManager.getInstance().getAccessToken(context));
        // Optional parameters are appended only when set; for example, orgId "a b" adds
        // "&org_id=a+b".
        if (!TextUtils.isEmpty(orgId)) {
            url += "&org_id=" + encode(orgId);
        }
        if (!TextUtils.isEmpty(skipTypes)) {
            url += "&skip_types=" + encode(skipTypes);
        }
        // This call blocks on whichever thread runs loadHistory.
        ApiResponse result = HttpClient.getInstance().getHttp(url);
        MessageBatch batch = new MessageBatch();
        batch.response = result;
        // There are four outcomes. An HTTP or transport failure leaves hasMore false with the
        // client's error. A reply with status 0 and a result fills the batch. A parsed reply with
        // any other status marks the response failed with the server's message. A body that does
        // not parse leaves the response successful but hasMore false.
        if (result.isSuccess()) {
            OfflineMessageResponse response = OfflineMessageResponse.fromJson(result.result);
            if (null != response && 0 == response.status && response.result != null) {
                batch.hasMore = true;
                batch.total = response.result.messages.length();
                batch.messages = response.loadMessages(context);
                // Receipts are applied to the loaded messages before the batch is returned, so the
                // messages already carry their read state.
                handReceipts(context, batch.messages, response.result.receipts);
            } else if (response != null) {
                result.failWithError(response.message);
            }
        }
        return batch;
    }

    /**
     * The read acks the server holds for the batch's messages (a JSON array): my messages read by
     * the other side are read, the others unread (as ChatListManager.storeMessage keeps mine), and
     * each ack is then handled as one from the IM link (receipts, stored copies, open chats).
     */
    private static void handReceipts(Context context, List<ChatMessage2> messages, String receipts) {
        // This list is final because the main-thread Runnable below reads it.
        final List<ChatMessage2> acks = new ArrayList<>();
        Set<String> readIds = new HashSet<>();
        try {
            // A null or empty receipts string is parsed as an empty array. A malformed entry ends
            // the loop there, and the acks already collected are kept.
            JSONArray array = new JSONArray(TextUtils.isEmpty(receipts) ? "[]" : receipts);
            for (int i = 0; i < array.length(); i++) {
                ChatMessage2 ack = MessageParser.parse(array.getJSONObject(i).toString());
                // Only entries that parse to an AckPostMessage are kept.
                if (ack instanceof AckPostMessage) {
                    acks.add(ack);
                    // Acks sent by the login user are still forwarded below but mark nothing read.
                    // Only the other side's acks say that my messages were read.
                    if (!User.isLoginUser(context, ack.from)) {
                        readIds.addAll(((AckPostMessage) ack).ackIds);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (ChatMessage2 message : messages) {
            // Only my own messages in one-to-one chats get a read state. Each one is reset to
            // Unread unless its deliveryId appears in one of this batch's acks.
            if (ChatSendType.SENDER.equals(message.chatSendType) && ChatType.User.equals(message.mToType)) {
                message.read = readIds.contains(message.deliveryId) ? ReadStatus.AbsolutelyRead : ReadStatus.Unread;
            }
        }
        // The acks are posted to the main looper, so ChatListManager.receiveMessage runs there and
        // not on the worker thread that loaded the page.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ChatMessage2 ack : acks) {
                    ChatListManager.receiveMessage(ack);
                }
            }
        });
    }

    /**
     * Asks the server for the link card of url.
     */
    @SuppressLint("StaticFieldLeak")
    public static void translateLink(final Context context, final String url, final MessageCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = DiscussionNetService.requestShareUrl(context, url);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // A valid reply without a usable card is reported as onInvalidUrl, not as an
                // error.
                if (response.hasValidResponse()) {
                    ChatMessage chatMessage = toLinkMessage(response);
                    if (chatMessage != null) {
                        callback.onSuccess(chatMessage);
                    } else {
                        callback.onInvalidUrl();
                    }
                } else {
                    ResultDispatcher.dispatchResult(response, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Finds the first web link in text and asks the server for its link card (translateLink).
     */
    public static void send(final Context context, final String text, final SendResultCallback callback) {
        // Text with no link fails at once, on the calling thread, without a request.
        final String link = findLink(text);
        if (link == null) {
            callback.onFailure();
            return;
        }
        // Adapts the card callback: an invalid URL becomes onFailure, and errors pass through
        // unchanged.
        translateLink(context, link, new MessageCallback() {
            @Override
            public void onSuccess(ChatMessage chatMessage) {
                callback.onSuccess(chatMessage);
            }

            @Override
            public void onInvalidUrl() {
                callback.onFailure();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Posts a discussion action (DiscussionNetService.postDiscussionRequest).
     */
    @SuppressLint("StaticFieldLeak")
    public static void sendRequest(final Context context, final DiscussionActionRequest request, final RequestCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse response = DiscussionNetService.postDiscussionRequest(context, request);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // A valid response is all that success needs; the reply body is not read.
                if (response.hasValidResponse()) {
                    callback.onSuccess();
                } else {
                    ResultDispatcher.dispatchResult(response, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * The link card in the reply's result, or null when it has no url.
     */
    private static ChatMessage toLinkMessage(ApiResponse response) {
        // readResult picks the result part out of the reply body. An empty result means no card.
        String result = ResponseBodyReader.readResult(response.result);
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            // A card is accepted only when Gson builds it and its url is non-empty. Malformed JSON
            // makes Gson throw a RuntimeException, which also gives null.
            ChatMessage chatMessage = new Gson().fromJson(result, ChatMessage.class);
            return chatMessage != null && !TextUtils.isEmpty(chatMessage.url) ? chatMessage : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Returns only the first Patterns.WEB_URL match, even when the text holds several links. Null
     * or empty text gives null.
     */
    static String findLink(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * Null becomes the empty string, and spaces become "+", so "a b" gives "a+b". If encoding
     * throws, the raw value is used.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
