package com.selnotro.atwork.modules.contact.callback;

import com.selnotro.atwork.component.WorkplusBottomPopDialog;

/**
 * Passes the item chosen in a WorkplusBottomPopDialog, together with that dialog, to
 * OrganizationTreeFragment.onMoreMenuItemClick.
 */
final class EmployeeSearchListener implements WorkplusBottomPopDialog.ItemSelectListener {


    private final OrganizationTreeFragment fragment;
    /**
     * Kept from create time because onItemSelected receives only the item string, not the dialog
     * it came from.
     */
    private final WorkplusBottomPopDialog picker;

    private EmployeeSearchListener(OrganizationTreeFragment fragment, WorkplusBottomPopDialog picker) {
        this.fragment = fragment;
        this.picker = picker;
    }

    public static WorkplusBottomPopDialog.ItemSelectListener create(OrganizationTreeFragment fragment, WorkplusBottomPopDialog picker) {
        return new EmployeeSearchListener(fragment, picker);
    }

    @Override
    public void onItemSelected(String item) {
        fragment.onMoreMenuItemClick(picker, item);
    }

}
