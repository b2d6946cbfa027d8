/*
 * Gson model for a contact selection, split into employee and user lists under the JSON keys
 * employee and user; both lists start empty, so an absent key gives an empty list rather than
 * null.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ContactSelection {
    @SerializedName("employee")
    public List<Employee> employees = new ArrayList<>();

    @SerializedName("user")
    public List<User> users = new ArrayList<>();
}
