package com.selnotro.atwork.modules.contact.callback;

import java.util.List;

import com.selnotro.atwork.component.WorkplusBottomPopDialog;

/**
 * Passes the chosen item string, along with the user list and dialog captured at create time, to
 * PersonalInfoFragment.sendOrgInvite.
 */
final class PersonalInfoSelectListener implements WorkplusBottomPopDialog.ItemSelectListener {


    private final PersonalInfoFragment fragment;
    /**
     * The list and dialog are stored because onItemSelected receives only the item string.
     */
    private final List users;
    private final WorkplusBottomPopDialog picker;

    private PersonalInfoSelectListener(PersonalInfoFragment fragment, List users, WorkplusBottomPopDialog picker) {
        this.fragment = fragment;
        this.users = users;
        this.picker = picker;
    }

    public static WorkplusBottomPopDialog.ItemSelectListener create(PersonalInfoFragment fragment, List users, WorkplusBottomPopDialog picker) {
        return new PersonalInfoSelectListener(fragment, users, picker);
    }

    @Override
    public void onItemSelected(String item) {
        fragment.sendOrgInvite(users, picker, item);
    }

}
