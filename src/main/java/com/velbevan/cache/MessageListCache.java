/*
 * Holds a list of chat messages per chat user id in a process-wide LRU cache, and answers lookups,
 * duplicate checks and undo marking against those lists. putMessages stores a copy of the caller's
 * list, but getMessages hands back the cached list itself. removeMessages, markUndone and the add
 * methods therefore change cached state in place. Membership and lookup rely on
 * PostMessage.equals, and the add methods only extend a list that already exists; they never
 * create one. UserInfoResolver.resolveChatUser maps a message or event to the user id used as the
 * key.
 */
package com.velbevan.cache;

import android.support.annotation.Nullable;
import android.util.LruCache;

import com.selnotro.atwork.infrastructure.model.user.BaseUserModel;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.EventPost;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.chat.UserInfoResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageListCache {

    private static MessageListCache instance = new MessageListCache();

    // 3M最多存了
    private final int maxSize = 1024 * 1024 * 3;
    /**
     * With the default sizeOf each list counts as one, so maxSize caps the number of user lists at
     * 3145728 rather than a byte total.
     */
    private LruCache<String, List<PostMessage>> messageLists = new LruCache<>(maxSize);

    private MessageListCache() {

    }

    public static MessageListCache getInstance() {
        return instance;
    }

    public void clear(){
        messageLists.evictAll();
    }


    /**
     * put a copy of the messages into the cache
     */
    public void putMessages(String userId, List<PostMessage> messages) {

        // Copying means later changes to the caller's list do not reach the cache.
        List<PostMessage> _list = new ArrayList<>();
        _list.addAll(messages);

        messageLists.put(userId, _list);
    }


    /**
     * Matches are collected first and removed after the loop, because removing from the list while
     * iterating it would throw ConcurrentModificationException; an absent or empty list is left
     * alone.
     */
    public void removeMessages(String userId, List<String> deliveryIds) {
        List<PostMessage> messages = messageLists.get(userId);

        if (!CollectionUtils.isEmpty(messages)) {
            List<PostMessage> removedList = new ArrayList<>();

            for (PostMessage message : messages) {
                if (deliveryIds.contains(message.deliveryId)) {
                    removedList.add(message);
                }
            }

            messages.removeAll(removedList);
        }
    }

    /**
     * deliveryIds is a single string, converted with CollectionUtils.toList into the list that
     * removeMessages expects.
     */
    public void removeMessagesByIds(String userId, String deliveryIds) {

        removeMessages(userId, CollectionUtils.toList(deliveryIds));

    }

    public void removeMessagesFor(String userId) {
        messageLists.remove(userId);
    }

    public void addMessage(PostMessage message) {
        BaseUserModel userModel = UserInfoResolver.resolveChatUser(message);

        // This is the cached list itself; a user with no cached list gets nothing added.
        List<PostMessage> list = getMessages(userModel.mUserId);

        if (list != null) {
            if (!list.contains(message)) {
                list.add(message);
            } else if (message instanceof RedEnvelopeMessage) {
                // An equal red-envelope message is removed and re-added, so the new instance
                // replaces the old one at the end of the list: [a, r, b] becomes [a, b, r].
                list.remove(message);
                list.add(message);
            }

            // Re-storing puts a copy of the mutated list in the cache and marks the user as
            // recently used.
            putMessages(userModel.mUserId, list);
        }

    }

    public void addMessages(String to, List<PostMessage> messages) {

        List<PostMessage> list = getMessages(to);

        if (list != null) {
            for (PostMessage message : messages) {
                if (!list.contains(message)) {
                    list.add(message);
                }
            }

            putMessages(to, list);
        }

    }


    public List<PostMessage> getMessages(String to) {

        List<PostMessage> _list = messageLists.get(to);

        return _list;

    }

    /**
     * @param number to fetch
     */
    public List<PostMessage> getRecentMessages(String to, int number) {

        List<PostMessage> latest = new ArrayList<>();
        List<PostMessage> _list = new ArrayList<>();

        if (!CollectionUtils.isEmpty(messageLists.get(to))) {
            _list.addAll(messageLists.get(to));

            // Sorting a copy leaves the cached order untouched; the last number entries in
            // comparator order are then kept. For example, 5 messages with number 2 give
            // subList(3, 5), and number 0 gives an empty list.
            Collections.sort(_list, MessageTimeComparator.getInstance());
            if (number >= _list.size()) {
                latest.addAll(_list);
            } else {
                latest.addAll(_list.subList(_list.size() - number, _list.size()));
            }

        }

        return latest;
    }


    /**
     * Returns false for ignored and red-envelope messages; otherwise it returns true only if an
     * equal message is already cached for userId.
     */
    public boolean isStorable(String userId, PostMessage postMessage) {

        if (postMessage.shouldIgnore() || postMessage instanceof RedEnvelopeMessage) {
            return false;
        }

        return containsMessage(userId, postMessage);

    }


    private boolean containsMessage(String userId, PostMessage postMessage) {
        List<PostMessage> list = getMessages(userId);

        if (list != null) {
            return list.contains(postMessage);
        }

        return false;

    }


    public void markUndone(EventPost undoEvent) {

        for (PostMessage postMessage : getMessagesFor(undoEvent)) {
            // Mutates the cached instances directly, so every holder of the list sees the UnDo
            // status without a put.
            postMessage.chatStatus = MessageStatus.UnDo;
        }

    }

    public List<PostMessage> getMessagesFor(EventPost event) {

        List<PostMessage> list = getMessages(UserInfoResolver.resolveChatUser(event).mUserId);

        List<PostMessage> filtered = new ArrayList<>();
        if (list != null) {
            for (PostMessage post : list) {
                if (event.containsEnvId(post.deliveryId)) {
                    filtered.add(post);
                }
            }
        }

        return filtered;

    }


    @Nullable
    public PostMessage findMessage(PostMessage postMessage) {
        // Returns the cached instance equal to the argument, which can be a different object
        // carrying cached state, or null when none is cached.
        List<PostMessage> list = getMessages(UserInfoResolver.resolveChatUser(postMessage).mUserId);
        if (!CollectionUtils.isEmpty(list)) {
            for (PostMessage post : list) {
                if (post.equals(postMessage)) {
                    return post;
                }
            }
            return null;

        } else {
            return null;
        }
    }


    @Nullable
    public PostMessage findMessageById(String mUserId, String deliveryId) {

        List<PostMessage> list = getMessages(mUserId);
        if (list != null) {
            for (PostMessage message : list) {
                if (message.deliveryId.equals(deliveryId)) {
                    return message;
                }
            }
            return null;

        } else {
            return null;
        }

    }


}
