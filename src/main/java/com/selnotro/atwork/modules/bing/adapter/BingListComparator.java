/*
 * Stateless singleton Comparator that orders BingModel objects by passing every comparison to
 * BingListAdapter.compareBings; callers obtain it through getInstance.
 */
package com.selnotro.atwork.modules.bing.adapter;

import com.selnotro.atwork.modules.bing.model.BingModel;

import java.util.Comparator;

/**
 * Declared with the raw Comparator type, so any element that is not a BingModel makes compare
 * throw ClassCastException.
 */
final class BingListComparator implements Comparator {

    private static final BingListComparator INSTANCE = new BingListComparator();

    private BingListComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Ordering is delegated entirely to BingListAdapter.compareBings.
        return BingListAdapter.compareBings((BingModel) o1, (BingModel) o2);
    }
}
