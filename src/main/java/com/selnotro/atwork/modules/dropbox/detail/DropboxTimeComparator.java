/*
 * Stateless singleton Comparator that casts both arguments to Dropbox and orders them with
 * DropboxFileFragment.compareByTime.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.selnotro.atwork.infrastructure.model.Dropbox;

import java.util.Comparator;

final class DropboxTimeComparator implements Comparator {
    private static final DropboxTimeComparator INSTANCE = new DropboxTimeComparator();

    private DropboxTimeComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(Object first, Object second) {
        // Any element that is not a Dropbox fails the cast with ClassCastException.
        return DropboxFileFragment.compareByTime((Dropbox) first, (Dropbox) second);
    }
}
