/*
 * Shares one stateless Comparator that orders PostMessage objects by
 * BingDetailFragment.comparePostsForAppend, passing the two arguments in the order received.
 * Elements that are not PostMessage throw ClassCastException when compared.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;

import java.util.Comparator;

final class BingDetailPostComparator implements Comparator {

    private static final BingDetailPostComparator instance = new BingDetailPostComparator();

    private BingDetailPostComparator() {
    }

    public static Comparator getComparator() {
        return instance;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return BingDetailFragment.comparePostsForAppend((PostMessage) o1, (PostMessage) o2);
    }
}
