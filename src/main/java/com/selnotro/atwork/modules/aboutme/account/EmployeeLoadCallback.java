/*
 * Adapts an EmployeeCache employee-list callback to MyAccountFragment.UserLoadCallback. It carries
 * along the organization list from the previous step, so both lists reach onEmployeesLoaded
 * together.
 */
package com.selnotro.atwork.modules.aboutme.account;

import com.selnotro.atwork.cache.EmployeeCache;

import java.util.List;

final class EmployeeLoadCallback implements EmployeeCache.EmployeeListCallback {

    private final MyAccountFragment.UserLoadCallback callback;

    /**
     * Organizations loaded before the employee query, passed back unchanged so the fragment can
     * attach organization names and logos to the employees.
     */
    private final List organizations;

    private EmployeeLoadCallback(final MyAccountFragment.UserLoadCallback callback, final List organizations) {
        this.callback = callback;
        this.organizations = organizations;
    }

    public static EmployeeCache.EmployeeListCallback create(final MyAccountFragment.UserLoadCallback callback, final List organizations) {
        return new EmployeeLoadCallback(callback, organizations);
    }

    @Override
    public void onEmployeesLoaded(final List employees) {
        this.callback.onEmployeesLoaded(this.organizations, employees);
    }
}
