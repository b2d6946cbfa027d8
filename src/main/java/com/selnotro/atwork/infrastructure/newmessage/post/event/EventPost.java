/*
 * Represents an event post that acts on earlier messages identified by the ids in mEnvIds. Every
 * construction stamps a delivery time and a random UUID delivery id. createFromItems fills the
 * sender and target from list items for outgoing posts, and parseBody reads incoming maps. toMap
 * writes event_type from getActionType, which subclasses override, then the first id, then the
 * shared fields from putCommon.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.event;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage2;
import com.selnotro.atwork.infrastructure.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Event -> { Undo, Remove}
 */
public class EventPost extends PostMessage2 {

    /**
     * Ids of the targeted messages; an incoming post may carry several, split from one
     * comma-joined string.
     */
    public List<String> mEnvIds = new ArrayList<>();

    public EventPost() {
        super.deliveryTime = DateUtils.getCurrentTimeWithOffset();
        deliveryId = UUID.randomUUID().toString();
    }

    public static EventPost createFromItems(ShowListItem my, ShowListItem show, String to, String eventId,
                                               ChatType fromType, ChatType toType,
                                               String domainToId, MessageBodyType bodyType) {
        EventPost post = new EventPost();
        post.from = my.getId();
        post.mFromDomain = my.getDomainId();
        post.to = to;
        post.mFromType = fromType;
        post.mToType = toType;

        // show may be null, in which case the display avatar and name stay unset.
        if (show != null) {
            post.mDisplayAvatar = show.getAvatar();
            post.mDisplayName = show.getTitle();
        }

        post.mMyAvatar = my.getAvatar();
        post.mMyName = my.getTitle();
        post.chatSendType = ChatSendType.SENDER;
        post.chatStatus = MessageStatus.Sending;
        post.mEnvIds.add(eventId);
        post.mBodyType = bodyType;
        post.mToDomain = domainToId;
        return post;
    }

    public boolean containsEnvId(String envId) {
        return mEnvIds.contains(envId);
    }

    /**
     * The default action is Undo; subclasses override it and toMap calls it, so the serialized
     * event_type follows the runtime class.
     */
    public PostAction getActionType() {
        return PostAction.Undo;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("event_type", getActionType().toString());
        // Reads index 0, so at least one id must be present; for example, ids [a, b] serialize as
        // event_id a.
        map.put("event_id", mEnvIds.get(0));

        putCommon(map);

        return map;
    }

    public static EventPost fromMap(Map<String, Object> map) {
        EventPost post = new EventPost();
        post.parseBody(map);
        return post;
    }

    protected void parseBody(Map<String, Object> map) {
        parseCommon(map);
        Map body = (Map)map.get("body");
        parseBaseBody(body);


        // Event ids arrive as one comma-joined string, so "a,b" becomes two entries, a and b,
        // appended to mEnvIds.
        String ids = (String) body.get("event_id");
        String[] split = ids.split(",");
        mEnvIds.addAll(Arrays.asList(split));
    }
}
