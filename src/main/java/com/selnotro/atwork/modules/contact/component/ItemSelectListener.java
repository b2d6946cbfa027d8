/*
 * Callback that receives an organization node plus a flag saying whether it is selected.
 */
package com.selnotro.atwork.modules.contact.component;

import com.selnotro.atwork.infrastructure.model.OrgNode;

/**
 *  选择某个节点后回调
 */
public interface ItemSelectListener {
    void onItemSelect(OrgNode node, boolean select);
}
