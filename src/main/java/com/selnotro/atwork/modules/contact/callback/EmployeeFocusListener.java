package com.selnotro.atwork.modules.contact.callback;

import android.view.View;

/**
 * Passes every focus change, both gaining and losing focus, to
 * OrganizationTreeFragment.showSearchDialog together with the hasFocus flag.
 */
final class EmployeeFocusListener implements View.OnFocusChangeListener {


    private final OrganizationTreeFragment fragment;

    private EmployeeFocusListener(OrganizationTreeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnFocusChangeListener create(OrganizationTreeFragment fragment) {
        return new EmployeeFocusListener(fragment);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        fragment.showSearchDialog(v, hasFocus);
    }

}
