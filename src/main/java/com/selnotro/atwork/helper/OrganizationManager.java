/*
 * Keeps the login user's organizations in step across the server, the local database and several
 * caches, and handles system posts about join applications. Most public calls start an AsyncTask
 * that does database or network work in doInBackground and hands the result to a callback in
 * onPostExecute. checkOrgsUpdate changes, in place, the list the caller passes in, and returns
 * that same list. deleteOrganizations clears what belongs to a removed organization: discussions,
 * unread messages, applications, apps and group chats. Membership is read from
 * OrgRelationshipService rows of type 0 for the login user (getMyOrgCodes), and several write
 * paths insert those rows so that later reads find the organization.
 */
package com.selnotro.atwork.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.discussion.DiscussionManager;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.selnotro.atwork.api.sdk.organization.OrgApplyingCheckApi;
import com.selnotro.atwork.api.sdk.organization.OrganizationApi;
import com.selnotro.atwork.api.sdk.organization.orgrefresh.OrgRefreshBatch;
import com.selnotro.atwork.api.sdk.organization.responseModel.CheckOrgsUpdateResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrganizationListResponse;
import com.selnotro.atwork.api.sdk.organization.responseModel.QueryOrgResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.RecursionEmpListResponseJson;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.cache.DiscussionCache;
import com.selnotro.atwork.cache.OrganizationCache;
import com.selnotro.atwork.manager.model.Envelope;
import com.selnotro.atwork.helper.model.OrgApplyingItem;
import com.selnotro.atwork.manager.model.ShareOptions;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.OrgNode;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.file.FileInfoItem;
import com.selnotro.atwork.infrastructure.model.orgization.OrgApply;
import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.LoginUser;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.SystemPostFrom;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.aboutme.manager.AboutMeManager;
import com.selnotro.atwork.modules.app.loader.AppLoader;
import com.selnotro.atwork.modules.app.helper.AppSyncHelper;
import com.selnotro.atwork.modules.chat.builder.ChatItemBuilder;
import com.selnotro.atwork.modules.chat.dispatch.ChatListManager;
import com.selnotro.atwork.modules.chat.messaging.ChatMessageFactory;
import com.selnotro.atwork.modules.chat.messaging.MessageTextHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.contact.callback.ContactListFragment;
import com.selnotro.atwork.modules.contact.util.ContactVisibilityHelper;
import com.selnotro.atwork.utils.ErrorHandler;
import com.velbevan.db.service.dao.EmployeeDao;
import com.velbevan.db.service.dao.OrgApplyService;
import com.velbevan.db.service.dao.OrgRelationshipService;
import com.velbevan.db.service.dao.OrganizationDao;
import com.velbevan.db.service.dao.UnreadMessageDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton with no instance fields of its own. All state it reads or writes lives in the DAOs,
 * the caches and the lists that callers pass in, so any thread can call getInstance.
 */
public class OrganizationManager {
    private static final String TAG = OrganizationManager.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static OrganizationManager instance = new OrganizationManager();

    private OrganizationManager() {
    }

    public static OrganizationManager getInstance() {
        return instance;
    }

    /**
     * Looks up the current organization's code in OrgManager, then reads that organization from
     * OrganizationDao on the ThreadPool executor. The callback runs on the main thread, and only
     * when a row was found. When no current code is set, or the code has no row, the callback is
     * never called and the caller is not told.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadCurrentOrganization(final Context context, final OrganizationCallback callback) {
        new AsyncTask<Void, Void, Organization>() {
            @Override
            protected Organization doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // This resolves to the anonymous class's own varargs helper below, not to the
                // outer two-argument method. Java searches the innermost class that declares a
                // method with that name.
                Organization organization = loadCurrentOrganization(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return organization;
            }

            @Override
            protected void onPostExecute(Organization organization) {
                notifyOrganization(organization);
            }

            protected Organization loadCurrentOrganization(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                String orgCode = OrgManager.getInstance().getCurrentOrgCode(context);
                // An empty or null current code skips the DAO query and returns null, which
                // notifyOrganization then ignores.
                if (!StringUtils.isEmpty(orgCode)) {
                    Organization organization = OrganizationDao.getInstance().getOrganization(orgCode);
                    MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                    return organization;
                }
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return null;
            }

            protected void notifyOrganization(Organization organization) {
                if (organization != null) {
                    callback.onOrganizationReady(organization);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    /**
     * Synchronous: it makes the request on the calling thread and returns the server's list only
     * when the response is valid. On failure it passes the server status to ErrorHandler, if a
     * body came back, and returns null, so callers must check for null.
     */
    @Nullable
    public List<Organization> fetchOrganizations(Context context) {
        ApiResponse request = OrganizationApi.getInstance().fetchOrganizationList(context);
        if (request.hasValidResponse()) {
            OrganizationListResponse response = (OrganizationListResponse) request.responseJson;
            return response.organizations;
        }

        if (request.responseJson != null) {
            ErrorHandler.handleError(request.responseJson.status);
        }
        return null;
    }

    /**
     * Only delegates to OrganizationCache.loadOrganizations, which delivers the organizations to
     * the callback. With a null callback nothing is loaded at all.
     */
    public void storeOrganizationRecord(Context context, OrganizationDao.Callback callback) {
        if (callback != null) {
            OrganizationCache.getInstance().loadOrganizations(context, callback);
        }
    }

    /**
     * An empty list is not passed to the cache. A null list throws NullPointerException at
     * isEmpty.
     */
    public void saveOrganizations(List<Organization> organizations) {
        if (!organizations.isEmpty()) {
            OrganizationCache.getInstance().saveOrganizations(organizations);
        }
    }

    /**
     * Sends the server a batch built from the given organizations. On a valid response it runs
     * three reconcile steps, each taking and returning a "changed" flag, and calls onUpdateChecked
     * with that flag and the same list object. The steps add, replace and remove entries in the
     * caller's list, so the caller sees the reconciled list even without reading the result. Any
     * other response goes to ResultDispatcher with the raw request.
     */
    @SuppressLint("StaticFieldLeak")
    public void checkOrgsUpdate(final Context context, final List<Organization> organizations, final UpdateCheckCallback callback) {
        new AsyncTask<Void, Void, Envelope<UpdateCheckResult>>() {
            @Override
            protected Envelope<UpdateCheckResult> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                Envelope<UpdateCheckResult> envelope = checkUpdate(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return envelope;
            }

            @Override
            protected void onPostExecute(Envelope<UpdateCheckResult> envelope) {
                dispatchResult(envelope);
            }

            protected Envelope<UpdateCheckResult> checkUpdate(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // payload stays null unless the response is valid. dispatchResult uses this to
                // pick the success or the error path.
                Envelope<UpdateCheckResult> envelope = new Envelope<>();

                OrgRefreshBatch batch = OrgRefreshBatch.fromOrganizations(organizations);
                ApiResponse request = OrganizationApi.getInstance().checkOrgsUpdate(context, batch);
                if (request.hasValidResponse()) {
                    CheckOrgsUpdateResponseJson response = (CheckOrgsUpdateResponseJson) request.responseJson;
                    // The arguments are evaluated innermost first, so the order is updateOrgs,
                    // then handleJoinedOrgs, then handleRemovedOrgs. Refreshed organizations are
                    // merged into the list before the membership scan walks it, and deletions run
                    // last so they also drop any code that was just merged. Example: refreshOrgs
                    // is non-empty, the admins set is unchanged and removeCodes is empty, so the
                    // result is true.
                    boolean changed = handleRemovedOrgs(handleJoinedOrgs(updateOrgs(false, response), response), response);
                    UpdateCheckResult result = new UpdateCheckResult(changed, organizations);
                    envelope.payload = result;
                }

                // request is recorded on both paths, so the error path can pass the original
                // response to ResultDispatcher.
                envelope.request = request;
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return envelope;
            }

            // Removes the deleted codes from the in-memory list first, then runs the full
            // deleteOrganizations cleanup on this background thread. Any non-empty removeCodes
            // makes changed true.
            private boolean handleRemovedOrgs(boolean changed, CheckOrgsUpdateResponseJson response) {
                if (!CollectionUtils.isEmpty(response.result.removeCodes)) {
                    changed = true;
                    removeDeletedOrgs(response);
                    OrganizationManager.this.deleteOrganizations(context, response.result.removeCodes);
                }
                return changed;
            }

            // Saves the refreshed organizations to the DAO and inserts type 0 relationships
            // linking the login user to each of them, the same row type getMyOrgCodes reads. It
            // then swaps the new versions into the caller's list.
            private boolean updateOrgs(boolean changed, CheckOrgsUpdateResponseJson response) {
                if (!CollectionUtils.isEmpty(response.result.refreshOrgs)) {
                    changed = true;
                    OrganizationDao.getInstance().saveOrganizations(response.result.refreshOrgs);
                    List<OrgRelationship> allRelationships = OrgRelationship.buildRelationships(AccountManager.getInstance().getLoginUserId(context), 0, response.result.refreshOrgs);
                    OrgRelationshipService.getInstance().insertAll(allRelationships);

                    mergeUpdatedOrgs(response);

                    // Runs after mergeUpdatedOrgs, so this in-place sort only reorders the
                    // response list. The first element in Organization's natural order is passed
                    // to clearOrgSettings, the same index-0 choice that onRemainingOrgCodesLoaded
                    // makes.
                    if (StringUtils.isEmpty(OrgManager.getInstance().getCurrentOrgCode(context))) {
                        Collections.sort(response.result.refreshOrgs);
                        com.selnotro.atwork.infrastructure.model.orgization.Organization organization = response.result.refreshOrgs.get(0);

                        OrgSettingsManager.getInstance().clearOrgSettings(context, organization.mOrgCode);
                    }
                }
                return changed;
            }

            // Rebuilds the velbevan cache's id set from the list entries whose isMember is true.
            // It then compares those codes with the server's admins list. Only when the two differ
            // does it rewrite relationships, mark organizations and update the system chat
            // session.
            private boolean handleJoinedOrgs(boolean changed, CheckOrgsUpdateResponseJson response) {
                // Clearing the set before refilling it drops ids from an earlier check that are no
                // longer members.
                com.velbevan.cache.OrganizationCache.getInstance().clearOrganizationIds();

                List<String> preJoinOrgCodes = new ArrayList<>();
                for (com.selnotro.atwork.infrastructure.model.orgization.Organization organization : organizations) {
                    if (organization.isMember(context)) {
                        preJoinOrgCodes.add(organization.mOrgCode);
                        com.velbevan.cache.OrganizationCache.getInstance().addOrganizationId(organization.mOrgCode);
                    }
                }

                // Size plus containsAll compares the two lists without regard to order, using
                // case-sensitive equals. Example: a local list of [A,B] against admins [B,A]
                // counts as unchanged, and against [A,C] counts as changed. Duplicates can mislead
                // it: [A,B] against [A,A] has the same size and contains A, so it counts as
                // unchanged.
                boolean isOrganizationListNotChanged = preJoinOrgCodes.size() == response.result.admins.size()
                        && preJoinOrgCodes.containsAll(response.result.admins);
                if (!isOrganizationListNotChanged) {
                    String userId = AccountManager.getInstance().getLoginUserId(context);
                    List<OrgRelationship> relationships = new ArrayList<>();
                    for (String orgId : response.result.admins) {
                        OrgRelationship relationship = new OrgRelationship();
                        relationship.mOrgCode = orgId;
                        relationship.mUserId = userId;
                        relationship.mType = 1;
                        relationships.add(relationship);
                    }
                    // This user's type 1 rows are replaced as a whole by the server's admins list,
                    // so a code missing from admins loses its row.
                    OrgRelationshipService.getInstance().replaceRelationships(userId, 1, relationships);

                    // Runs after the relationship rows are replaced. It rebuilds the id cache
                    // again, this time from the admins list, overriding the isMember-based fill
                    // made above.
                    markOrgsJoined(response.result.admins);
                    updateApplyChatMessage(response.result.admins);
                    changed = true;
                }
                return changed;
            }

            // Nothing happens with a null callback. A present payload means success, and anything
            // else, including a response with no body, goes through ResultDispatcher.
            protected void dispatchResult(Envelope<UpdateCheckResult> envelope) {
                if (callback != null) {
                    if (envelope.payload != null) {
                        callback.onUpdateChecked(envelope.payload);
                    } else {
                        ResultDispatcher.dispatchResult(envelope.request, callback);
                    }
                }
            }

            // Every entry's mOperatorId is first reset to an empty string. Entries whose code
            // matches an orgId, ignoring case, then get the login user id and are added to the id
            // cache. Codes in orgIds that have no entry in the list are not cached.
            private void markOrgsJoined(List<String> orgIds) {
                com.velbevan.cache.OrganizationCache.getInstance().clearOrganizationIds();
                for (com.selnotro.atwork.infrastructure.model.orgization.Organization organization : organizations) {
                    organization.mOperatorId = "";
                    for (String orgCode : orgIds) {
                        if (organization.mOrgCode.equalsIgnoreCase(orgCode)) {
                            organization.mOperatorId = AccountManager.getInstance().getLoginUserId(context);
                            com.velbevan.cache.OrganizationCache.getInstance().addOrganizationId(organization.mOrgCode);
                            break;
                        }
                    }
                }
            }

            // Entries are matched by exact, case-sensitive code. Matching old entries are removed,
            // and every refreshed organization is appended, including ones not seen before, before
            // the list is re-sorted. Example: [A,B] with refreshOrgs [B',C] becomes [A,B',C].
            private void mergeUpdatedOrgs(CheckOrgsUpdateResponseJson response) {
                List<Organization> orgsToReplace = new ArrayList<>();
                for (Organization current : organizations) {
                    for (Organization refreshed : response.result.refreshOrgs) {
                        if (current.mOrgCode.equals(refreshed.mOrgCode)) {
                            orgsToReplace.add(current);
                            break;
                        }
                    }
                }
                organizations.removeAll(orgsToReplace);
                organizations.addAll(response.result.refreshOrgs);
                Collections.sort(organizations);
            }

            // Uses Iterator.remove so entries can be dropped while walking the list without a
            // ConcurrentModificationException. Codes are matched ignoring case, and null entries
            // are kept.
            private void removeDeletedOrgs(CheckOrgsUpdateResponseJson response) {
                Iterator<Organization> iterator = organizations.iterator();
                while (iterator.hasNext()) {
                    Organization organization = iterator.next();

                    if (organization != null) {
                        boolean isOrgDeleted = false;
                        for (String orgId : response.result.removeCodes) {
                            if (organization.mOrgCode.equalsIgnoreCase(orgId)) {
                                isOrgDeleted = true;
                                break;
                            }
                        }
                        if (isOrgDeleted) {
                            iterator.remove();
                        }
                    }
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    /**
     * Wraps the single code in a list so the one deleteOrganizations path does all the cleanup.
     */
    public void removeOrganization(Context context, String orgId) {
        List<String> orgIds = new ArrayList<>();
        orgIds.add(orgId);
        deleteOrganizations(context, orgIds);
    }

    /**
     * Runs synchronously on the calling thread. It deletes the organization rows and the login
     * user's relationships for these codes. If the system chat session exists, it updates it with
     * the member ids of those organizations. It then does the per-organization cleanup and tells
     * the contact list to refresh.
     */
    public void deleteOrganizations(final Context context, final List<String> organizationCodes) {
        OrganizationDao.getInstance().deleteOrganizations(organizationCodes);
        String userId = AccountManager.getInstance().getLoginUserId(context);
        String currentOrgId = OrgManager.getInstance().getCurrentOrgCode(context);
        OrgRelationshipService.getInstance().deleteByUserAndOrgCodes(userId, -1, organizationCodes);
        // The session lookup can return null when there is no system chat yet, and then the
        // member-id update is skipped.
        ChatSession session = ChatDataStore.getInstance().getSession(SystemPostFrom.FROM, null);
        if (session != null) {
            List<String> memberIds = OrgApplyManager.getInstance().getMemberIdsOf(organizationCodes);
            ChatListManager.updateSession(context, session, memberIds);
        }

        // deleteOrgDiscussions and removeOrgApps hand their results to listeners, so those
        // removals happen whenever the listeners run, not necessarily before this method returns.
        for (String orgCode : organizationCodes) {
            deleteOrgDiscussions(orgCode);
            UnreadMessageDao.getInstance().deleteAllUnreadMessages(orgCode);
            OrgApplyService.getInstance().deleteByOrgCode(orgCode);
            removeOrgApps(orgCode);
            closeOrgChats(orgCode);
        }

        ContactListFragment.sendOrgRefresh(context);
        // the current org was removed: fall back to the first remaining one
        if (organizationCodes.contains(currentOrgId)) {
            queryMyOrgCodes(SettingsRefreshCallback.create(context));
        }
    }

    /**
     * Picks the first remaining code, or an empty string when none remain, clears organization
     * settings with it, then syncs apps and refreshes the about-me data. Example: [B,C] makes B
     * the code; null or [] passes "".
     */
    static void onRemainingOrgCodesLoaded(Context context, List<String> orgCodes) {
        if (!CollectionUtils.isEmpty(orgCodes)) {
            OrgSettingsManager.getInstance().clearOrgSettings(context, orgCodes.get(0));
        } else {
            OrgSettingsManager.getInstance().clearOrgSettings(context, "");
        }
        AppSyncHelper.syncApps();
        AboutMeManager.refresh();
    }

    /**
     * Only touches the system session if it exists. If an application matches one of the given
     * codes, the session shows that application's applyId and applyTime and is saved. Otherwise
     * only its unread ids are reloaded and the session is hidden. The session list is refreshed in
     * every case.
     */
    private void updateApplyChatMessage(List<String> orgIds) {
        ChatSession sessionWithSystem = ChatDataStore.getInstance().getSession(SystemPostFrom.FROM, null);
        if (sessionWithSystem != null) {
            List<OrgApply> applies = OrgApplyService.getInstance().getAll();
            OrgApply matchedApply = findMatchingApply(orgIds, applies);
            if (matchedApply != null) {
                sessionWithSystem.lastMessageText = matchedApply.applyId;
                sessionWithSystem.lastTimestamp = matchedApply.applyTime;
                sessionWithSystem.setUnreadIds(UnreadMessageDao.getInstance().getUnreadMessageIds(sessionWithSystem.identifier));
                ChatDataStore.getInstance().updateSession(sessionWithSystem);
            } else {
                sessionWithSystem.setUnreadIds(UnreadMessageDao.getInstance().getUnreadMessageIds(sessionWithSystem.identifier));
                ChatDataStore.getInstance().setSessionVisible(SystemPostFrom.FROM, false);
            }
        }
        MessageTextHelper.refreshSessionList();
    }

    /**
     * Returns the first application, in the order getAll returned them, whose code is in orgIds by
     * case-sensitive equals. Returns null when nothing matches or either list is empty.
     */
    @Nullable
    private OrgApply findMatchingApply(List<String> orgIds, List<OrgApply> applies) {
        OrgApply result = null;
        for (OrgApply apply : applies) {
            boolean contains = orgIds.contains(apply.mOrgCode);
            if (contains) {
                result = apply;
                break;
            }
        }
        return result;
    }

    /**
     * Loads the organization's discussions through DiscussionCache and removes each one by id
     * inside the callback. An empty list does nothing.
     */
    private void deleteOrgDiscussions(final String orgCode) {
        DiscussionCache.getInstance().loadDiscussions(orgCode, new DiscussionManager.DiscussionListCallback() {
            @Override
            public void onDiscussionList(List<Discussion> discussions) {
                if (!discussions.isEmpty()) {
                    for (Discussion discussion : discussions) {
                        DiscussionCache.getInstance().removeDiscussion(discussion.mDiscussionId);
                    }
                }
            }
        });
    }

    /**
     * Only group sessions are considered, and null entries are skipped. The comparison ignores
     * case, and a session with a null orgId simply doesn't match. Each match is passed to
     * updateSessionState with the flags false and true.
     */
    private void closeOrgChats(String orgCode) {
        List<ChatSession> sessions = ChatDataStore.getInstance().getSessions();
        for (ChatSession session : sessions) {
            if (session == null || !session.isGroupSession()) {
                continue;
            }
            boolean isDeletedTeam = orgCode.equalsIgnoreCase(session.orgId);
            if (isDeletedTeam) {
                ChatDataStore.getInstance().updateSessionState(session.identifier, false, true);
            }
        }
    }

    /**
     * The loaded apps go to ModuleListenerHolder's shared instance, not to a callback created
     * here.
     */
    private void removeOrgApps(String orgCode) {
        AppLoader.getInstance().loadApps(orgCode, ModuleListenerHolder.getInstance());
    }

    /**
     * Removes every listed app by appId, passing null as the second argument. An empty list does
     * nothing.
     */
    static void removeLoadedApps(String appOrgCode, List<App> apps) {
        if (!apps.isEmpty()) {
            for (App app : apps) {
                AppLoader.getInstance().removeApp(app.appId, null);
            }
        }
    }

    /**
     * Loads the organizations that both the given user and the login user belong to.
     */
    public void loadJoinedOrganizations(final String userId, final OrganizationListCallback callback) {
        // The result is the intersection of two sets: the login user's type 0 codes and the given
        // user's type 0 codes, with organizations read from the DAO. Example: the login user has
        // [A,B,C] and the other user has [B,D], so only B is loaded. An empty list comes back
        // early when either side has no codes.
        new AsyncTask<Void, Void, List<Organization>>() {
            @Override
            protected List<Organization> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<Organization> organizations = loadJoined(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return organizations;
            }

            @Override
            protected void onPostExecute(List<Organization> organizations) {
                notifyLoaded(organizations);
            }

            protected List<Organization> loadJoined(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<Organization> organizations = new ArrayList<>();
                List<String> myOrgCodes = getMyOrgCodes();
                if (myOrgCodes.isEmpty()) {
                    MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                    return organizations;
                }
                List<String> orgCodes = OrgRelationshipService.getInstance().getOrgCodesByUserType0(userId);
                if (orgCodes.isEmpty()) {
                    MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                    return organizations;
                }
                // retainAll changes the list the service returned and keeps only codes equal,
                // case-sensitively, to one of the login user's codes.
                orgCodes.retainAll(myOrgCodes);
                organizations = OrganizationDao.getInstance().getOrganizations(orgCodes);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return organizations;
            }

            protected void notifyLoaded(List<Organization> organizations) {
                // The callback may be null here, and the result is then dropped.
                if (callback != null) {
                    callback.onOrganizationsLoaded(organizations);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    /**
     * Loads the DAO rows for every code the login user has a type 0 relationship with. The
     * callback must be non-null because it is called without a check.
     */
    public void loadOrganizations(final OrganizationListCallback callback) {
        new AsyncTask<Void, Void, List<Organization>>() {
            @Override
            protected List<Organization> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<Organization> organizations = loadMine(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return organizations;
            }

            @Override
            protected void onPostExecute(List<Organization> organizations) {
                notifyLoaded(organizations);
            }

            protected List<Organization> loadMine(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<String> myOrgCodes = getMyOrgCodes();
                List<Organization> organizations = OrganizationDao.getInstance().getOrganizations(myOrgCodes);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return organizations;
            }

            protected void notifyLoaded(List<Organization> organizations) {
                callback.onOrganizationsLoaded(organizations);
            }
        }.executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    /**
     * Runs getMyOrgCodes on the ThreadPool executor. deleteOrganizations uses it to find a
     * fallback after the current organization is removed. A null callback discards the result.
     */
    public void queryMyOrgCodes(final OrgCodesCallback callback) {
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<String> organizationIDs = loadMine(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return organizationIDs;
            }

            @Override
            protected void onPostExecute(List<String> organizationIDs) {
                notifyLoaded(organizationIDs);
            }

            protected List<String> loadMine(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<String> organizationIDs = getMyOrgCodes();
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return organizationIDs;
            }

            protected void notifyLoaded(List<String> organizationIDs) {
                if (callback != null) {
                    callback.onOrgCodesLoaded(organizationIDs);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    /**
     * Synchronous database read that uses the application context, so it needs no caller context.
     * Callers such as loadJoined call isEmpty on the result directly and rely on the NonNull
     * contract.
     */
    @NonNull
    public List<String> getMyOrgCodes() {
        final String userId = AccountManager.getInstance().getLoginUserId(AtworkApplication.appContext);
        return OrgRelationshipService.getInstance().getOrgCodesByUserType0(userId);
    }

    /**
     * Calls queryBasicInfo for the organization. On a valid response it deletes the organization
     * row, the login user's type 0 relationship and the login user's employee row. It then runs
     * removeOrganization's full cleanup, all still on the background thread. The callback must be
     * non-null, because onSuccess is called without a check.
     */
    public void quitOrganization(final Context context, final String orgId, final SuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse request = quit(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return request;
            }

            @Override
            protected void onPostExecute(ApiResponse request) {
                notifyResult(request);
            }

            protected ApiResponse quit(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse request = OrganizationApi.getInstance().queryBasicInfo(context, orgId);

                if (request.hasValidResponse()) {
                    OrganizationDao.getInstance().deleteOrganization(orgId);
                    String userId = AccountManager.getInstance().getLoginUserId(context);
                    List<String> orgIds = new ArrayList<>();
                    orgIds.add(orgId);
                    OrgRelationshipService.getInstance().deleteByUserAndOrgCodes(userId, 0, orgIds);
                    EmployeeDao.getInstance().deleteEmployee(orgId, AccountManager.getInstance().getLoginUserId(context));
                    // This goes through the singleton rather than this task's outer instance.
                    // Because the instance is eager, both are the same object.
                    OrganizationManager.getInstance().removeOrganization(context, orgId);
                }
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return request;
            }

            // Validity is checked again on the main thread. A failed request goes through
            // ResultDispatcher instead of onSuccess.
            protected void notifyResult(ApiResponse request) {
                if (request.hasValidResponse()) {
                    callback.onSuccess();
                    return;
                }
                ResultDispatcher.dispatchResult(request, callback);
            }
        }.executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    /**
     * Handles three kinds of system post, chosen by token.mOperation: APPLYING, REJECTED and
     * APPROVED. Other operations do nothing. isBroadcast controls whether a message is stored as
     * pushed and whether a notification may be shown.
     */
    public void handleOrgPost(SystemPostFrom token, boolean isBroadcast) {
        Context context = AtworkApplication.appContext;
        LoginUser loginUser = AccountManager.getInstance().getLoginUser(AtworkApplication.appContext);
        if (SystemPostFrom.Operation.APPLYING.equals(token.mOperation)) {
            // A post that is not broadcast, about an organization with no local row, is dropped. A
            // broadcast post skips this check.
            if (!isBroadcast && !OrganizationDao.getInstance().getOrgCodesFromDb(context).contains(token.mOrgCode)) {
                return;
            }
            // The login user's own applications produce no notice.
            boolean isApplyingByLoginUser = loginUser.mUserId.equals(token.mAddresser.mUserId);
            if (isApplyingByLoginUser) {
                return;
            }
            // Stores the applicant in a type 2 relationship row, stamped with the post's delivery
            // time.
            OrgRelationship userOrgInfo = new OrgRelationship();
            userOrgInfo.mOrgCode = token.mOrgCode;
            userOrgInfo.mUserId = token.mAddresser.mUserId;
            userOrgInfo.mType = 2;
            userOrgInfo.createTime = token.deliveryTime;
            List<OrgRelationship> relationships = new ArrayList<>();
            relationships.add(userOrgInfo);
            OrganizationCache.getInstance().saveOrgRelationships(relationships);

            // The notice session is keyed by the post's sender and domain and carries the
            // organization code. enterSession returns that session, and the post is saved into it.
            ChatItemBuilder itemBuilder = ChatItemBuilder.create()
                    .setSession(SessionType.Notice)
                    .setName("组织申请")
                    .setIdentifier(token.from)
                    .setDomainId(token.mFromDomain)
                    .setOrgId(token.mOrgCode);
            ChatSession session = ChatDataStore.getInstance().enterSession(itemBuilder);
            ChatDataStore.getInstance().saveToSession(session, token);
            OrgApplyManager.getInstance().saveOrgApply(token, token.mContent);

            // Notifications are shown only for broadcast posts, and only when the app setting
            // allows them.
            if (isBroadcast && AppConfig.getInstance().isNotificationEnabled()) {
                NotificationHelper.getInstance().notifyLastMessage(context, session);
            }
        } else if (SystemPostFrom.Operation.REJECTED.equals(token.mOperation)) {
            String userId = AccountManager.getInstance().getLoginUserId(context);
            // If the login user did the rejecting, nothing is shown. Otherwise the text depends on
            // who applied: when someone else applied, the auditor's and applicant's names plus the
            // end-key tip are used; when the login user applied, the text names the organization
            // and auditor.
            boolean isLoginUserModified = userId.equals(token.mAuditor.mUserId);
            if (!isLoginUserModified) {
                ContactListFragment.sendOrgRefresh(context);
                String text;
                if (!userId.equalsIgnoreCase(token.mAddresser.mUserId)) {
                    text = context.getString(R.string.tip_rejected_someone_to_join_org, token.mOrgName, token.mAuditor.mName, token.mAddresser.mName)
                            + " "
                            + context.getString(R.string.tip_org_end_key);
                } else {
                    text = context.getString(R.string.tip_rejected_to_join_org, token.mOrgName, token.mAuditor.mName)
                            + " "
                            + context.getString(R.string.tip_rejected_to_join_org_end_key);
                }
                FileInfoItem chatMessage = ChatMessageFactory.newTypedMessage(text, token);

                ChatDataStore.getInstance().saveMessage(chatMessage, isBroadcast);
                ChatListManager.showMessage(chatMessage);
                MessageTextHelper.refreshSessionList();
            }
        } else if (SystemPostFrom.Operation.APPROVED.equals(token.mOperation)) {
            final String userId = AccountManager.getInstance().getLoginUserId(context);
            // An approval made by the login user is ignored, as with rejection.
            final boolean isLoginUserModified = userId.equals(token.mAuditor.mUserId);
            if (isLoginUserModified) {
                return;
            }

            // Synchronous server lookup. When it fails, the organization is built from the post
            // itself, so the steps below always have a non-null organization.
            Organization organization = fetchOrganization(context, token.mOrgCode);
            if (organization == null) {
                organization = token.toOrganization();
            }

            List<Organization> approvedOrganizations = new ArrayList<Organization>();
            approvedOrganizations.add(organization);
            // Writes a type 0 relationship between the login user and this organization. That is
            // the type getMyOrgCodes reads, so the organization counts as one of the user's
            // organizations from then on.
            List<OrgRelationship> relationships = OrgRelationship.buildRelationships(userId, 0, approvedOrganizations);
            OrganizationCache.getInstance().saveOrgRelationships(relationships);
            OrganizationCache.getInstance().saveOrganizations(approvedOrganizations);

            // As in updateOrgs, when no organization is current yet, settings are cleared using
            // the approved organization's code.
            if (StringUtils.isEmpty(OrgManager.getInstance().getCurrentOrgCode(context))) {
                OrgSettingsManager.getInstance().clearOrgSettings(context, organization.mOrgCode);
            }
            ContactListFragment.sendOrgRefresh(context);

            final Organization approvedOrganization = organization;
            AppManager.getInstance().refreshAppList(context, organization.mOrgCode, new AppManager.OnSuccessCallback() {
                @Override
                public void onSuccess() {
                    // The current code is read again when the refresh finishes, so apps are synced
                    // only if the approved organization is still current at that moment.
                    if (OrgManager.getInstance().getCurrentOrgCode(context).equals(approvedOrganization.mOrgCode)) {
                        AppSyncHelper.syncApps();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode);
                }
            });

            String text;
            if (!userId.equalsIgnoreCase(token.mAddresser.mUserId)) {
                text = context.getString(R.string.tip_approved_to_join_org_by_admin, token.mOrgName, token.mAuditor.mName, token.mAddresser.mName)
                        + " "
                        + context.getString(R.string.tip_org_end_key);
            } else {
                text = context.getString(R.string.tip_approved_to_join_org, token.mOrgName);
            }
            // Like the rejection text, this message is saved, shown in the chat list, and the
            // session list is refreshed.
            FileInfoItem chatMessage = ChatMessageFactory.newTypedMessage(text, token);
            ChatDataStore.getInstance().saveMessage(chatMessage, isBroadcast);
            ChatListManager.showMessage(chatMessage);
            MessageTextHelper.refreshSessionList();

            OrgSettingsManager.getInstance().refreshIfStale(context, -1L);
        }
    }

    /**
     * Checks three places in order: the velbevan memory cache, then the DAO, then the server. Only
     * a server hit is put into the memory cache (by fetchOrganization), so a DAO hit is read from
     * the database again next time. It returns null when all three miss.
     */
    public Organization getOrganization(Context context, String orgCode) {
        Organization o = com.velbevan.cache.OrganizationCache.getInstance().getOrganization(orgCode);

        if (null == o) {
            o = OrganizationDao.getInstance().getOrganization(orgCode);

            if (null == o) {
                o = fetchOrganization(context, orgCode);
            }
        }

        return o;
    }

    /**
     * Success requires both a valid response and a QueryOrgResponseJson body. The organization is
     * then cached in memory and returned. Otherwise a returned status goes to ErrorHandler and the
     * method returns null.
     */
    @Nullable
    public Organization fetchOrganization(Context context, String orgId) {
        ApiResponse request = OrganizationApi.getInstance().queryOrg(context, orgId);
        if (request.hasValidResponse() && request.responseJson instanceof QueryOrgResponseJson) {
            QueryOrgResponseJson response = (QueryOrgResponseJson) request.responseJson;
            Organization org = response.organization;
            com.velbevan.cache.OrganizationCache.getInstance().putOrganization(org);
            return org;
        }

        if (request.responseJson != null) {
            ErrorHandler.handleError(request.responseJson.status);
        }
        return null;
    }

    /**
     * Builds one item for each stored application whose organization has a DAO row. Applications
     * for unknown organizations are skipped. applyId becomes the content and applyTime the sort
     * key, and the list comes back unsorted, in getAll's order, with the unread count queried per
     * organization.
     */
    public List<OrgApplyingItem> getOrgApplyingItems(Context context) {
        List<OrgApply> applies = OrgApplyService.getInstance().getAll();
        List<OrgApplyingItem> items = new ArrayList<>();
        for (OrgApply apply : applies) {
            Organization organization = OrganizationDao.getInstance().getOrganization(apply.mOrgCode);
            if (organization != null) {
                OrgApplyingItem item = new OrgApplyingItem();
                item.mContent = apply.applyId;
                item.mOrgCode = apply.mOrgCode;
                item.mLogo = organization.mLogo;
                item.mOrgName = organization.mName;
                item.sortKey = apply.applyTime;
                item.mUnread = UnreadMessageDao.getInstance().queryUnreadOfOrg(apply.mOrgCode);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Null entries from the cache are skipped. The rest are kept only when
     * OrganizationSettingsCache reports their code as visible, and the result is never null.
     */
    @NonNull
    private List<Organization> filterVisibleOrganizations(Context context) {
        List<Organization> organizations = OrganizationCache.getInstance().queryOrganizations(context);
        List<Organization> visibleOrganizations = new ArrayList<>();
        for (Organization organization : organizations) {
            if (organization == null) {
                continue;
            }
            OrganizationSettingsCache settingsCache = OrganizationSettingsCache.getInstance();
            boolean visible = settingsCache.isVisible(organization.mOrgCode);
            if (visible) {
                visibleOrganizations.add(organization);
            }
        }
        return visibleOrganizations;
    }

    /**
     * Called only with a non-null organization, because loadCurrentOrganization drops null
     * results.
     */
    public interface OrganizationCallback {
        void onOrganizationReady(@NonNull Organization organization);
    }

    /**
     * Non-static inner class, so each instance keeps a reference to the manager. organizations is
     * the same list the caller gave checkOrgsUpdate, not a copy.
     */
    public class UpdateCheckResult {
        public boolean changed;
        public List<Organization> organizations;

        public UpdateCheckResult(boolean changed, List<Organization> organizations) {
            this.changed = changed;
            this.organizations = organizations;
        }
    }

    /**
     * The success path gets the result, and failures reach the BaseApiCallback side through
     * ResultDispatcher.
     */
    public interface UpdateCheckCallback extends BaseApiCallback {
        void onUpdateChecked(UpdateCheckResult result);
    }

    /**
     * Used by the loading methods in this class, each of which decides on its own whether a null
     * callback is allowed.
     */
    public interface OrganizationListCallback {
        void onOrganizationsLoaded(List<Organization> organizations);
    }

    /**
     * Only onSuccess is called directly, after a valid quit response.
     */
    public interface SuccessCallback extends BaseApiCallback {
        void onSuccess();
    }

    /**
     * Receives the login user's type 0 codes from queryMyOrgCodes.
     */
    public interface OrgCodesCallback {
        void onOrgCodesLoaded(List<String> organizationIDs);
    }

    /**
     * Receives every organization code stored in the DAO from queryAllOrgCodes, whatever
     * relationships exist.
     */
    public interface OrgIdsCallback {
        void onOrgIdsLoaded(List<String> organizationIDs);
    }

    /**
     * Runs filterVisibleOrganizations on the ThreadPool executor. The callback must be non-null
     * because it is called without a check.
     */
    public void loadVisibleOrganizations(final Context context, final OrganizationListCallback callback) {
        new AsyncTask<Void, Void, List<Organization>>() {
            @Override
            protected List<Organization> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<Organization> organizations = loadVisible(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return organizations;
            }

            @Override
            protected void onPostExecute(List<Organization> organizations) {
                notifyLoaded(organizations);
            }

            protected List<Organization> loadVisible(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<Organization> organizations = filterVisibleOrganizations(context);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return organizations;
            }

            protected void notifyLoaded(List<Organization> organizations) {
                callback.onOrganizationsLoaded(organizations);
            }
        }.executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    /**
     * Returns every code in the organization table, not only the login user's memberships. The
     * callback is required.
     */
    public void queryAllOrgCodes(final Context context, final OrgIdsCallback callback) {
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<String> organizationIDs = loadOrgIds(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return organizationIDs;
            }

            @Override
            protected void onPostExecute(List<String> organizationIDs) {
                notifyLoaded(organizationIDs);
            }

            protected List<String> loadOrgIds(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<String> allOrgCodes = OrganizationDao.getInstance().getOrgCodesFromDb(context);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return allOrgCodes;
            }

            protected void notifyLoaded(List<String> organizationIDs) {
                callback.onOrgIdsLoaded(organizationIDs);
            }
        }.executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    /**
     * Synchronous database read, checked with case-sensitive equals.
     */
    public boolean containsOrgId(Context context, String organizationId) {
        List<String> allOrgCodes = OrganizationDao.getInstance().getOrgCodesFromDb(context);
        return allOrgCodes.contains(organizationId);
    }

    /**
     * Loads one level of an organization's department tree. Each returned department is marked
     * loaded and expanded at departmentLevel, and each of its children gets departmentLevel + 1.
     * For example, departmentLevel 2 gives departments at 2 and children at 3. This task runs on
     * AsyncTask.THREAD_POOL_EXECUTOR, not on the ThreadPool executor the other methods use.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadEmployeesTree(final Context context, final String organizationCode, final String departmentCode, final int departmentLevel, @NonNull final ShareOptions shareOptions, final OrgApplyingCheckApi.EmployeesTreeCallback callback) {
        new AsyncTask<String, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse request = loadTree(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return request;
            }

            @Override
            protected void onPostExecute(ApiResponse request) {
                notifyResult(request);
            }

            protected ApiResponse loadTree(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                // A tri-state result. Null stops the request and returns a failure response, which
                // notifyResult passes to ResultDispatcher. true or false is sent on as the
                // visibility flag.
                Boolean visible = ContactVisibilityHelper.checkVisibility(context, shareOptions, organizationCode);
                if (visible == null) {
                    ApiResponse failed = ApiResponse.create().failWithError(null);
                    MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                    return failed;
                }
                ApiResponse request;
                // "-1" stands for the root of the organization
                if ("-1".equals(departmentCode)) {
                    request = OrganizationApi.getInstance().fetchEmployeesTree(context, organizationCode, visible);
                } else {
                    request = OrganizationApi.getInstance().fetchEmployeesTreeByKey(context, organizationCode, departmentCode, visible);
                }
                if (request.hasValidResponse()) {
                    EmployeesTreeResponseJson object = (EmployeesTreeResponseJson) request.responseJson;
                    // Null departments are skipped. Nodes are labelled on the background thread,
                    // so the main thread receives them ready to display.
                    for (EmployeesTreeResponseJson.DepartmentNode department : object.departments) {
                        if (department != null) {
                            department.loaded = true;
                            department.expand = true;
                            department.level = departmentLevel;
                            List<OrgNode> children = department.getChildren();
                            for (OrgNode child : children) {
                                child.level = departmentLevel + 1;
                                // Children take the department's selected flag and its id as their
                                // parent, as the response set them.
                                child.selected = department.selected;
                                child.parentOrgId = department.id;
                            }
                        }
                    }
                }
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return request;
            }

            // Casts the body again on the main thread. Any invalid result, including the
            // visibility failure, goes through ResultDispatcher.
            protected void notifyResult(ApiResponse request) {
                if (request.hasValidResponse()) {
                    EmployeesTreeResponseJson object = (EmployeesTreeResponseJson) request.responseJson;
                    List<EmployeesTreeResponseJson.DepartmentNode> departments = object.departments;
                    callback.onSuccess(departments);
                } else {
                    ResultDispatcher.dispatchResult(request, callback);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Applies the same visibility check as loadEmployeesTree, then requests the employees under
     * the department from the server. A valid response passes its employees list to onSuccess, and
     * any other response goes to ResultDispatcher.
     */
    @SuppressLint("StaticFieldLeak")
    public void queryDepartmentEmployees(final Context context, final String organizationId, final String departmentCode, @NonNull final ShareOptions shareOptions, final OrgApplyingCheckApi.EmployeeListCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ApiResponse request = loadList(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return request;
            }

            @Override
            protected void onPostExecute(ApiResponse request) {
                notifyResult(request);
            }

            protected ApiResponse loadList(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // A null result returns a failure response without a network call. true or false
                // goes on to fetchRecursionEmployees.
                Boolean visible = ContactVisibilityHelper.checkVisibility(context, shareOptions, organizationId);
                if (visible == null) {
                    ApiResponse failed = ApiResponse.create().failWithError(null);
                    MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                    return failed;
                }
                ApiResponse request = OrganizationApi.getInstance().fetchRecursionEmployees(context, organizationId, departmentCode, visible);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return request;
            }

            protected void notifyResult(ApiResponse request) {
                if (request.hasValidResponse()) {
                    RecursionEmpListResponseJson object = (RecursionEmpListResponseJson) request.responseJson;
                    callback.onSuccess(object.employees);
                } else {
                    ResultDispatcher.dispatchResult(request, callback);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }
}
