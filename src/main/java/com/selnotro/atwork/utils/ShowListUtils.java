/*
 * Builds ShowListItem data for sets of user ids, as users when no org code is given and as
 * employees of that org otherwise. searchShowList reads synchronously from what the managers
 * already hold. loadShowList first has the managers fetch or sync missing records on a background
 * executor, then reads the local stores and passes the list to a ResultCallback from
 * onPostExecute. loadUserOrEmployee and loadShowItem make the same user-or-employee split for a
 * single item. Employee lists get avatars copied from matching users when their own avatar is
 * empty.
 */
package com.selnotro.atwork.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.velbevan.db.service.dao.ContactListStore;
import com.velbevan.db.service.dao.EmployeeDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.helper.EmployeeManager;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.manager.callback.ResultCallback;

import java.util.List;

public class ShowListUtils {

    /**
     * Empty orgCode returns users, otherwise the employees of that org.
     */
    public static List<? extends ShowListItem> searchShowList(@Nullable String orgCode, List<String> userIds) {

        List<? extends ShowListItem> showList = null;

        if(StringUtils.isEmpty(orgCode)) {
            showList = UserManager.getInstance().getUsersByIds(userIds);
        } else {
            List<Employee> employeeList = EmployeeManager.getInstance().getEmployeesByIds(userIds, orgCode);

            // Measures how many milliseconds fillAvatars takes and logs it through LogUtil.e.
            long begin = System.currentTimeMillis();
            fillAvatars(employeeList, userIds);
            LogUtil.e("花费时间 : " + (System.currentTimeMillis() - begin));

            showList = employeeList;
        }
        return showList;
    }

    /**
     * The callback runs from onPostExecute on the main thread, and the anonymous task holds the
     * context and the callback until it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    public static void loadShowList(final Context context, final List<String> userIds, @Nullable final String orgCode, final ResultCallback<List<? extends ShowListItem>> callback) {
        new AsyncTask<Void, Integer, List<? extends ShowListItem>>(){
            @Override
            protected List<? extends ShowListItem> doInBackground(Void... params) {
                return ShowListUtils.queryShowList(context, userIds, orgCode);
            }

            @Override
            protected void onPostExecute(List<? extends ShowListItem> result) {
                deliverResult(result);
            }

            private void deliverResult(List<? extends ShowListItem> result) {
                callback.onResult(result);
            }

        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    private static List<? extends ShowListItem> queryShowList(Context context, List<String> userIds, @Nullable String orgCode) {
        List<? extends ShowListItem> showList = null;

        if(StringUtils.isEmpty(orgCode)) {
            // Missing users are fetched before the query so that ContactListStore can return them;
            // reversing the two steps would miss newly fetched users.
            UserManager.getInstance().fetchMissingUsers(context, userIds);
            showList = ContactListStore.getInstance().queryUsersByIds(userIds);
        } else {
            // syncEmployees runs before the EmployeeDao read so the read sees the synced rows, and
            // each employee is then marked with setEmpParticipant before the list is returned.
            EmployeeManager.getInstance().syncEmployees(context, userIds, orgCode);
            List<Employee> employeeList = EmployeeDao.getInstance().getEmployeesByIds(userIds, orgCode);
            for(Employee employee : employeeList) {
                employee.setEmpParticipant();
            }

            long begin = System.currentTimeMillis();
            fillAvatars(employeeList, userIds);
            LogUtil.e("花费时间 : " + (System.currentTimeMillis() - begin));

            showList = employeeList;
        }

        return showList;
    }

    @SuppressLint("StaticFieldLeak")
    public static void loadUserOrEmployee(@Nullable final String orgCode, final ResultCallback<ShowListItem> callback) {
        new AsyncTask<Void, Integer, ShowListItem>() {

            @Override
            protected ShowListItem doInBackground(Void... params) {
                // With no org code the login user is returned; otherwise it is the login user's
                // employee record in that org, marked with setEmpParticipant, or null if there is
                // none, and the callback receives that null as is.
                if (StringUtils.isEmpty(orgCode)) {
                    return AtworkApplication.getLoginUser();
                }

                Employee employee = EmployeeManager.getInstance().getEmployee(AtworkApplication.appContext, AccountManager.getInstance().getLoginUserId(AtworkApplication.appContext), orgCode);
                if(employee != null) {
                    employee.setEmpParticipant();
                }

                return employee;

            }

            @Override
            protected void onPostExecute(ShowListItem result) {
                deliverResult(result);
            }

            private void deliverResult(ShowListItem result) {
                callback.onResult(result);
            }

        }.executeOnExecutor(ThreadPool.getExecutor());
    }



    @SuppressLint("StaticFieldLeak")
    public static void loadShowItem(final Context context, @Nullable final String orgCode, @Nullable final String domainId, final String userId, final ResultCallback<ShowListItem> callback) {
        new AsyncTask<Void, Integer, ShowListItem>() {

            @Override
            protected ShowListItem doInBackground(Void... params) {
                // An empty org code selects a user lookup by id and domain; domainId is not passed
                // on in the employee lookup.
                if (StringUtils.isEmpty(orgCode)) {
                    return UserManager.getInstance().getUserById(context, userId, domainId);
                }

                return  EmployeeManager.getInstance().getEmployee(context, userId, orgCode);

            }

            @Override
            protected void onPostExecute(ShowListItem result) {
                deliverResult(result);
            }

            private void deliverResult(ShowListItem result) {
                callback.onResult(result);
            }

        }.executeOnExecutor(ThreadPool.getExecutor());
    }


    /**
     * 填充头像
     */
    private static void fillAvatars(List<Employee> employeeList, List<String> userIds) {
        // Users are read by the same ids so that each employee without an avatar can take one from
        // the user whose id matches ignoring case; the first match wins, employees that already
        // have an avatar are left alone, and the work grows with employees times users.
        List<User> userList = ContactListStore.getInstance().queryUsersByIds(userIds);

        for(Employee employee : employeeList) {
            if(StringUtils.isEmpty(employee.avatar)) {
                for(User user : userList) {
                    if(user.mUserId.equalsIgnoreCase(employee.userId)) {
                        employee.avatar = user.mAvatar;
                        break;
                    }
                }
            }
        }
    }


}
