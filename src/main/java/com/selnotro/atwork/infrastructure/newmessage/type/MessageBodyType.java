package com.selnotro.atwork.infrastructure.newmessage.type;

/**
 * Kind of body a post message carries: the body_type of the message JSON.
 */
public enum MessageBodyType {

    Text("TEXT"),

    Image("IMAGE"),

    File("FILE"),

    Voice("VOICE"),

    Video("VIDEO"),

    Share("SHARE"),

    Article("ARTICLE"),

    Multipart("MULTIPART"),

    Template("TEMPLATE"),

    RedEnvelope("RED_ENVELOPE"),

    Money("MONEY"),

    Voip("VOIP"),

    Meeting("MEETING"),

    MeetingNotice("MEETING_NOTICE"),

    AudioMeeting("AUDIO_MEETING"),

    Notice("NOTICE"),

    System("SYSTEM"),

    Event("EVENT"),

    Ack("ACK"),

    Receipt("RECEIPT"),

    BingText("BING_TEXT"),

    BingVoice("BING_VOICE"),

    BingConfirm("BING_CONFIRM"),

    BingOperation("BING_OPERATION"),

    Unknown("UNKNOWN");

    private final String mValue;

    MessageBodyType(String value) {
        mValue = value;
    }

    public String stringValue() {
        return mValue;
    }

    /**
     * Case-insensitive inverse of stringValue; null or a value this client does not know gives
     * Unknown.
     */
    public static MessageBodyType fromStringValue(String value) {
        for (MessageBodyType type : values()) {
            if (type.mValue.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return Unknown;
    }
}
