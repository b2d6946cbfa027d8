/*
 * Forwards the boolean from UserManager.BooleanCallback to
 * PersonalInfoFragment.onFriendStatusChanged as the friend status and does nothing else with it.
 */
package com.selnotro.atwork.modules.contact.callback;

import com.selnotro.atwork.helper.UserManager;

final class ContactToggleListener implements UserManager.BooleanCallback {

    private final PersonalInfoFragment presenter;

    private ContactToggleListener(PersonalInfoFragment presenter) {
        this.presenter = presenter;
    }

    public static UserManager.BooleanCallback create(PersonalInfoFragment presenter) {
        return new ContactToggleListener(presenter);
    }

    @Override
    public void onResult(boolean isFriend) {
            presenter.onFriendStatusChanged(isFriend);
    }

}
