/*
 * A single shared Comparator that casts both arguments to AppGroup and leaves the ordering to
 * AppFragment.compareAppGroups. Passing any other type throws ClassCastException.
 */
package com.selnotro.atwork.modules.app.fragment;

import com.selnotro.atwork.modules.app.model.AppGroup;

import java.util.Comparator;

final class AppItemComparator implements Comparator {
    private static final AppItemComparator instance = new AppItemComparator();

    private AppItemComparator() {
    }

    public static Comparator getComparator() {
        return instance;
    }

    public int compare(Object first, Object second) {
        return AppFragment.compareAppGroups((AppGroup) first, (AppGroup) second);
    }
}
