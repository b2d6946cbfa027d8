package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Burn-after-reading settings of a message: the "burn" object of its body.
 */
public class BurnInfo implements Serializable {

    /**
     * Seconds the message stays readable once opened.
     */
    @Expose
    public long mReadTime;

    public static BurnInfo fromMap(Map<String, Object> map) {
        BurnInfo info = new BurnInfo();
        info.mReadTime = ChatMessage2.getLong(map, "read_time");
        return info;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("read_time", mReadTime);
        return map;
    }
}
