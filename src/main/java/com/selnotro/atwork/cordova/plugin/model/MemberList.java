/*
 * Gson model wrapping a list of employees under the JSON key members, which starts empty when the
 * key is absent.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MemberList {
    @SerializedName("members")
    public List<Employee> members = new ArrayList<>();
}
