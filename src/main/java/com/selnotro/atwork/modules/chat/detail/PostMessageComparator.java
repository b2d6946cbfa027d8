/*
 * Single shared raw Comparator that treats both arguments as PostMessage and delegates ordering to
 * ChatDetailFragment.compareMessages.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;

import java.util.Comparator;

final class PostMessageComparator implements Comparator {
    private static final PostMessageComparator instance = new PostMessageComparator();

    private PostMessageComparator() {
    }

    public static Comparator getInstance() {
        return instance;
    }

    @Override
    public int compare(Object left, Object right) {
        // Any element that is not a PostMessage makes the cast throw ClassCastException during
        // sorting.
        return ChatDetailFragment.compareMessages((PostMessage) left, (PostMessage) right);
    }
}
