package com.selnotro.atwork.cache;

import android.os.AsyncTask;

import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.EmployeeSchemaStore;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;

import java.util.List;

/**
 * Singleton that writes employees to the database on the shared db executor, off the calling
 * thread.
 */
public class EmployeeCache extends BaseDbService {

    private static EmployeeCache instance = new EmployeeCache();

    private EmployeeCache() {

    }

    public static EmployeeCache getInstance(){
        return instance;
    }

    public void cacheEmployees(final List<Employee> employees) {
        // A null or empty list returns before any task is queued.
        if(CollectionUtils.isEmpty(employees)){
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return EmployeeSchemaStore.getInstance().saveEmployees(employees);
            }
        }.executeOnExecutor(dbExecutor);
    }
}
