package com.selnotro.atwork.infrastructure.newmessage.type;

/**
 * Kind of participant on either side of a message (from_type / to_type in the message JSON).
 */
public enum ChatType {

    User("USER"),

    Discussion("DISCUSSION"),

    App("APP"),

    Bing("BING"),

    System("SYSTEM");

    private final String mValue;

    ChatType(String value) {
        mValue = value;
    }

    public String stringValue() {
        return mValue;
    }

    /**
     * Case-insensitive inverse of stringValue; null or an unknown value gives null.
     */
    public static ChatType fromStringValue(String value) {
        for (ChatType type : values()) {
            if (type.mValue.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
