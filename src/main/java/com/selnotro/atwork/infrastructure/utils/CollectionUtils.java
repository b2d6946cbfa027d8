package com.selnotro.atwork.infrastructure.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Null-safe collection checks and small list builders.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return null == collection || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return null == map || map.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return null == array || 0 == array.length;
    }

    /**
     * A new mutable list holding the given items (a single item gives a one-element list).
     */
    @SafeVarargs
    public static <T> List<T> toList(T... items) {
        List<T> list = new ArrayList<>();
        if (null != items) {
            Collections.addAll(list, items);
        }
        return list;
    }

    /**
     * True when the two lists do not hold the same items (order ignored, as equals sees them).
     */
    public static <T> boolean isChanged(List<T> newList, List<T> oldList) {
        int newSize = null == newList ? 0 : newList.size();
        int oldSize = null == oldList ? 0 : oldList.size();
        if (newSize != oldSize) {
            return true;
        }
        if (0 == newSize) {
            return false;
        }
        return !new HashSet<>(newList).equals(new HashSet<>(oldList));
    }
}
