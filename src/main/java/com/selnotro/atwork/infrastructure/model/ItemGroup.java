/*
 * Groups a name with a primary and a secondary list of strings. Each list can be filled in bulk
 * through the three-argument constructor or reset to a single entry through the setters.
 */
package com.selnotro.atwork.infrastructure.model;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {

    public String mName;

    /**
     * Starts empty, not null, so callers can iterate a group built with the no-argument
     * constructor.
     */
    public List<String> primaryItems = new ArrayList<>();

    public List<String> secondaryItems = new ArrayList<>();

    public ItemGroup() {
    }

    public ItemGroup(String name, String primaryItem) {
        mName = name;
        setPrimaryItem(primaryItem);
    }

    /**
     * The given lists are stored as they are, so later changes by the caller show up in this
     * group.
     */
    public ItemGroup(String name, List<String> primaryItems, List<String> secondaryItems) {
        mName = name;
        this.primaryItems = primaryItems;
        this.secondaryItems = secondaryItems;
    }

    /**
     * Replaces the whole list with a new one-entry list instead of appending, so earlier primary
     * items are dropped.
     */
    public void setPrimaryItem(String primaryItem) {
        List<String> list = new ArrayList<>();
        list.add(primaryItem);
        primaryItems = list;
    }

    public void setSecondaryItem(String secondaryItem) {
        List<String> list = new ArrayList<>();
        list.add(secondaryItem);
        secondaryItems = list;
    }
}
