/*
 * Parses an offline-message pull response from JSON text into a status, a message and a result
 * holding the raw messages array plus optional receipts and extras strings. fromJson builds the
 * instance while holding a lock on TAG. loadMessages then turns each array entry into a
 * ChatMessage2 through MessageParser, marks it as sent or received relative to the logged-in user,
 * and returns the list sorted by delivery time. filterPostMessages narrows a parsed list to its
 * PostMessage entries. loadMessages dereferences result directly, so it needs a response whose
 * JSON contained a result object.
 */
package com.selnotro.atwork.api.sdk.message;

import android.content.Context;

import com.ixnodor.agent.app.mobile.g2.JSONObjectInjector;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.MessageParser;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json 离线消息拉取实例
 */
public class OfflineMessageResponse  implements Serializable {

    /**
     * Also the shared monitor for fromJson, so concurrent parses run one at a time.
     */
    public static final String TAG = OfflineMessageResponse.class.getSimpleName();

    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;

    @SerializedName("result")
    public OfflineMessageResult result;

    public static class OfflineMessageResult {

        /**
         * Kept as raw JSON; the entries become ChatMessage2 objects only when loadMessages runs.
         */
        @SerializedName("messages")
        public JSONArray messages;

        /**
         * Set only when the key exists; otherwise it stays null.
         */
        @SerializedName("receipts")
        public String receipts;

        /**
         * JSON text of the "extras" object (string keys and values), or null when absent.
         */
        @SerializedName("extras")
        public String extras;
    }

    /**
     * Returns null instead of a partial object when a JSONException is caught.
     */
    public static OfflineMessageResponse fromJson(String json) {
        synchronized (TAG){

            OfflineMessageResponse response = new OfflineMessageResponse();
            try {

                JSONObject jsonObject = JSONObjectInjector.JSONObjectInjector(json, "com/selnotro/atwork/api/sdk/message/model/OfflineMessageResponseJson", "createInstance");
                // optInt and optString fall back to 0 and the empty string when a key is missing.
                response.status = jsonObject.optInt("status");
                response.message = jsonObject.optString("message");

                JSONObject resultObject = jsonObject.optJSONObject("result");
                // Without a result object, response.result stays null and the status and message
                // fields are still returned.
                if (resultObject != null) {

                    response.result = new OfflineMessageResult();
                    // Unlike receipts and extras, messages is required: getJSONArray throws when
                    // it is missing, and the whole response becomes null.
                    response.result.messages = resultObject.getJSONArray("messages");

                    if (resultObject.has("receipts")) {
                        response.result.receipts = resultObject.getString("receipts");
                    }

                    if (resultObject.has("extras")) {
                        response.result.extras = resultObject.getString("extras");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Fields already filled are discarded, so callers see either a full parse or null.
                response = null;
            }

            return response;
        }

    }

    /**
     * Builds a new list in the input order and leaves the input untouched.
     */
    public static List<PostMessage> filterPostMessages(List<ChatMessage2> messages) {
        List<PostMessage> postMessages = new ArrayList<>();
        for (ChatMessage2 message : messages) {
            if (message instanceof PostMessage) {
                postMessages.add((PostMessage) message);
            }
        }
        return postMessages;
    }

    /**
     * The Context is used only to look up the logged-in user id, which decides each message's
     * direction.
     */
    public List<ChatMessage2> loadMessages(Context activity) {
        List<ChatMessage2> messages = new ArrayList<>();
        try {
            for (int i = 0; i < result.messages.length(); i++) {
                JSONObject ob = result.messages.getJSONObject(i);

                // Each entry is reserialized to text for MessageParser, and entries it cannot
                // parse (null) are skipped.
                ChatMessage2 message = MessageParser.parse(ob.toString());

                if (null != message) {
                    // A message whose sender id equals the logged-in user is the user's own, so it
                    // is shown as SENDER.
                    if (AccountManager.getInstance().getLoginUserId(activity).equals(message.from)) {
                        message.chatSendType = ChatSendType.SENDER;
                    } else {
                        message.chatSendType = ChatSendType.RECEIVER;
                    }
                    if (message instanceof FileChatMessage) {
                        FileChatMessage fileChatMessage = (FileChatMessage)message;

                        // Files the user sent are marked SENDED; files from others start as
                        // NOT_DOWNLOAD.
                        if(AccountManager.getInstance().getLoginUserId(activity).equals(message.from)) {
                            fileChatMessage.fileStatus = FileStatus.SENDED;
                        } else {
                            fileChatMessage.fileStatus = FileStatus.NOT_DOWNLOAD;
                        }
                    } else if(message instanceof VoiceMessage) {
                        VoiceMessage voiceMessage = (VoiceMessage) message;
                        voiceMessage.play = true;
                    }
                    // Every parsed message is marked Sended, whether it was sent or received.
                    message.setStatus(MessageStatus.Sended);
                    messages.add(message);
                }
            }

        } catch (JSONException e) {
            // A JSON error stops the loop, but the messages parsed before it are still sorted and
            // returned.
            e.printStackTrace();
        }

        // The list is ordered by DateUtils.compareTimeMillis on deliveryTime, using a raw
        // Comparator that casts both sides.
        Collections.sort(messages, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByDeliveryTime((ChatMessage2) lhs, (ChatMessage2) rhs);
            }

            public int compareByDeliveryTime(ChatMessage2 lhs, ChatMessage2 rhs) {
                return DateUtils.compareTimeMillis(lhs.deliveryTime, rhs.deliveryTime);
            }
        });
        return messages;
    }
}
