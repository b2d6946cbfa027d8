package com.selnotro.atwork.cache;

import android.os.AsyncTask;

import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.EmployeeDao;
import com.velbevan.db.service.dao.EmployeeSchemaStore;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;

import java.util.List;

/**
 * Singleton that reads and writes employees in the database on the shared db executor, off the
 * calling thread.
 */
public class EmployeeCache extends BaseDbService {

    public interface EmployeeListCallback {
        void onEmployeesLoaded(List employees);
    }

    private static EmployeeCache instance = new EmployeeCache();

    private EmployeeCache() {

    }

    public static EmployeeCache getInstance(){
        return instance;
    }

    /**
     * The user's stored employee records in these orgs, read on the db executor and handed to the
     * callback on the main thread.
     */
    public void queryEmployees(final String userId, final List<String> orgCodes, final EmployeeListCallback callback) {
        new AsyncTask<Void, Void, List<Employee>>() {
            @Override
            protected List<Employee> doInBackground(Void... params) {
                return EmployeeDao.getInstance().getEmployeesByOrgs(userId, orgCodes);
            }

            @Override
            protected void onPostExecute(List<Employee> employees) {
                callback.onEmployeesLoaded(employees);
            }
        }.executeOnExecutor(dbExecutor);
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
