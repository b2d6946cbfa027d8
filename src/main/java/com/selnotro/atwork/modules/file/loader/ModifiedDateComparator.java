/*
 * Orders FileItem objects newest first by their date field, using one shared instance. It is a raw
 * Comparator, so compare casts both arguments to FileItem.
 */
package com.selnotro.atwork.modules.file.loader;

import com.selnotro.atwork.infrastructure.model.file.FileItem;

import java.util.Comparator;

final class ModifiedDateComparator implements Comparator {

    private final static ModifiedDateComparator INSTANCE = new ModifiedDateComparator();

    private ModifiedDateComparator() {
    }

    public static Comparator getComparator() {
        return INSTANCE;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        final FileItem file1 = (FileItem) lhs;
        final FileItem file2 = (FileItem) rhs;
        // Returning only the sign, instead of narrowing diff to int, keeps large long differences
        // from wrapping around to the wrong sign.
        long diff = file2.date - file1.date;
        // Equal dates return 0. Example: lhs date 5 and rhs date 9 give diff 4, so 9
        // sorts first.
        if (0 < diff) {
            return 1;
        } else if (diff == 0) {
            return 0;
        } else {
            return -1;
        }
    }
}
