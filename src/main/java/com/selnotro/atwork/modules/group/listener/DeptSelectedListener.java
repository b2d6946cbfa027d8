package com.selnotro.atwork.modules.group.listener;

import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;

/**
 * Told when the select box of a whole department in the organization tree is tapped.
 */
public interface DeptSelectedListener {

    void onDepartmentSelected(EmployeesTreeResponseJson.DepartmentNode department);
}
