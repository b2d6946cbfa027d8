/*
 * Stateless singleton Comparator that casts both arguments to Dropbox and orders them with
 * DropboxFileFragment.compareByName.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.selnotro.atwork.infrastructure.model.Dropbox;

import java.util.Comparator;

final class DropboxSortComparator implements Comparator {
    private static final DropboxSortComparator INSTANCE = new DropboxSortComparator();

    private DropboxSortComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(Object first, Object second) {
        // Because the Comparator is raw, a non-Dropbox element throws ClassCastException here.
        return DropboxFileFragment.compareByName((Dropbox) first, (Dropbox) second);
    }
}
