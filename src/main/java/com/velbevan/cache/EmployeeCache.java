/*
 * Caches employees in a process-wide LRU cache of cacheSize / 20 entries, half the entry cap of
 * the sibling caches. Lookups and removals build the key as orgCode + "_" + employeeId, so "org1"
 * and "e42" give "org1_e42". Puts use the employee's getCombinedKey instead, so an entry is found
 * only when the two keys agree.
 */
package com.velbevan.cache;

import android.util.LruCache;

import com.selnotro.atwork.infrastructure.model.Employee;

import java.util.List;

public class EmployeeCache extends BaseCache {

    private static EmployeeCache instance = new EmployeeCache();

    private LruCache<String, Employee> employees;

    private EmployeeCache() {
        employees = new LruCache<>(cacheSize / 20);
    }

    public static EmployeeCache getInstance() {
        return instance;
    }

    public Employee getEmployee(String orgCode, String employeeId) {
        return getEmployeeByKey(orgCode + "_" + employeeId);
    }

    public Employee getEmployeeByKey(String combinedKey) {
        return employees.get(combinedKey);
    }


    public void removeEmployee(String orgCode, String employeeId) {
        removeEmployeeByKey(orgCode + "_" + employeeId);
    }

    public void removeEmployeeByKey(String combinedKey) {
        employees.remove(combinedKey);
    }

    /**
     * There is no null check: a null employee, or a null list passed to putEmployees, throws
     * NullPointerException.
     */
    public void putEmployee(Employee employee) {
        employees.put(employee.getCombinedKey(), employee);
    }

    public void putEmployees(List<Employee> list) {
        for (Employee employee : list) {
            putEmployee(employee);
        }
    }

}
