/*
 * Gson model of one level of an organization tree: the departments under "result", each with its
 * sub departments and employees. Both node kinds extend OrgNode and answer num(), toItemGroup()
 * and getChildren(), so a department and an employee can be walked the same way. An employee can
 * also be copied into the app's Employee model with toEmployee().
 */
package com.selnotro.atwork.api.sdk.organization.responseModel;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.OrgNode;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of an organization's tree: the departments under "result", each with its sub
 * departments and its employees.
 */
public class EmployeesTreeResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public List<DepartmentNode> departments = new ArrayList<>();

    public static class DepartmentNode extends OrgNode {

        @SerializedName("children")
        public List<DepartmentNode> children = new ArrayList<>();

        @SerializedName("employees")
        public List<Employee> employees = new ArrayList<>();

        /** Whether the headcount of the department is shown. */
        @SerializedName("counting")
        public boolean counting = true;

        /** Employees of the department and all its sub departments. */
        @SerializedName("all_employee_count")
        public int allEmployeeCount;

        /**
         * Exposes the selected field inherited from OrgNode.
         */
        public boolean isSelected() {
            return selected;
        }

        @Override
        public int num() {
            // Counts the whole subtree, not only the employees listed at this level.
            return allEmployeeCount;
        }

        @Override
        public MemberType toItemGroup() {
            return MemberType.Organization;
        }

        /** Sub departments first, then the employees. */
        @Override
        public List<OrgNode> getChildren() {
            // Builds a new list on each call, with sub departments before employees.
            List<OrgNode> nodes = new ArrayList<>();
            // A list set to null is skipped rather than failing.
            if (children != null) {
                nodes.addAll(children);
            }
            if (employees != null) {
                nodes.addAll(employees);
            }
            return nodes;
        }
    }

    public static class Employee extends OrgNode {

        @SerializedName("user_id")
        public String userId;

        @SerializedName("mobile")
        public String mobile;

        @SerializedName("email")
        public String email;

        @SerializedName("position")
        public String position;

        @SerializedName("status")
        public String status;

        @Override
        public int num() {
            // An employee always counts as one.
            return 1;
        }

        @Override
        public MemberType toItemGroup() {
            return MemberType.Employee;
        }

        @Override
        public List<OrgNode> getChildren() {
            // A leaf returns a fresh empty list, never null.
            return new ArrayList<>();
        }

        /** The second line of the row: the position, else the mobile number. */
        public String getInfoText() {
            // A null or empty position falls back to mobile, which may itself be null.
            return position != null && position.length() > 0 ? position : mobile;
        }

        public com.selnotro.atwork.infrastructure.model.Employee toEmployee() {
            com.selnotro.atwork.infrastructure.model.Employee employee = new com.selnotro.atwork.infrastructure.model.Employee();
            employee.id = id;
            employee.userId = userId;
            employee.domainId = domainId;
            employee.name = name;
            employee.avatar = avatar;
            employee.mobile = mobile;
            employee.email = email;
            employee.status = status;
            // The selection state carries over as mSelect. Position is not copied.
            employee.mSelect = selected;
            return employee;
        }
    }
}
