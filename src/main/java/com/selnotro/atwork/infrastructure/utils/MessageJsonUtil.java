/*
 * Turns message JSON into ChatMessage2 subclasses, and messages back into JSON. parseMessage uses
 * toMap to turn the text into a map, then fromMap reads body_type, checks that a body object is
 * present and picks the class in a switch. Money, Notice/System and Event bodies need a second
 * field read from the body (operation, notice type, event_type and event_id) to choose among
 * several classes. parseBody fills a plain message's payload from raw bytes, and toJson writes a
 * payload map back out. All of these go through plain Gson and share no state beyond the constant
 * map type.
 */
package com.selnotro.atwork.infrastructure.utils;

import com.selnotro.atwork.infrastructure.model.target.ChatTarget;
import com.selnotro.atwork.infrastructure.newmessage.BaseChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.MapPayloadMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.AckPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.MeetingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage2;
import com.selnotro.atwork.infrastructure.newmessage.post.ReceiptMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.AudioMeetingChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPost;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.model.meeting.MeetingNoticeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.UnknownMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.DiscussionMeetingPost;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.FriendPostFrom;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.SystemPostFrom;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoPost;
import com.selnotro.atwork.infrastructure.newmessage.post.event.EventPost;
import com.selnotro.atwork.infrastructure.newmessage.post.event.RemovePost;
import com.selnotro.atwork.infrastructure.newmessage.post.money.message.MoneyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.money.message.TransferMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.ContactNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.NotifyPost;
import com.selnotro.atwork.infrastructure.newmessage.post.operation.BingOperationMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Turns the JSON of a socket or offline message into the message class its body_type names, and
 * a message back into JSON. The JSON is the envelope of ChatMessage2 with the body of the class.
 */
public class MessageJsonUtil {

    /**
     * TypeToken's anonymous subclass keeps the generic argument at runtime, so Gson builds a Map
     * with String keys instead of inferring the type itself.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();

    /**
     * The message the JSON holds; null when the JSON is not an object or names a body this client
     * does not handle and cannot keep (see UnknownMessage).
     */
    public static ChatMessage2 parseMessage(String json) {
        // Text that is empty, malformed or not a JSON object stops here as null, before any
        // body_type lookup.
        Map<String, Object> map = toMap(json);
        if (null == map) {
            return null;
        }
        // The original text goes along so that a message of an unrecognized type can be kept as it
        // came.
        return fromMap(map, json);
    }

    /**
     * The message for an already parsed JSON object; json is the text kept for unknown bodies.
     */
    public static ChatMessage2 fromMap(Map<String, Object> map, String json) {
        MessageBodyType bodyType = MessageBodyType.fromStringValue(ChatMessage2.getString(map, ChatMessage2.KEY_BODY_TYPE));
        // A body that is valid JSON but not an object, such as an array or a string, counts as
        // missing, the same as an absent key.
        Map<String, Object> body = map.get(ChatMessage2.KEY_BODY) instanceof Map
                ? (Map<String, Object>) map.get(ChatMessage2.KEY_BODY) : null;
        // Unknown is exempt so that a message of an unrecognized type still reaches the default
        // branch even when it has no body.
        if (null == body && MessageBodyType.Unknown != bodyType) {
            // Every known body type needs its body; without one the message cannot be read.
            return null;
        }
        // Each factory gets the whole envelope map, not only the body, so it can read envelope
        // fields too. Only Money, Notice/System and Event read a body field here to choose among
        // several classes.
        switch (bodyType) {
            case Text:
                return TextChatMessage.fromMap(map);
            case Image:
                return ImageChatMessage.fromMap(map);
            case File:
                return FileChatMessage.fromMap(map);
            case Voice:
                return VoiceMessage.fromMap(map);
            case Video:
                return ChatPostMessage.fromMap(map);
            case Share:
                return BusinessCardChatMessage.fromMap(map);
            case Article:
                return ArticleMessage.fromMap(map);
            case Multipart:
                return MultipartChatMessage.fromMap(map);
            case Template:
                return ChatPost.fromMap(map);
            case RedEnvelope:
                return RedEnvelopeMessage.fromMap(map);
            case Money:
                return parseMoney(map, body);
            case Voip:
                return ChatTarget.fromMap(map);
            case Meeting:
                return MeetingPostMessage.fromMap(map);
            case MeetingNotice:
                return MeetingNoticeMessage.fromMap(map);
            case AudioMeeting:
                return AudioMeetingChatMessage.fromMap(map);
            case Notice:
            case System:
                return parseNotice(map, body);
            case Event:
                return parseEvent(map, body);
            case Ack:
                return AckPostMessage.fromMap(map);
            case Receipt:
                return ReceiptMessage.fromMap(map);
            case BingText:
                return BingTextMessage.fromMap(map);
            case BingVoice:
                return BingVoiceMessage.fromMap(map);
            case BingOperation:
                return BingOperationMessage.fromMap(map);
            // Unknown, and any enum value without a case of its own, ends here with the raw JSON
            // kept.
            default:
                return UnknownMessage.fromMap(map, json);
        }
    }

    private static ChatMessage2 parseMoney(Map<String, Object> map, Map<String, Object> body) {
        // UNKNOWN is passed as the fallback, so a missing or unrecognized operation is handled
        // like every value other than TRANSFER: as a red envelope.
        MoneyMessage.Operation operation = ChatMessage2.getEnum(body, MoneyMessage.OPERATION_KEY,
                MoneyMessage.Operation.class, MoneyMessage.Operation.UNKNOWN);
        if (MoneyMessage.Operation.TRANSFER == operation) {
            return TransferMessage.fromMap(map);
        }
        // Fully qualified because the simple name RedEnvelopeMessage is already imported from the
        // chat package, where it serves the RedEnvelope body type.
        return com.selnotro.atwork.infrastructure.newmessage.post.money.message.RedEnvelopeMessage.fromMap(map);
    }

    private static ChatMessage2 parseNotice(Map<String, Object> map, Map<String, Object> body) {
        // The checks run in order and the first match wins; case is ignored. A null or unmatched
        // notice type fails every check, since equalsIgnoreCase(null) is false, and falls through
        // to the generic NotifyPost.
        String noticeType = ChatMessage2.getString(body, NotifyPost.KEY_NOTICE_TYPE);
        if (ContactNotifyMessage.NOTICE_TYPE.equalsIgnoreCase(noticeType)) {
            return ContactNotifyMessage.fromMap(map);
        }
        if (SystemPostFrom.NOTICE_TYPE.equalsIgnoreCase(noticeType)) {
            return SystemPostFrom.fromMap(map);
        }
        if (FriendPostFrom.NOTICE_TYPE.equalsIgnoreCase(noticeType)) {
            return FriendPostFrom.fromMap(map);
        }
        if (DiscussionMeetingPost.FROM.equalsIgnoreCase(noticeType)) {
            return DiscussionMeetingPost.fromMap(map);
        }
        return NotifyPost.fromMap(map);
    }

    private static ChatMessage2 parseEvent(Map<String, Object> map, Map<String, Object> body) {
        // event_type is read before the event_id check but used only after it; a missing or
        // unmatched type yields a generic EventPost.
        String eventType = ChatMessage2.getString(body, "event_type");
        if (null == ChatMessage2.getString(body, "event_id")) {
            // An event names the posts it changes; without them there is nothing to do.
            return null;
        }
        // The event type is compared, ignoring case, with the action's toString(). A Remove event
        // is built through fromRemoveMap, not fromMap.
        if (PostMessage2.PostAction.Remove.toString().equalsIgnoreCase(eventType)) {
            return RemovePost.fromRemoveMap(map);
        }
        if (PostMessage2.PostAction.BingUndo.toString().equalsIgnoreCase(eventType)) {
            return BingUndoPost.fromMap(map);
        }
        return EventPost.fromMap(map);
    }

    /**
     * Fills the JSON body of a plain socket message into its payload and returns the message; a
     * body that is not a JSON object leaves the payload empty.
     */
    public static <T extends BaseChatMessage> T parseBody(byte[] bodyBytes, T message) {
        // The bytes are decoded as UTF-8 whatever the platform's default charset.
        Map<String, Object> map = toMap(new String(bodyBytes, Charset.forName("UTF-8")));
        if (null != map) {
            // The payload is replaced only when parsing succeeds; otherwise whatever payload the
            // message already had stays.
            message.payload = map;
        }
        return message;
    }

    public static String toJson(MapPayloadMessage message) {
        // A new default Gson is used on each call, and the output holds what toPayloadMap returns,
        // not the message object's fields.
        return new Gson().toJson(message.toPayloadMap());
    }

    /**
     * The JSON object as a map (nested objects as maps, numbers as Double); null for anything
     * else.
     */
    public static Map<String, Object> toMap(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            // This first parse to Object shows the JSON's top-level kind: an object comes back as
            // a Map, an array as a List, a number as a Double. Only an object goes on.
            Object value = new Gson().fromJson(json, Object.class);
            if (!(value instanceof Map)) {
                return null;
            }
            // The same text is parsed a second time, now into the declared map type; the first
            // result serves only for the kind check.
            return new Gson().fromJson(json, MAP_TYPE);
        } catch (JsonParseException | IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }
}
