/*
 * Parses and represents a bing message whose body is plain text. fromMap reads the common fields
 * from the outer payload, then the base body fields and bing fields from its body map. Finally it
 * takes the text from the body's content key, which getContentText returns.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import com.google.gson.annotations.Expose;

import java.util.Map;

public class BingTextMessage extends BingMessage {
    @Expose
    public String mContent;

    public static BingTextMessage fromMap(Map<String, Object> payload) {
        BingTextMessage textMessage = new BingTextMessage();
        textMessage.parseCommon(payload);

        // The bing fields and content are read from this body map, not from the outer payload.
        Map<String, Object> body = (Map<String, Object>) payload.get("body");
        textMessage.parseBaseBody(body);

        // Must follow parseCommon, because it saves the deliveryId present at that moment as
        // mOriginalMessageId before replacing it.
        textMessage.fillBingFields(textMessage, body);

        textMessage.mContent = (String) body.get("content");
        return textMessage;
    }

    @Override
    public MessageType getType() {
        return MessageType.BING_TEXT;
    }

    @Override
    public String getPreviewText() {
        return super.getPreviewText();
    }


    @Override
    public String getContentText() {
        return mContent;
    }

    @Override
    public boolean isForwardable() {
        return true;
    }

    @Override
    public boolean isCopyable() {
        return true;
    }

    @Override
    public boolean isCollectable() {
        return true;
    }
}
