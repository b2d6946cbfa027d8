package com.selnotro.atwork.modules.contact.callback;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

/**
 * Positive-action listener that hands the DialogCallbacks object to
 * PersonalInfoFragment.dismissFriend when the dialog's positive action fires.
 */
final class PersonalInfoHolderListener implements DialogCallbacks.PositiveListener {


    private final PersonalInfoFragment fragment;

    private PersonalInfoHolderListener(PersonalInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogCallbacks.PositiveListener create(PersonalInfoFragment fragment) {
        return new PersonalInfoHolderListener(fragment);
    }

    @Override
    public void onAction(DialogCallbacks callback) {
        fragment.dismissFriend(callback);
    }

}
