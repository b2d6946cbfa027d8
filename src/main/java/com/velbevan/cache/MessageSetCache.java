/*
 * Keeps a set of messages per recipient in a process-wide LRU cache; the sets rely on PostMessage
 * equals and hashCode to hold each message once. Adds go through getOrCreateMessages, so a missing
 * set is created and stored before messages are merged into it in place. removeMatching drops,
 * from the set stored under the undo post's to field, every message whose deliveryId the post
 * lists.
 */
package com.velbevan.cache;

import android.support.annotation.Nullable;
import android.util.LruCache;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoPost;

import java.util.HashSet;
import java.util.Set;

public class MessageSetCache {

    private static MessageSetCache instance = new MessageSetCache();

    // 1M
    private LruCache<String, Set<PostMessage>> messageSets = new LruCache(1024 * 1024);

    public static MessageSetCache getInstance() {
        return instance;
    }

    public void addMessage(String to, PostMessage message) {
        Set<PostMessage> set = new HashSet<>();
        set.add(message);
        addMessages(to, set);
    }

    public void addMessages(String to, Set<PostMessage> messages) {
        Set<PostMessage> _set = getOrCreateMessages(to);
        if (_set == null) {
            _set = new HashSet<>();
            messageSets.put(to, _set);
        }

        _set.addAll(messages);
    }

    /**
     * Returns the live set or null; unlike getOrCreateMessages, it never stores anything.
     */
    @Nullable
    public Set<PostMessage> getMessages(String to) {
        Set<PostMessage> _set = messageSets.get(to);

        return _set;
    }

    public Set<PostMessage> getOrCreateMessages(String to) {
        Set<PostMessage> set = getMessages(to);
        if (set == null) {
            set = new HashSet<>();
            messageSets.put(to, set);
        }

        return set;
    }


    public void removeMatching(BingUndoPost undoPost) {
        Set<PostMessage> messages = getMessages(undoPost.to);
        Set<PostMessage> removings = new HashSet<>();
        if (messages != null) {
            for (PostMessage postMessage : messages) {
                if (undoPost.containsEnvId(postMessage.deliveryId)) {
                    removings.add(postMessage);
                }
            }
            messages.removeAll(removings);
        }
    }

    public void clear() {
        messageSets.evictAll();
    }


}
