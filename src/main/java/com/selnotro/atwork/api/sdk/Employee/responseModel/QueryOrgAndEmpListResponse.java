/*
 * Org-and-employee response whose "result" array holds pairs of an Organization and an Employee
 * under the keys "org" and "employee".
 */
package com.selnotro.atwork.api.sdk.Employee.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QueryOrgAndEmpListResponse extends BasicResponseJSON {
    @SerializedName("result")
    public List<OrgEmployeeItem> items;


    /**
     * Declared non-static, so creating one with new in Java needs an enclosing
     * QueryOrgAndEmpListResponse instance.
     */
    public class OrgEmployeeItem
    {
        @SerializedName("org")
        public Organization org;

        @SerializedName("employee")
        public Employee employee;

    }

}
