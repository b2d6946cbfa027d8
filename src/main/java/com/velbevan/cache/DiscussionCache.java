/*
 * Holds discussions in a process-wide singleton LRU cache keyed by a caller-supplied id. Each
 * entry counts as one, so the cap of cacheSize / 10 is an entry count: a 256 MB heap gives 26214
 * discussions.
 */
package com.velbevan.cache;

import android.text.TextUtils;
import android.util.LruCache;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

public class DiscussionCache extends BaseCache {

    private static final String TAG = DiscussionCache.class.getSimpleName();

    private static DiscussionCache instance = new DiscussionCache();

    private LruCache<String, Discussion> discussions;

    private DiscussionCache() {
        discussions = new LruCache<>(cacheSize / 10);
    }

    public static DiscussionCache getInstance() {
        return instance;
    }

    public Discussion getDiscussion(String id) {
        return discussions.get(id);
    }

    public void removeDiscussion(String id) {
        discussions.remove(id);
    }

    public void putDiscussion(String id, Discussion discussion) {
        // Empty or null ids and null discussions are ignored rather than stored.
        if (!TextUtils.isEmpty(id) && discussion != null) {
            discussions.put(id, discussion);
        }
    }

}
