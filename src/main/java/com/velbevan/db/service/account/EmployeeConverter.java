/*
 * Turns an Employee into an employee_ row and back. toContentValues writes both the searchable
 * columns and the whole object as JSON, and fromCursor prefers that JSON, falling back to the
 * columns only when it yields nothing.
 */
package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;

/**
 * Row mapping of employee_: the columns the lookups and the search use, the employee as JSON in
 * data_.
 */
public class EmployeeConverter {

    public static ContentValues toContentValues(Employee employee) {
        ContentValues values = new ContentValues();
        values.put("employee_id_", employee.id);
        values.put("user_id_", employee.userId);
        values.put("org_code_", employee.orgCode);
        values.put("name_", employee.name);
        values.put("pinyin_", employee.pinyin);
        values.put("mobile_", employee.mobile);
        // fromCursor reads this JSON copy first, so a field that has no column of its own
        // round-trips only through data_.
        values.put("data_", JsonUtil.toJson(employee));
        return values;
    }

    public static Employee fromCursor(Cursor cursor) {
        Employee employee = JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex("data_")), Employee.class);
        // Fallback when JsonUtil.fromJson returns null: only the six column-backed fields are
        // filled, and every other field keeps its Employee() default.
        if (employee == null) {
            employee = new Employee();
            employee.id = cursor.getString(cursor.getColumnIndex("employee_id_"));
            employee.userId = cursor.getString(cursor.getColumnIndex("user_id_"));
            employee.orgCode = cursor.getString(cursor.getColumnIndex("org_code_"));
            employee.name = cursor.getString(cursor.getColumnIndex("name_"));
            employee.pinyin = cursor.getString(cursor.getColumnIndex("pinyin_"));
            employee.mobile = cursor.getString(cursor.getColumnIndex("mobile_"));
        }
        return employee;
    }
}
