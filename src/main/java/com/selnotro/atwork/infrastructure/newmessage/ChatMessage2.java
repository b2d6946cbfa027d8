package com.selnotro.atwork.infrastructure.newmessage;

import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * A JSON message of the IM socket (packet type 6): the envelope that says who sent what to whom.
 * The JSON keys are id, from, from_type, from_domain, to, to_type, to_domain, body_type,
 * delivery_time and body; chatSendType, chatStatus and read are local state only.
 */
public abstract class ChatMessage2 extends MapPayloadMessage {

    public static final String KEY_ID = "id";
    public static final String KEY_FROM = "from";
    public static final String KEY_FROM_TYPE = "from_type";
    public static final String KEY_FROM_DOMAIN = "from_domain";
    public static final String KEY_TO = "to";
    public static final String KEY_TO_TYPE = "to_type";
    public static final String KEY_TO_DOMAIN = "to_domain";
    public static final String KEY_BODY_TYPE = "body_type";
    public static final String KEY_DELIVERY_TIME = "delivery_time";
    public static final String KEY_BODY = "body";

    @Expose
    public String deliveryId;

    @Expose
    public long deliveryTime;

    @Expose
    public String from;

    @Expose
    public ChatType mFromType;

    @Expose
    public String mFromDomain;

    @Expose
    public String to;

    @Expose
    public ChatType mToType;

    @Expose
    public String mToDomain;

    @Expose
    public MessageBodyType mBodyType;

    @Expose
    public String mOrgId;

    /**
     * The sender's name and avatar inside the discussion the message goes to, when it has set one.
     */
    @Expose
    public String mMyNameInDiscussion;

    @Expose
    public String mMyAvatarInDiscussion;

    @Expose
    public ChatSendType chatSendType;

    @Expose
    public MessageStatus chatStatus;

    @Expose
    public ReadStatus read;

    @Override
    public int getMessageType() {
        return 6;
    }

    /**
     * Encrypted on the socket when the settings ask for it, the same switch the decoder reads.
     */
    @Override
    public boolean needEncrypt() {
        return AppConfig.encryptImSocket;
    }

    public void setStatus(MessageStatus status) {
        chatStatus = status;
    }

    /**
     * Reads the envelope keys; a missing key leaves its field as it was, an unknown type gives
     * null.
     */
    public void parseCommon(Map<String, Object> map) {
        if (map.containsKey(KEY_ID)) {
            deliveryId = getString(map, KEY_ID);
        }
        if (map.containsKey(KEY_FROM)) {
            from = getString(map, KEY_FROM);
        }
        if (map.containsKey(KEY_FROM_TYPE)) {
            mFromType = ChatType.fromStringValue(getString(map, KEY_FROM_TYPE));
        }
        if (map.containsKey(KEY_FROM_DOMAIN)) {
            mFromDomain = getString(map, KEY_FROM_DOMAIN);
        }
        if (map.containsKey(KEY_TO)) {
            to = getString(map, KEY_TO);
        }
        if (map.containsKey(KEY_TO_TYPE)) {
            mToType = ChatType.fromStringValue(getString(map, KEY_TO_TYPE));
        }
        if (map.containsKey(KEY_TO_DOMAIN)) {
            mToDomain = getString(map, KEY_TO_DOMAIN);
        }
        if (map.containsKey(KEY_BODY_TYPE)) {
            mBodyType = MessageBodyType.fromStringValue(getString(map, KEY_BODY_TYPE));
        }
        if (map.containsKey(KEY_DELIVERY_TIME)) {
            deliveryTime = getLong(map, KEY_DELIVERY_TIME);
        }
    }

    /**
     * Writes the envelope keys; null fields are left out.
     */
    protected void putEnvelope(Map<String, Object> map) {
        putIfNotNull(map, KEY_ID, deliveryId);
        putIfNotNull(map, KEY_FROM, from);
        putIfNotNull(map, KEY_FROM_TYPE, null == mFromType ? null : mFromType.stringValue());
        putIfNotNull(map, KEY_FROM_DOMAIN, mFromDomain);
        putIfNotNull(map, KEY_TO, to);
        putIfNotNull(map, KEY_TO_TYPE, null == mToType ? null : mToType.stringValue());
        putIfNotNull(map, KEY_TO_DOMAIN, mToDomain);
        putIfNotNull(map, KEY_BODY_TYPE, null == mBodyType ? null : mBodyType.stringValue());
        map.put(KEY_DELIVERY_TIME, deliveryTime);
    }

    protected static void putIfNotNull(Map<String, Object> map, String key, Object value) {
        if (null != value) {
            map.put(key, value);
        }
    }

    /**
     * The value as a string; numbers and booleans are turned into their text, a missing key or
     * map gives null.
     */
    public static String getString(Map<String, Object> map, String key) {
        if (null == map) {
            return null;
        }
        Object value = map.get(key);
        if (null == value) {
            return null;
        }
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
            // Gson reads every JSON number as a Double, so 12 would otherwise become "12.0".
            return String.valueOf(((Double) value).longValue());
        }
        return String.valueOf(value);
    }

    /**
     * The value as a long; a number or numeric text is read, anything else gives 0.
     */
    public static long getLong(Map<String, Object> map, String key) {
        if (null == map) {
            return 0;
        }
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return (long) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * The constant of type whose name is the value, ignoring case; fallback for a missing or
     * unknown value.
     */
    public static <E extends Enum<E>> E getEnum(Map<String, Object> map, String key, Class<E> type, E fallback) {
        String value = getString(map, key);
        if (null != value) {
            for (E constant : type.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(value)) {
                    return constant;
                }
            }
        }
        return fallback;
    }

    public static int getInt(Map<String, Object> map, String key) {
        return (int) getLong(map, key);
    }

    /**
     * The value as a boolean; "true" in any case counts as true, a missing key as false.
     */
    public static boolean getBoolean(Map<String, Object> map, String key) {
        if (null == map) {
            return false;
        }
        Object value = map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return null != value && "true".equalsIgnoreCase(String.valueOf(value));
    }
}
