/*
 * Orders messages by deliveryTime through DateUtils.compareTimeMillis, as one shared raw
 * Comparator that MessageListCache uses when it sorts recent messages.
 */
package com.velbevan.cache;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.utils.DateUtils;

import java.util.Comparator;

final class MessageTimeComparator implements Comparator {

    private static final MessageTimeComparator instance = new MessageTimeComparator();

    private MessageTimeComparator() {
    }

    public static Comparator getInstance() {
        return instance;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Both arguments are cast, so an element that is not a PostMessage throws
        // ClassCastException.
        PostMessage left = (PostMessage) lhs;
        PostMessage right = (PostMessage) rhs;

        return DateUtils.compareTimeMillis(left.deliveryTime, right.deliveryTime);
    }
}
