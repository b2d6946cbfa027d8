package com.velbevan.cache;

import android.util.LruCache;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of the bings opened in this process, keyed by bing id. Each list counts as one
 * entry, so the cap is a number of bings.
 */
public class BingMessageCache extends BaseCache {

    private static final BingMessageCache instance = new BingMessageCache();

    private LruCache<String, List<PostMessage>> messages;

    private BingMessageCache() {
        messages = new LruCache<>(cacheSize / 10);
    }

    public static BingMessageCache getInstance() {
        return instance;
    }

    /**
     * Adds the message to the bing's list, once.
     */
    public void addMessage(String bingId, PostMessage message) {
        List<PostMessage> list = messages.get(bingId);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(bingId, list);
        }
        if (!list.contains(message)) {
            list.add(message);
        }
    }

    /**
     * Drops everything cached for the bing.
     */
    public void removeBing(String bingId) {
        messages.remove(bingId);
    }
}
