/*
 * Raw Comparator singleton that casts both arguments to PostMessage and leaves the ordering to
 * ChatSearchManager.compareMessages; any other argument type throws ClassCastException.
 */
package com.selnotro.atwork.modules.chat.search;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;

import java.util.Comparator;

final class MessageComparator implements Comparator {
    private static final MessageComparator instance = new MessageComparator();

    private MessageComparator() {
    }

    public static Comparator getInstance() {
        return instance;
    }


    @Override
    public int compare(Object lhs, Object rhs) {
        return ChatSearchManager.compareMessages((PostMessage) lhs, (PostMessage) rhs);
    }
}
