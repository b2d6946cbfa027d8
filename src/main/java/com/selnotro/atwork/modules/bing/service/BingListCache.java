package com.selnotro.atwork.modules.bing.service;

import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bings fetched page by page from the server (BingService), by bing id, so a bing fetched
 * again is not stored twice.
 */
public class BingListCache {

    private static final BingListCache sInstance = new BingListCache();

    private final Map<String, BingMessage> bings = new ConcurrentHashMap<>();

    public static BingListCache getInstance() {
        return sInstance;
    }

    public void putBing(BingMessage bing) {
        bings.put(bing.mBingId, bing);
    }

    public boolean containsBing(String bingId) {
        return bings.containsKey(bingId);
    }

    public void removeBing(String bingId) {
        bings.remove(bingId);
    }
}
