/*
 * Request body for the employee search, serialized by Gson under the snake_case key set on each
 * field.
 */
package com.selnotro.atwork.api.sdk.Employee.query;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmployeeQuery {

    @SerializedName("org_codes")
    public List<String> mOrgCodes;

    @SerializedName("query")
    public String query;

    @SerializedName("filter_senior")
    public boolean mFilterSenior;

}
