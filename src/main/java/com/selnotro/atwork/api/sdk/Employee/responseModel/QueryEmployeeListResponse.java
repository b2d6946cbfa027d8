/*
 * Employee list response: the base response fields plus a list of employees read from the "result"
 * key.
 */
package com.selnotro.atwork.api.sdk.Employee.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QueryEmployeeListResponse extends BasicResponseJSON {

    @SerializedName("result")
    public List<Employee> employees;
}
