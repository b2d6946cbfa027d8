/*
 * Tests how MessageJsonUtil parses message JSON and writes it back. A helper builds a fixed
 * envelope: id m1, sender u1 in domain d1, a discussion target g1 and one delivery time. Only the
 * body type, sender type and raw body vary between tests. Each test parses the JSON, casts the
 * result to the expected subclass (a wrong class fails with ClassCastException) and checks the
 * mapped fields. Text and file messages are also written back with toJson and parsed again to
 * confirm nothing is lost.
 */
package com.selnotro.atwork.infrastructure.newmessage;

import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.UnknownMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.EventPost;
import com.selnotro.atwork.infrastructure.newmessage.post.event.RemovePost;
import com.selnotro.atwork.infrastructure.newmessage.post.money.message.RedEnvelopeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.money.message.TransferMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.utils.MessageJsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules MessageJsonUtil reads socket and offline message JSON by: the body_type picks the
 * class, the envelope and body keys fill it, and a message written back reads the same.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJsonRulesTest {

    /**
     * body is spliced in unquoted, so a test can pass a JSON string instead of an object, as at
     * 590.
     */
    private static String envelope(String bodyType, String fromType, String body) {
        return "{\"id\":\"m1\",\"from\":\"u1\",\"from_type\":\"" + fromType + "\",\"from_domain\":\"d1\","
                + "\"to\":\"g1\",\"to_type\":\"DISCUSSION\",\"to_domain\":\"d1\",\"body_type\":\"" + bodyType + "\","
                + "\"delivery_time\":1700000000123,\"body\":" + body + "}";
    }

    @Test
    public void textBodyRoundTrips() {
        // The envelope id becomes deliveryId, to_type "DISCUSSION" becomes ChatType.Discussion,
        // content becomes text, and each at_users entry becomes an mAtUsers item.
        ChatMessage2 parsed = MessageJsonUtil.parseMessage(envelope("TEXT", "USER",
                "{\"content\":\"hi @Ann\",\"text_type\":1,\"at_users\":[{\"user_id\":\"u2\",\"name\":\"Ann\"}],"
                        + "\"my_name\":\"Bob\",\"org_id\":\"o1\"}"));
        TextChatMessage text = (TextChatMessage) parsed;
        assertEquals("hi @Ann", text.text);
        assertEquals("m1", text.deliveryId);
        assertEquals(ChatType.Discussion, text.mToType);
        assertEquals(1700000000123L, text.deliveryTime);
        assertEquals("u2", text.mAtUsers.get(0).mUserId);
        assertEquals("Bob", text.mMyName);
        assertEquals("o1", text.mOrgId);
        assertEquals(PostMessage.MessageType.Text, text.getType());

        // The round trip must keep even fields not rechecked above, such as the at-user name,
        // text_type and org_id.
        TextChatMessage again = (TextChatMessage) MessageJsonUtil.parseMessage(MessageJsonUtil.toJson(text));
        assertEquals(text.text, again.text);
        assertEquals(text.deliveryTime, again.deliveryTime);
        assertEquals(MessageBodyType.Text, again.mBodyType);
        assertEquals("Ann", again.mAtUsers.get(0).mName);
        assertEquals(1, again.textType);
        assertEquals("o1", again.mOrgId);
    }

    @Test
    public void imageAndFileBodies() {
        ImageChatMessage image = (ImageChatMessage) MessageJsonUtil.parseMessage(envelope("IMAGE", "USER",
                "{\"media_id\":\"med1\",\"is_gif\":true,\"info\":{\"width\":640,\"height\":480,\"size\":2048}}"));
        assertEquals("med1", image.mediaId);
        assertTrue(image.isGif);
        assertEquals(480, image.info.height);
        // No original was sent, so it can neither be downloaded nor counts as full mode.
        assertFalse(image.canDownloadFullImage());
        assertFalse(image.needsCompress());

        FileChatMessage typed = (FileChatMessage) MessageJsonUtil.parseMessage(envelope("FILE", "USER",
                "{\"media_id\":\"f1\",\"name\":\"plan.docx\",\"size\":12,\"file_type\":\"pdf\"}"));
        // An explicit file_type of "pdf" wins over the ".docx" extension of the name.
        assertEquals(FileItem.FileType.File_Pdf, typed.fileType);
        assertEquals(12L, typed.size);
        FileChatMessage untyped = (FileChatMessage) MessageJsonUtil.parseMessage(envelope("FILE", "USER",
                "{\"media_id\":\"f1\",\"name\":\"plan.docx\",\"size\":12}"));
        // Without file_type the name's extension decides; without expired_time it never expires.
        assertEquals(FileItem.FileType.File_Word, untyped.fileType);
        assertEquals(-1L, untyped.expiredTime);

        // A type derived from the extension survives the round trip.
        FileChatMessage back = (FileChatMessage) MessageJsonUtil.parseMessage(MessageJsonUtil.toJson(untyped));
        assertEquals("plan.docx", back.name);
        assertEquals(FileItem.FileType.File_Word, back.fileType);
    }

    @Test
    public void eventsAndMoney() {
        ChatMessage2 removal = MessageJsonUtil.parseMessage(envelope("EVENT", "USER",
                "{\"event_type\":\"Remove\",\"event_id\":\"a,b\"}"));
        assertTrue(removal instanceof RemovePost);
        assertEquals(Arrays.asList("a", "b"), ((EventPost) removal).mEnvIds);
        // An event type with no class gives null, not an UnknownMessage.
        assertNull(MessageJsonUtil.parseMessage(envelope("EVENT", "USER", "{\"event_type\":\"Undo\"}")));

        // For MONEY bodies, the operation field picks the class. transaction_amount is read as a
        // long, here 1234.
        TransferMessage transfer = (TransferMessage) MessageJsonUtil.parseMessage(envelope("MONEY", "SYSTEM",
                "{\"operation\":\"TRANSFER\",\"transaction_amount\":1234,\"transaction_user_id\":\"u9\"}"));
        assertEquals(1234L, transfer.mTransactionAmount);
        assertEquals("u9", transfer.mTransactionUserId);
        RedEnvelopeMessage grab = (RedEnvelopeMessage) MessageJsonUtil.parseMessage(envelope("MONEY", "SYSTEM",
                "{\"operation\":\"RED_ENVELOPE\",\"envelop_ops\":\"grab\",\"envelop_operator_id\":\"u3\"}"));
        assertTrue(grab.isGrabbable());
        assertEquals("u3", grab.mOperatorId);
    }

    @Test
    public void unreadableMessages() {
        ChatMessage2 unknown = MessageJsonUtil.parseMessage(envelope("STICKER", "USER", "{}"));
        // An unknown body type from a user gives an UnknownMessage that keeps the raw type string.
        assertEquals("STICKER", ((UnknownMessage) unknown).mRealBodyType);
        // Unknown bodies are kept only from users and apps.
        assertNull(MessageJsonUtil.parseMessage(envelope("STICKER", "SYSTEM", "{}")));
        // A body that is a JSON string rather than an object, a top-level array and non-JSON text
        // each give null rather than an exception.
        assertNull(MessageJsonUtil.parseMessage(envelope("TEXT", "USER", "\"text\"")));
        assertNull(MessageJsonUtil.parseMessage("[1,2]"));
        assertNull(MessageJsonUtil.parseMessage("not json"));
    }
}
