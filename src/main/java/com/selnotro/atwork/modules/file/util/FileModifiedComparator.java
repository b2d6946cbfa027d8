/*
 * Orders FileItem objects by the last-modified time of the file at each item's filePath, newest
 * first, through one shared stateless instance. Items must be FileItem, since compare casts
 * without checking.
 */
package com.selnotro.atwork.modules.file.util;

import com.selnotro.atwork.infrastructure.model.file.FileItem;

import java.io.File;
import java.util.Comparator;

// 按修改时间排序，最新的在前
final class FileModifiedComparator implements Comparator {

    private static final FileModifiedComparator instance = new FileModifiedComparator();

    private FileModifiedComparator() {
    }

    public static Comparator getInstance() {
        return instance;
    }

    @Override
    public int compare(Object o1, Object o2) {
        FileItem file1 = (FileItem) o1;
        FileItem file2 = (FileItem) o2;
        File f1 = new File(file1.filePath);
        File f2 = new File(file2.filePath);
        // File.lastModified returns 0 for a missing file, so such items sort after every existing
        // one.
        long modified1 = f1.lastModified();
        long modified2 = f2.lastModified();
        if (modified2 == modified1) {
            return 0;
        }
        // Only the sign of the long difference is tested, with no cast to int. For example,
        // modified2 = 2000 and modified1 = 1000 gives 1, which places file2 first.
        if (0 < modified2 - modified1) {
            return 1;
        } else {
            return -1;
        }
    }
}
