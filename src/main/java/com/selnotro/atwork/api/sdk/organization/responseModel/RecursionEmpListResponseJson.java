/*
 * Maps a response whose "result" is an array of employees.
 */
package com.selnotro.atwork.api.sdk.organization.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RecursionEmpListResponseJson extends BasicResponseJSON {
    /**
     * Initialised empty so callers get a list rather than null when the "result" key is absent.
     */
    @SerializedName("result")
    public List<Employee> employees = new ArrayList<>();
}
