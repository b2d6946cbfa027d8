/*
 * Singleton for employee reads and writes off the main thread. searchEmployees reads on
 * ThreadPool.getExecutor(), while saves and name updates go to the inherited dbExecutor. A
 * successful saveEmployees chains into EmployeeCache.cacheEmployees, which queues a second write
 * through EmployeeSchemaStore, so one save produces two background writes. Results reach callbacks
 * through onPostExecute on the main thread.
 */
package com.selnotro.atwork.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.EmployeeDao;
import com.selnotro.atwork.helper.EmployeeManager;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EmployeeQueryCache extends BaseDbService {
    private static final String TAG = EmployeeQueryCache.class.getSimpleName();

    private static EmployeeQueryCache instance = new EmployeeQueryCache();

    private EmployeeQueryCache() {
    }

    public static EmployeeQueryCache getInstance() {
        return instance;
    }

    public void searchEmployees(final String domainId, final List<String> orgCodes, final EmployeeListCallback callback) {
        new AsyncTask<Void, Void, List<Employee>>() {
            @Override
            protected List<Employee> doInBackground(Void... params) {
                List<Employee> employees = new ArrayList<>();

                // An empty org list short-circuits to an empty list without touching the DAO; a
                // null list throws here instead.
                if (orgCodes.isEmpty()) {
                    return employees;
                }

                employees = EmployeeDao.getInstance().getEmployeesByOrgs(domainId, orgCodes);

                return employees;
            }

            @Override
            protected void onPostExecute(List<Employee> employees) {
                deliverResult(employees);
            }

            protected void deliverResult(List<Employee> employees) {
                // A null callback is allowed; the result is then dropped.
                if (callback != null) {
                    callback.onEmployeesLoaded(employees);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    public void saveEmployees(final List<Employee> employees) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return EmployeeDao.getInstance().saveAllEmployees(employees);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onSaveResult(result);
            }

            protected void onSaveResult(Boolean saveResult) {
                // Runs on the main thread; the follow-up cache write is queued only when the DAO
                // reported success, and cacheEmployees itself skips empty lists.
                if (saveResult) {
                    EmployeeCache.getInstance().cacheEmployees(employees);
                }
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * The anonymous task holds the Context until it finishes, which this lint suppression accepts.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateEmployeeName(final Context context, final String domainId, final String userId, final String newName, final String orgCode) {
        // Nothing is queued when the new name or the domain is empty; userId is not checked.
        if (StringUtils.isEmpty(newName) || StringUtils.isEmpty(domainId)) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Reads the current record, changes only its name and saves the whole record back;
                // when no employee is found, nothing is written.
                Employee employee = EmployeeManager.getInstance().getEmployee(context, domainId, userId);
                if (employee != null) {
                    employee.name = newName;
                    EmployeeDao.getInstance().saveEmployee(employee);
                }

                return null;
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Typed List<Employee> callback, distinct from EmployeeCache's raw-List callback of the same
     * name.
     */
    public interface EmployeeListCallback {
        void onEmployeesLoaded(List<Employee> employees);
    }
}
