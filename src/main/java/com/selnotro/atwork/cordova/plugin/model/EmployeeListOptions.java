/*
 * Gson options model whose needEmpInfo flag defaults to true when the JSON leaves it out.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

public class EmployeeListOptions {

    public EmployeeListOptions() {

    }

    @SerializedName("needEmpInfo")
    public boolean needEmpInfo = true;

}
