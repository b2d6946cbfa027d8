/*
 * Marks an event post as a Remove action and parses incoming remove maps the same way
 * EventPost.parseBody does, splitting the comma-joined event_id into mEnvIds.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.event;

import java.util.Arrays;
import java.util.Map;

/**
 * Event -> Remove
 */
public class RemovePost extends EventPost {

    @Override
    public PostAction getActionType() {
        return PostAction.Remove;
    }


    public static EventPost fromRemoveMap(Map<String, Object> map) {
        RemovePost post = new RemovePost();
        post.parseCommon(map);
        Map body = (Map)map.get("body");
        post.parseBaseBody(body);


        String ids = (String)body.get("event_id");
        String[] split = ids.split(",");
        post.mEnvIds.addAll(Arrays.asList(split));

        return post;
    }
}
