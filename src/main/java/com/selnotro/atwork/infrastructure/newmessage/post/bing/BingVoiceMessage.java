/*
 * Parses and represents a bing message carrying a voice clip, identified by a media id and a
 * duration. fromMap reads the common fields from the payload, then the duration, media id and bing
 * fields from the body map. Through MediaIdentifiable it exposes the media id together with the
 * delivery id, which after parsing is the bing id.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.MediaIdentifiable;
import com.google.gson.annotations.Expose;

import java.util.Map;

public class BingVoiceMessage extends BingMessage implements MediaIdentifiable {




    public static BingVoiceMessage  fromMap(Map<String, Object> payload) {
        BingVoiceMessage message = new BingVoiceMessage();
        message.parseCommon(payload);

        Map<String, Object> body = (Map<String, Object>) payload.get("body");
        // The value must be a Double, as Gson stores numbers in untyped maps, and is truncated to
        // an int: 12.7 becomes 12. Without the key, mDuration stays 0.
        if(body.containsKey("duration")) {
            message.mDuration = ((Double)body.get("duration")).intValue();
        }
        message.mMediaId = (String) body.get("media_id");
        // Runs after parseCommon, so the deliveryId saved as the original id is the one already
        // set from the payload.
        message.fillBingFields(message, body);


        return message;
    }

    @Expose
    public String mMediaId;

    @Expose
    public int mDuration;

    public String getDurationText() {

        return String.valueOf(mDuration) + "\"";
    }

    @Override
    public MessageType getType() {
        return MessageType.BING_VOICE;
    }

    @Override
    public String getPreviewText() {
        return super.getPreviewText();
    }

    @Override
    public String getContentText() {
        return null;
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

    @Override
    public String getMediaId() {
        return mMediaId;
    }

    @Override
    public String getDeliveryId() {
        return deliveryId;
    }
}
