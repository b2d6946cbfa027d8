package com.selnotro.atwork.modules.contact.callback;

import com.selnotro.atwork.component.WorkplusBottomPopDialog;

/**
 * Passes each item chosen in a WorkplusBottomPopDialog, as its string, to
 * PersonalInfoFragment.handleMoreAction.
 */
final class PersonalInfoSearchListener implements WorkplusBottomPopDialog.ItemSelectListener {


    private final PersonalInfoFragment fragment;

    private PersonalInfoSearchListener(PersonalInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static WorkplusBottomPopDialog.ItemSelectListener create(PersonalInfoFragment fragment) {
        return new PersonalInfoSearchListener(fragment);
    }

    @Override
    public void onItemSelected(String item) {
        fragment.handleMoreAction(item);
    }

}
