package com.selnotro.atwork.modules.group.listener;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * Told by the selection head when a contact picked for copying to the phone is selected or
 * unselected there (its isSelect() tells which).
 */
public interface SyncActionListener {

    void onItemSelectChanged(ShowListItem item);
}
