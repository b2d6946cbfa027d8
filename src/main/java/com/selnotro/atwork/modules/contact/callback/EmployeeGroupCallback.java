package com.selnotro.atwork.modules.contact.callback;

import java.util.List;

import com.selnotro.atwork.manager.callback.ResultCallback;

/**
 * Takes an untyped ResultCallback result and passes it, cast to List, to
 * OrganizationTreeFragment.showMoreEmployeeDialog.
 */
final class EmployeeGroupCallback implements ResultCallback {


    private final OrganizationTreeFragment fragment;

    private EmployeeGroupCallback(OrganizationTreeFragment fragment) {
        this.fragment = fragment;
    }

    public static ResultCallback create(OrganizationTreeFragment fragment) {
        return new EmployeeGroupCallback(fragment);
    }

    @Override
    public void onResult(Object o) {
        // A null result passes through as null; a result that is not a List fails the cast here.
        fragment.showMoreEmployeeDialog((List) o);
    }

}
