/*
 * Single-employee response: the base response fields plus one Employee read from the "result" key.
 */
package com.selnotro.atwork.api.sdk.Employee.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.google.gson.annotations.SerializedName;

public class QueryEmployeeResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Employee employee;

}
