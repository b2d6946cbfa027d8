/*
 * Turns a CONTACT notice map into a message with an operation and a contact profile, and writes
 * both back into a payload body. fromMap first lets NotifyPost.parseFromMap read the envelope, the
 * common body keys, notice_type and content, then reads the two contact keys from the same body.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.notify;

import com.selnotro.atwork.infrastructure.newmessage.UserProfile;
import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * Notice (notice_type CONTACT) that a contact was added or removed. Body keys: operation (ADDED,
 * REMOVED) and contact {user_id, domain_id, name, avatar}.
 */
public class ContactNotifyMessage extends NotifyPost {

    public static final String NOTICE_TYPE = "CONTACT";

    public enum Operation {
        ADDED,
        REMOVED,
        UNKNOWN
    }

    @Expose
    public Operation mOperation;

    @Expose
    public UserProfile mContact;

    public static ContactNotifyMessage fromMap(Map<String, Object> map) {
        ContactNotifyMessage message = new ContactNotifyMessage();
        message.parseFromMap(map);
        Map<String, Object> body = (Map<String, Object>) map.get(KEY_BODY);
        // UNKNOWN is passed as the fallback value for the operation key.
        message.mOperation = getEnum(body, "operation", Operation.class, Operation.UNKNOWN);
        // A missing body gives an empty profile rather than null. Otherwise the raw contact value
        // is handed to UserProfile.fromMap as it stands.
        message.mContact = null == body ? new UserProfile() : UserProfile.fromMap(body.get("contact"));
        return message;
    }

    @Override
    public Map<String, Object> createPayload() {
        Map<String, Object> body = super.createPayload();
        // The operation is written by its enum name, the same form fromMap reads. name() is only
        // called when an operation is set.
        putIfNotNull(body, "operation", null == mOperation ? null : mOperation.name());
        // A null contact adds no contact key to the body.
        if (null != mContact) {
            body.put("contact", mContact.toMap());
        }
        return body;
    }
}
