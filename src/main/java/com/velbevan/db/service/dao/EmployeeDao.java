/*
 * Stores Employee records in the employee_ table, looked up by user id and org code, and mirrors
 * many reads and writes into EmployeeCache. Queries over several orgs or users put buildInClause's
 * output into the SQL text and bind the remaining values; rows become Employees through
 * EmployeeConverter. getEmployeesByOrgs also attaches each org's schemas from EmployeeSchemaStore.
 * searchEmployees falls back to OrganizationDao's org codes, and getEmployeesByIds fills gaps with
 * bare placeholder employees.
 */
package com.velbevan.db.service.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velbevan.cache.EmployeeCache;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.account.EmployeeConverter;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.ShowListItemUtils;
import com.selnotro.db.DatabaseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmployeeDao extends BaseDao {
    private static final String TAG = EmployeeDao.class.getSimpleName();

    private EmployeeDao() {

    }

    /**
     * Single shared instance, created eagerly; the private constructor blocks other instances.
     */
    private static EmployeeDao instance = new EmployeeDao();

    public static EmployeeDao getInstance() {
        return instance;
    }

    @NonNull
    public List<Employee> getEmployeesByOrgs(String userId, List<String> orgIds) {
        List<Employee> employees = new ArrayList<>();

        // The org codes enter the SQL text through buildInClause, while userId is bound as the
        // only argument.
        String sql = "select * from employee_ where org_code_ in (" + buildInClause(orgIds) + ") and user_id_= ?";
        DatabaseWrapper db = getWritableDatabase();

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, new String[]{userId});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Employee employee = EmployeeConverter.fromCursor(cursor);
                    // Schemas are looked up for each row from that employee's own org code, so
                    // employees from different orgs each get their own org's schema list.
                    employee.dataSchemaList = EmployeeSchemaStore.getInstance().getSchemas(employee.orgCode);
                    employees.add(employee);

                    // Each loaded employee is also put into EmployeeCache, so later cache lookups
                    // can skip the database.
                    EmployeeCache.getInstance().putEmployee(employee);

                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return employees;
    }

    public Employee getEmployee(String userId, String orgId) {
        Employee employee = null;
        DatabaseWrapper db = getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from employee_ where user_id_ =? and org_code_ =? ", new String[]{userId, orgId});
        if (null != cursor) {
            // Only the first match is used and cached; null is returned when the user and org pair
            // is unknown.
            if (cursor.moveToFirst()) {
                employee = EmployeeConverter.fromCursor(cursor);

                EmployeeCache.getInstance().putEmployee(employee);
            }
            cursor.close();
        }
        return employee;
    }

    public boolean saveEmployee(Employee employee) {
        DatabaseWrapper db = getWritableDatabase();
        long result = db.insertWithOnConflict("employee_", null, EmployeeConverter.toContentValues(employee), SQLiteDatabase.CONFLICT_REPLACE);

        boolean success = (result != -1);
        // The cache is updated only when the insert did not return -1, so a failed write never
        // appears in memory.
        if (success) {

            EmployeeCache.getInstance().putEmployee(employee);
        }

        return success;
    }

    public boolean saveAllEmployees(List<Employee> employees) {
        DatabaseWrapper db = getWritableDatabase();
        // All inserts share one transaction. There is no catch, so an exception ends the
        // transaction uncommitted and propagates, and the cache update below is skipped.
        db.beginTransaction();
        try {

        for (Employee employee : employees) {
            if (!TextUtils.isEmpty(String.valueOf(employee.id))) {
                // employee_id_ is passed as the null-column hack, the column SQLite fills with
                // NULL so it can insert a row when the values are empty.
                getWritableDatabase().insertWithOnConflict("employee_", "employee_id_", EmployeeConverter.toContentValues(employee), SQLiteDatabase.CONFLICT_REPLACE);
            }
        }

        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // The whole list is cached after the commit, and the method then returns true
        // unconditionally.
        EmployeeCache.getInstance().putEmployees(employees);

        return true;
    }


    public boolean deleteEmployee(String orgCode, String userId) {
        getWritableDatabase().execSQL("delete from employee_ where org_code_ = ? and user_id_= ?", new String[]{orgCode, userId});

        // The cache takes userId before orgCode, which is the reverse of this method's parameter
        // order.
        EmployeeCache.getInstance().removeEmployee(userId, orgCode);

        return true;
    }

    public List<Employee> searchEmployees(Context context, String key, List<String> orgIds) {
        List<String> realOrgs = new ArrayList<>();

        // without given orgs, search in all orgs stored locally
        if (CollectionUtils.isEmpty(orgIds)) {
            realOrgs = OrganizationDao.getInstance().getOrgCodesFromDb(context);
        } else {
            realOrgs.addAll(orgIds);
        }

        String organizationSelection = " and (org_code_ in (" + buildInClause(realOrgs) + "))";

        List<Employee> result = new ArrayList<>();

        // Name, pinyin and initials match as substrings, while mobile_ must equal the key exactly.
        // For key "138", a mobile of "13800" does not match through mobile_. Every condition is
        // limited to the chosen orgs, and the employees found are not cached.
        Cursor cursor = getReadableDatabase().rawQuery("select * from employee_ where (( name_ like ? or pinyin_ like ? or  initial_ like ? or mobile_ = ? )" + organizationSelection + ")" , new String[]{"%" + key + "%", "%" + key + "%", "%" + key + "%", key});

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Employee employee = EmployeeConverter.fromCursor(cursor);

                result.add(employee);
            }

            cursor.close();
        }

        return result;
    }

    // returns the ids that have no employee stored for the org
    public List<String> findUnknownUserIds(List<String> ids, String domainId) {
        List<String> result = new ArrayList<>();
        String sql = "select user_id_ from employee_ where  user_id_ in (" + buildInClause(ids) + ") and org_code_=?";
        Cursor cursor = null;

        List<String> existedIds = new ArrayList<>();


        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{domainId});
            int columnIndex = cursor.getColumnIndex("user_id_");

            while (cursor.moveToNext()) {
                String employeeId = cursor.getString(columnIndex);
                existedIds.add(employeeId);
            }

            // The order of the input ids is kept, and an id repeated in the input appears again in
            // the output. Example: ids [a, b, c] with rows for a and c in the org gives [b].
            for (String id : ids) {
                if (!existedIds.contains(id)) {
                    result.add(id);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    public List<Employee> getEmployeesByIds(List<String> ids, String domainId) {
        List<Employee> result = new ArrayList<>();
        Map<String, Employee> temp = new HashMap<>();

        String sql = "select * from employee_ where  user_id_ in (" + buildInClause(ids) + ") and org_code_=?";

        DatabaseWrapper db = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{domainId});

            while (cursor.moveToNext()) {
                Employee employee = EmployeeConverter.fromCursor(cursor);
                // Entries are keyed by userId, so duplicate rows or duplicate input ids collapse
                // into one entry.
                temp.put(employee.userId, employee);
            }

            // ids not found in the db get a bare employee
            for(String id : ids) {
                if(!temp.containsKey(id)) {
                    Employee employee = new Employee();
                    employee.userId = id;
                    employee.orgCode = domainId;
                    temp.put(id, employee);
                }
            }

            result.addAll(temp.values());

            // HashMap order is arbitrary, so the final order comes only from
            // ShowListItemUtils.sort. Example: ids [u1, u2] with only u1 stored returns u1's full
            // record plus a placeholder holding just u2 and the org code. None of these employees
            // are cached.
            ShowListItemUtils.sort(result);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

}
