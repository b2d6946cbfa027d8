/*
 * Caches contact data schemas per organization code in the schemas_ table, exposed as one shared
 * instance. Saving employees replaces each organization's schema rows: it deletes them and inserts
 * the employee's list, all inside one transaction. Reads return every row for one organization
 * code.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velbevan.db.service.BaseDao;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.ContactInfoItem;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.db.DatabaseWrapper;
import com.velbevan.db.service.account.SchemaMapper;

import java.util.ArrayList;
import java.util.List;

public class EmployeeSchemaStore extends BaseDao {

    private static final String TAG = EmployeeSchemaStore.class.getSimpleName();

    private static EmployeeSchemaStore instance = new EmployeeSchemaStore();

    private EmployeeSchemaStore() {
    }

    public static EmployeeSchemaStore getInstance() {
        return instance;
    }


    public List<ContactInfoItem> getSchemas(String orgCode) {
        List<ContactInfoItem> schemas = new ArrayList<>();
        // Logs the SQL text at debug level before it runs.
        LogUtil.d(TAG, "select * from schemas_ where org_code_=?");
        Cursor cursor = getWritableDatabase().rawQuery("select * from schemas_ where org_code_=?", new String[]{orgCode});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactInfoItem item = SchemaMapper.fromCursor(cursor);
                schemas.add(item);
            }
            cursor.close();
        }
        return schemas;
    }

    /**
     * For each employee, rows for employee.orgCode are deleted before that employee's list is
     * inserted, so when two employees share an orgCode the later list is what remains. There is no
     * catch, so an exception propagates after endTransaction runs in finally, and true is returned
     * only when the loop completes.
     */
    public boolean saveEmployees(List<Employee> employees) {
        DatabaseWrapper databaseWrapper = getWritableDatabase();
        databaseWrapper.beginTransaction();
        try {
            for (Employee employee : employees) {
                deleteSchemas(employee.orgCode);
                saveSchemas(employee.orgCode, employee.dataSchemaList);
            }

            databaseWrapper.setTransactionSuccessful();
        } finally {
            databaseWrapper.endTransaction();
        }

        return true;
    }

    public void saveSchemas(String orgCode, List<ContactInfoItem> schemas) {
        for (ContactInfoItem item : schemas) {
            // Items whose mId becomes an empty string are skipped.
            if (TextUtils.isEmpty(String.valueOf(item.mId))) {
                continue;
            }
            ContentValues values = SchemaMapper.createValues(item);
            // org_code_ is added to the mapped values so getSchemas can find the row by
            // organization. CONFLICT_REPLACE overwrites clashing rows, and data_schema_id_ is
            // passed as the null-column hack column.
            values.put("org_code_", orgCode);
            getWritableDatabase().insertWithOnConflict("schemas_", "data_schema_id_", values, SQLiteDatabase.CONFLICT_REPLACE);
        }

    }

    /**
     * Removes every schema row for the organization code.
     */
    public boolean deleteSchemas(String orgCode) {
        return -1 != getWritableDatabase().delete("schemas_", "org_code_ = ?", new String[]{orgCode});
    }

}
