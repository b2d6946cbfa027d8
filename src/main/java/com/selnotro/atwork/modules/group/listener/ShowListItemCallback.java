/*
 * Contract for reacting when a single list item is checked or unchecked, or when batches of items
 * are added or removed.
 */
package com.selnotro.atwork.modules.group.listener;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

import java.util.List;

public interface ShowListItemCallback {
    void onItemChecked(ShowListItem briefItem);
    void onItemUnchecked(ShowListItem briefItem);
    void onItemsAdded(List<? extends ShowListItem> briefItems);
    void onItemsRemoved(List<? extends ShowListItem> briefItems);
}
