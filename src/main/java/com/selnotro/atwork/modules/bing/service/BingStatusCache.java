package com.selnotro.atwork.modules.bing.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's state of each fetched bing (the page's extras: JSON with the login user's
 * "sticky" and "completed"), by bing id, so an unchanged state is not applied again.
 */
public class BingStatusCache {

    private static final BingStatusCache sInstance = new BingStatusCache();

    private final Map<String, String> states = new ConcurrentHashMap<>();

    public static BingStatusCache getInstance() {
        return sInstance;
    }

    /**
     * Keeps the state; true when it differs from the one kept before.
     */
    public boolean putStatus(String bingId, String state) {
        String old = states.put(bingId, state);
        return null == old || !old.equals(state);
    }

    public void removeBing(String bingId) {
        states.remove(bingId);
    }
}
