/*
 * Serves employee data and contact rules from one shared instance: whether the logged-in user may
 * talk to an employee, employee lookups that fall back from memory cache to database to server,
 * loading an organization's units with employees, server and local searches, building a
 * property-change JSON body and showing invite text. Slow work runs in AsyncTasks on ThreadPool's
 * executor; each task does its lookups in doInBackground and hands the outcome to the caller's
 * callback in onPostExecute on the main thread. getEmployee, queryTalkPermission,
 * fetchEmployeeResult and syncEmployees run synchronously and can wait on a server call.
 */
package com.selnotro.atwork.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.velbevan.cache.EmployeeCache;
import com.velbevan.db.service.dao.ChatSessionDao;
import com.velbevan.db.service.dao.EmployeeDao;
import com.velbevan.db.service.dao.OrganizationDao;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.Employee.EmployeeApi;
import com.selnotro.atwork.api.sdk.Employee.EmployeeFetcher.EmployeeResultListener;
import com.selnotro.atwork.api.sdk.Employee.query.EmployeeQuery;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryEmployeeListResponse;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryEmployeeResponseJson;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryOrgAndEmpListResponse;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.cache.EmployeeQueryCache;
import com.selnotro.atwork.cache.OrganizationCache;
import com.selnotro.atwork.manager.model.Envelope;
import com.selnotro.atwork.manager.model.ShareOptions;
import com.selnotro.atwork.manager.model.TalkPermission;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.ContactInfoItem;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.dispatch.ChatListManager;
import com.selnotro.atwork.modules.contact.cache.ContactIndexManager;
import com.selnotro.atwork.modules.contact.util.ContactVisibilityHelper;
import com.selnotro.atwork.utils.EmployeePropertyUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeManager {
    private static final String TAG = EmployeeManager.class.getSimpleName();
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static EmployeeManager INSTANCE = new EmployeeManager();

    private EmployeeManager() {

    }

    public static EmployeeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Decides in the background whether the logged-in user may talk to the given employee.
     * onChecking fires only when a real check is needed, and onTalkPermission always fires last
     * with CAN_TALK, CANNOT_TALK or NETWORK_FAILED, never null.
     */
    @SuppressLint("StaticFieldLeak")
    public void checkTalkPermission(final Context context, @NonNull final Employee employee, final TalkPermissionCallback callback) {

        new AsyncTask<Void, Void, TalkPermission>() {
            @Override
            protected void onProgressUpdate(Void... values) {
                notifyChecking(values);
            }

            @Override
            protected TalkPermission doInBackground(Void... params) {
                // Most employees are exempt, which ends the task before publishProgress, so the
                // callback gets no onChecking for them.
                if (isExemptFromTalkLimit(context, employee)) {
                    return TalkPermission.CAN_TALK;
                }

                // Goes to onProgressUpdate on the main thread, which tells the caller that a
                // slower lookup has started.
                publishProgress();

                // A null here means the local rules did not decide, not that talking is forbidden;
                // the steps below then settle it.
                TalkPermission talkPermission = queryTalkPermission(context, employee);
                if (null != talkPermission) {
                    return talkPermission;
                } else {
                    // An existing chat session with the employee allows talk without asking the
                    // server.
                    if (ChatSessionDao.getInstance().hasChatSession(employee.userId)){
                        return TalkPermission.CAN_TALK;
                    } else {
                        // Tri-state answer: true blocks, false allows, and null means the lookup
                        // failed, which becomes NETWORK_FAILED.
                        Boolean blocked = ChatListManager.checkTalkBlocked(context, employee.userId, employee.domainId);
                        if (null != blocked) {
                            return blocked ? TalkPermission.CANNOT_TALK : TalkPermission.CAN_TALK;
                        } else {
                            return TalkPermission.NETWORK_FAILED;
                        }
                    }

                }
            }

            protected void notifyChecking(Void... progress) {
                callback.onChecking();
            }

            protected void deliverResult(TalkPermission talkPermission) {
                callback.onTalkPermission(talkPermission);
            }

            @Override
            protected void onPostExecute(TalkPermission result) {
                deliverResult(result);
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Applies local rules in order and returns CAN_TALK on the first that allows talk. It returns
     * null when no rule decides, and NETWORK_FAILED only when the logged-in user's own employee
     * record in the target's org cannot be found.
     */
    @Nullable
    public TalkPermission queryTalkPermission(final Context context, @NonNull final Employee employee) {
        if (UserManager.getInstance().isFriend(employee.userId)) {
            return TalkPermission.CAN_TALK;
        }

        if (ContactIndexManager.getInstance().containsKey(employee.userId)) {
            return TalkPermission.CAN_TALK;
        }

        String in =  AccountManager.getInstance().getLoginUserId(context);
        // Goes through cache, database and then server, so this call can block on the network.
        Employee inEmployee = getEmployee(context, in, employee.orgCode);
        if (null == inEmployee) {
            return TalkPermission.NETWORK_FAILED;
        }

        // A logged-in user whose own record is senior may talk to anyone in the org.
        if (inEmployee.senior) {
            return TalkPermission.CAN_TALK;
        }

        // Each entry must parse as an int, because matchesPositionPath reads it with
        // Integer.valueOf. A null or empty array leaves the decision to the caller.
        String[] levels = OrganizationSettingsCache.getInstance().getLoginPageUrls(context, employee.orgCode);
        if (CollectionUtils.isEmpty(levels)) {
            return null;
        }

        return matchesPositionPath(employee, inEmployee, levels) ? TalkPermission.CAN_TALK : null;
    }

    /**
     * True unless the org is restricted and the target employee is senior, so only that single
     * case goes through the full permission check.
     */
    private boolean isExemptFromTalkLimit(Context context, @NonNull Employee employee) {
        return !OrganizationSettingsCache.getInstance().isRestricted(employee.orgCode) || !employee.senior;
    }

    /**
     * Tries every pairing of a target position with a contact position against every level and
     * stops at the first match. An employee with no positions never matches.
     */
    private boolean matchesPositionPath(Employee target, Employee contact, String[] levels) {
        for (Position inPosition : target.positions) {
            for (Position outPosition : contact.positions) {
                for (String level : levels) {
                    if (isPathWithinLevel(inPosition.path, outPosition.path, Integer.valueOf(level))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compares two slash-separated position paths. Level 0 asks for equal paths. A positive level
     * asks that path start with other and be at most level nodes deeper. A negative level swaps
     * the two paths first, so other must be the deeper one. Example: path "a/b/c", other "a",
     * level 2 gives node counts 3 and 1, a difference of 2, and 2 >= 2 returns true; level 1
     * returns false.
     */
    private boolean isPathWithinLevel(String path, String other, int level) {
        if (0 == level) {
            return path.equals(other);
        }

        // For any nonzero level, equal paths count as no match, so only a strictly deeper path can
        // pass.
        if (path.equals(other)) {
            return false;
        }

        if (level <= 0) {
            String temp = other;
            other = path;
            path = temp;
        }

        // This is a plain string prefix test. The depth check below counts "/"-separated pieces on
        // both sides.
        if (path.startsWith(other)) {
            int nodePath = path.split("/").length;
            int nodeOther = other.split("/").length;

            int levelDiff = nodePath - nodeOther;

            if (Math.abs(level) >= levelDiff) {
                return true;
            }
        }

        return false;
    }

    /**
     * onChecking may never be called. onTalkPermission is called exactly once for each
     * checkTalkPermission.
     */
    public interface TalkPermissionCallback {
        void onChecking();

        void onTalkPermission(TalkPermission talkPermission);
    }

    /**
     * Result order is not the input order: cache hits come first in input order, then the database
     * rows for the misses. Ids found in neither place are left out, so the list can be shorter
     * than userIds.
     */
    public List<Employee> getEmployeesByIds(List<String> userIds, String orgCode) {
        List<Employee> employees = new ArrayList<>();
        List<String> missIds = new ArrayList<>();
        for (String userId : userIds) {
            Employee employee = EmployeeCache.getInstance().getEmployee(userId, orgCode);
            if (null != employee) {
                employees.add(employee);
            } else {
                missIds.add(userId);
            }
        }

        //从缓存中没取到的，尝试从db中取
        if (!CollectionUtils.isEmpty(missIds)) {
            List<Employee> employeesFromDb = EmployeeDao.getInstance().getEmployeesByIds(missIds, orgCode);
            employees.addAll(employeesFromDb);
        }
        return employees;
    }

    public interface OrgEmployeeListener {
        void onOrgEmployeesFailed();

        void onOrgAndEmployeesLoaded(List<Organization> orgs, List<Employee> employees);
    }

    /**
     * Fetches an org's units, each paired with an employee, on a background thread. It saves them
     * to the caches on the main thread and calls the listener there.
     */
    public void loadOrgAndEmployeeList(final Context context, final String orgCode, final OrgEmployeeListener listener) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected void onPostExecute(ApiResponse response) {
                handleResult(response);
            }

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return fetchOrgAndEmployees(params);
            }

            protected ApiResponse fetchOrgAndEmployees(Void... params) {
                return EmployeeApi.getInstance().queryOrgAndEmployees(context, orgCode);
            }

            protected void handleResult(ApiResponse response) {
                // The response must be valid and also of the org-and-employee type. Any other
                // response goes to onOrgEmployeesFailed.
                if (response.hasValidResponse() && response.responseJson instanceof QueryOrgAndEmpListResponse) {
                    QueryOrgAndEmpListResponse oNe = (QueryOrgAndEmpListResponse) response.responseJson;

                    List<Organization> organizations = new ArrayList<>();
                    List<Employee> employees = new ArrayList<>();
                    if (!CollectionUtils.isEmpty(oNe.items)) {
                        for (QueryOrgAndEmpListResponse.OrgEmployeeItem item : oNe.items) {
                            organizations.add(item.org);
                            // Each employee is tagged with its unit's name and logo before it is
                            // cached, so employees read later from EmployeeQueryCache carry this
                            // org info.
                            item.employee.setOrgInfo(item.org.mName, item.org.mLogo);
                            employees.add(item.employee);
                        }

                        OrganizationCache.getInstance().saveOrganizations(organizations);
                        EmployeeQueryCache.getInstance().saveEmployees(employees);

                        // The relationships are built and stored under type 0 for orgCode only
                        // when there were items. An empty reply still reaches the listener, with
                        // two empty lists and no cache changes.
                        List<OrgRelationship> relationships = OrgRelationship.buildRelationships(orgCode, 0, organizations);
                        OrganizationCache.getInstance().saveOrgRelationshipsOfType(orgCode, 0, relationships);
                    }

                    listener.onOrgAndEmployeesLoaded(organizations, employees);
                } else {
                    listener.onOrgEmployeesFailed();
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Returns the JSON body for changing one contact property. A property that hasField accepts
     * becomes a top-level key, e.g. {"mobile": value}. Any other property is sent as the
     * employee's whole properties array with the value replaced or appended.
     */
    public String buildPropertyChangeJson(Employee employee, ContactInfoItem contactInfoItem, String value) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (EmployeePropertyUtils.hasField(contactInfoItem.mProperty)) {

                jsonObject.put(contactInfoItem.mProperty, value);
            } else {
                boolean replaced = false;

                List<EmployeePropertyRecord> properties = new ArrayList<>();
                if (!CollectionUtils.isEmpty(employee.properties)) {
                    // The list is new, but its records are the employee's own objects, so
                    // replacing a value below also changes that record on the employee.
                    properties.addAll(employee.properties);

                    for (EmployeePropertyRecord record : properties) {
                        if (null != record) {
                            // Property names match without regard to case, so "Hobby" in the
                            // record matches "hobby" in the item. Only the first match is changed.
                            if (contactInfoItem.mProperty.equalsIgnoreCase(record.mProperty)) {
                                record.mValues = new String[]{value};
                                record.mValue = value;

                                replaced = true;

                                break;
                            }
                        }
                    }
                }

                if (!replaced) {
                    // A new record gets only the item's id and value, not its property name.
                    EmployeePropertyRecord record = new EmployeePropertyRecord();
                    record.propertyId = String.valueOf(contactInfoItem.mId);

                    record.mValues = new String[] {value};
                    record.mValue = value;

                    properties.add(record);
                }
                // Gson serializes the records, and the resulting JSON text is parsed back into a
                // JSONArray so it can sit inside the JSONObject.
                jsonObject.put("properties", new JSONArray(new Gson().toJson(properties)));
            }
        } catch (JSONException e) {
            // On a JSON error the method still returns whatever was put before the error, e.g.
            // "{}".
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Extends BaseApiCallback so server failures can go through ResultDispatcher.
     * EmployeeSearchCallback below, used for local searches, has no failure path.
     */
    public interface EmployeeListCallback extends BaseApiCallback {
        void onEmployeesLoaded(String respKey, List<Employee> employees);
    }

    public interface EmployeeSearchCallback {
        void onEmployeesLoaded(String respKey, List<Employee> employees);
    }

    /**
     * An empty org list makes the search cover every org code stored in the database.
     */
    public void searchEmployees(Context context,
                                String respKey,
                                String query,
                                @NonNull ShareOptions shareOptions,
                                EmployeeListCallback callback) {
        List<String> orgCodes = new ArrayList<>();
        searchEmployees(context, orgCodes, respKey, query, shareOptions, callback);
    }

    public void searchEmployees(Context context,
                               String orgCode,
                               String respKey,
                               String query,
                               @NonNull ShareOptions shareOptions,
                               EmployeeListCallback callback) {
        List<String> orgCodes = new ArrayList<>();
        orgCodes.add(orgCode);
        searchEmployees(context, orgCodes, respKey, query, shareOptions, callback);
    }

    /**
     * Searches employees on the server across the given orgs, or across all stored orgs when the
     * list is null or empty. The visibility check runs first and decides whether senior employees
     * are filtered out.
     */
    @SuppressLint("StaticFieldLeak")
    public void searchEmployees(final Context context,
                                final List<String> orgCodes,
                                final String respKey,
                                final String query,
                                @NonNull final ShareOptions shareOptions,
                                final EmployeeListCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return fetchInBackground(params);
            }

            protected ApiResponse fetchInBackground(Void... params) {
                List<String> finalOrgCodes = new ArrayList<>();
                if (CollectionUtils.isEmpty(orgCodes)) {
                    finalOrgCodes =OrganizationDao.getInstance().getOrgCodesFromDb(context);

                } else {
                    finalOrgCodes.addAll(orgCodes);
                }

                // The visibility rules are read for a single org: the only requested one, or the
                // current org when several or none were given. Example: codes ["A", "B"] check the
                // current org's settings, not A or B.
                String orgCode = 1 == finalOrgCodes.size() ? finalOrgCodes.get(0) : OrgManager.getInstance().getCurrentOrgCode(context);

                Boolean filterSenior = ContactVisibilityHelper.checkVisibility(context, shareOptions, orgCode);

                // A null visibility result stops the search. The failed response carries no error
                // and is passed to the callback's failure path in handleResponse.
                if (null == filterSenior) {
                    return ApiResponse.create().failWithError(null);
                }

                EmployeeQuery employeeQuery = new EmployeeQuery();
                employeeQuery.mOrgCodes = finalOrgCodes;
                employeeQuery.query = query;
                employeeQuery.mFilterSenior = filterSenior;
                return EmployeeApi.getInstance().searchEmployees(context, employeeQuery);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                handleResponse(response);
            }

            protected void handleResponse(ApiResponse response) {
                if (response.hasValidResponse()) {
                    // A valid response here is taken to be an employee list. Online states are
                    // recorded before the caller sees the list.
                    QueryEmployeeListResponse employeeListResponse = (QueryEmployeeListResponse) response.responseJson;
                    updateOnlineStatus(employeeListResponse);
                    callback.onEmployeesLoaded(respKey, employeeListResponse.employees);
                } else {
                    ResultDispatcher.dispatchResult(response, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }


    /**
     * Stores each returned employee's online flag in ContactVisibilityCache, keyed by user id. A
     * later result for the same user replaces the earlier value.
     */
    private void updateOnlineStatus(QueryEmployeeListResponse queryEmployeeListResponse) {
        List<Employee> employees = queryEmployeeListResponse.employees;
        if (!CollectionUtils.isEmpty(employees)) {
            for (Employee employee : employees) {
                //更新在线状态集合
                ContactVisibilityCache.getInstance().setVisible(employee.userId, employee.isOnline());
            }
        }
    }

    /**
     * Unlike searchEmployees, the empty list is passed to the database query as it is, not
     * expanded to the stored org codes.
     */
    public void queryEmployees(Context context,
                               String respKey,
                               String query,
                               EmployeeSearchCallback callback) {
        List<String> orgCodes = new ArrayList<>();
        queryEmployeesFromDb(context, orgCodes, respKey, query, callback);
    }

    public void queryEmployees(Context context,
                               String orgCode,
                               String respKey,
                               String query,
                               EmployeeSearchCallback callback) {
        List<String> orgCodes = new ArrayList<>();
        orgCodes.add(orgCode);
        queryEmployeesFromDb(context, orgCodes, respKey, query, callback);
    }


    /**
     * Runs the database search in the background and always calls onEmployeesLoaded on the main
     * thread with whatever the DAO returns. There is no error path.
     */
    public void queryEmployeesFromDb(final Context context,
                                 final List<String> orgCodes,
                                 final String respKey,
                                 final String query,
                                 final EmployeeSearchCallback callback) {
        new AsyncTask<Void, Void, List<Employee>>() {
            @Override
            protected List<Employee> doInBackground(Void... params) {
                return queryInBackground(params);
            }

            protected List<Employee> queryInBackground(Void... params) {
                return EmployeeDao.getInstance().searchEmployees(context, query, orgCodes);
            }

            @Override
            protected void onPostExecute(List<Employee> employees) {
                deliverEmployees(employees);
            }

            protected void deliverEmployees(List<Employee> employees) {
                callback.onEmployeesLoaded(respKey, employees);
            }
        }.executeOnExecutor(ThreadPool.getExecutor());


    }

    /**
     * Looks up one employee through cache, database and server in the background. The listener
     * gets onResult with the employee, or goes through ResultDispatcher with the envelope's server
     * response.
     */
    public void fetchEmployee(Context context, String userId, String orgCode, EmployeeResultListener listener) {
        new AsyncTask<Void, Void, Envelope<Employee>>() {

            @Override
            protected void onPostExecute(Envelope<Employee> result) {
                deliverEnvelope(result);
            }

            @Override
            protected Envelope<Employee> doInBackground(Void... params) {
                return fetchEnvelope(params);
            }

            protected Envelope<Employee> fetchEnvelope(Void... params) {
                return fetchEmployeeResult(context, userId, orgCode);
            }

            protected void deliverEnvelope(Envelope<Employee> envelope) {
                Employee employee = extractEmployee(envelope);
                if (null != employee) {
                    listener.onResult(employee);
                } else {
                    // envelope.request is set only when the server answered validly, so when the
                    // call fails it is null here. When the server answered without an employee,
                    // the valid response is passed on.
                    ResultDispatcher.dispatchResult(envelope.request, listener);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Synchronous version of fetchEmployee. It returns null when the employee is found nowhere or
     * the server call fails.
     */
    @Nullable
    public Employee getEmployee(Context context, String userId, String orgCode) {
        Envelope<Employee> envelope = fetchEmployeeResult(context, userId, orgCode);
        return extractEmployee(envelope);
    }

    /**
     * Prefers the payload found locally, and otherwise reads the employee from a valid server
     * response. A null envelope, or one with neither, yields null.
     */
    @Nullable
    public Employee extractEmployee(Envelope<Employee> envelope) {
        Employee employee = null;
        if (null != envelope) {
            if (null != envelope.payload) {
                employee = envelope.payload;
            } else {
                if (null != envelope.request && envelope.request.hasValidResponse()) {
                    QueryEmployeeResponseJson te = (QueryEmployeeResponseJson) envelope.request.responseJson;
                    employee = te.employee;
                }
            }
        }

        return employee;
    }

    /**
     * Checks the memory cache, then the database, then the server. A local hit fills payload and
     * leaves request null. A server hit leaves payload null and carries the employee inside
     * request, which extractEmployee reads.
     */
    public Envelope<Employee> fetchEmployeeResult(Context context, String userId, String orgCode){
        Envelope<Employee> envelope = new Envelope<>();
        Employee employee = EmployeeCache.getInstance().getEmployee(userId, orgCode);
        if (null == employee) {
            employee = EmployeeDao.getInstance().getEmployee(userId, orgCode);
        }
        if (null == employee) {
            ApiResponse response = EmployeeApi.getInstance().queryEmployee(context, orgCode, userId);
            if (response.hasValidResponse()) {
                QueryEmployeeResponseJson responseJson = (QueryEmployeeResponseJson) response.responseJson;
                employee = responseJson.employee;
                if (null != employee) {
                    // An employee fetched from the server is written to the database, not to
                    // EmployeeCache, so the next lookup finds it at the database step.
                    EmployeeDao.getInstance().saveEmployee(employee);
                }

                envelope.request = response;
            }

            // A failed server call returns an empty envelope, and extractEmployee then gives null.
            return envelope;
        }
        envelope.payload = employee;
        return envelope;
    }

    /**
     * Fills a business-card message's invite line. The org inviter's name takes the place of the
     * sender's own name when set. With no name at all, the card's description is shown instead.
     * With no description either, the view keeps its old text.
     */
    public void bindInviteText(BusinessCardChatMessage businessCardChatMessage, TextView inviteText) {
        String orgInviterName = businessCardChatMessage.getChatBody().mOrgInviterName;
        String fromName = businessCardChatMessage.mMyName;
        if (!StringUtils.isEmpty(orgInviterName)) {
            fromName = businessCardChatMessage.getChatBody().mOrgInviterName;
        }
        if (!StringUtils.isEmpty(fromName)) {
            String owner = businessCardChatMessage.getChatBody().mOrgOwner;
            String orgName = businessCardChatMessage.getChatBody().mOrgName;
            String from = businessCardChatMessage.from;
            String inviteTextString = buildInviteText(inviteText.getContext(), owner, orgName, from, fromName);

            inviteText.setText(inviteTextString);
        } else {
            if (!StringUtils.isEmpty(businessCardChatMessage.getChatBody().mDescription)) {
                inviteText.setText(businessCardChatMessage.getChatBody().mDescription);
            }
        }
    }

    /**
     * Synchronously fetches from the server only the user ids the database does not already know
     * for orgCode, and stores them. A failure with a response body is passed to ErrorHandler by
     * status. An empty reply changes nothing.
     */
    public void syncEmployees(Context context, List<String> userIds, String orgCode) {
        List<String> unknownUserIds = EmployeeDao.getInstance().findUnknownUserIds(userIds, orgCode);
        if (!CollectionUtils.isEmpty(unknownUserIds)) {
            ApiResponse response = EmployeeApi.getInstance().queryEmployeesByOrgs(context, unknownUserIds, orgCode);
            if (response.hasValidResponse()) {
                QueryEmployeeListResponse oNe = (QueryEmployeeListResponse) response.responseJson;
                if (!CollectionUtils.isEmpty(oNe.employees)) {
                    EmployeeDao.getInstance().saveAllEmployees(oNe.employees);
                }
            } else {
                if (null != response.responseJson) {
                    ErrorHandler.handleError(response.responseJson.status);
                }
            }
        }
    }

    /**
     * from must not be null, since equals is called on it. When the sender is the org owner the
     * owner wording is used. Both strings take the inviter name, the app name and the org name as
     * their format arguments, in that order.
     */
    public String buildInviteText(Context context, String owner, String orgName, String from, String fromName) {
        String inviteText = null;
        if (from.equals(owner)) {
            inviteText = context.getString(R.string.org_owner_invite, fromName,
                    context.getString(R.string.app_name), orgName);
        } else {
            inviteText = context.getString(R.string.org_invite, fromName,
                    context.getString(R.string.app_name), orgName);
        }

        return inviteText;
    }
}
