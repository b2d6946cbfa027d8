/*
 * Shows an organization's department tree in a list. It loads the top level at startup and each
 * department's children the first time it expands, then lets the user browse, pick employees for a
 * hosting selection activity, or copy chosen employees into the device contacts. The loaded nodes
 * hanging from rootItems are the shared state: selection callbacks flip flags on them, and
 * refresh() rebuilds the adapter from them depth-first, merging selections held by the activity,
 * the arguments and the selection head. Sync mode registers the selection head and the fragment as
 * listeners, a separate thread writes the contacts, and SyncHandler reports progress and the
 * result on the handler's thread. onViewCreated must run init() before bindListeners(), since the
 * adapters, the loading controller and the default mode are set there.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.OrgApplyingCheckApi;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.component.WorkplusBottomPopDialog;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.cordova.plugin.model.GetEmployeeListRequestJson;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.OrgNode;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.support.AtworkConfig;
import com.selnotro.atwork.infrastructure.support.ContactSaver;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.helper.ContactVisibilityCache;
import com.selnotro.atwork.helper.EmployeeManager;
import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.manager.callback.ResultCallback;
import com.selnotro.atwork.manager.model.ShareOptions;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.activity.SyncContactFailedActivity;
import com.selnotro.atwork.modules.contact.adapter.ContactListAdapter;
import com.selnotro.atwork.modules.contact.adapter.OrganizationTreeAdapter;
import com.selnotro.atwork.modules.contact.component.ContactListItemView;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.listener.DeptSelectedListener;
import com.selnotro.atwork.modules.group.listener.ShowListItemCallback;
import com.selnotro.atwork.modules.group.component.SelectUserHead;
import com.selnotro.atwork.modules.group.listener.SyncActionListener;
import com.selnotro.atwork.modules.search.component.SearchHeadView;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.Navigator;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.atwork.utils.watermark.ColleagueInfoUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the selection head's sync action listener, handles whole-department selection through
 * onDepartmentSelected, and as a ShowListItemCallback mirrors selection changes into the flags of
 * the loaded tree.
 */
public class OrganizationTreeFragment extends BaseFragment
        implements SyncActionListener, DeptSelectedListener, ShowListItemCallback {

    private static final String TAG = OrganizationTreeFragment.class.getSimpleName();

    /**
     * Maximum number of contacts that can be added to local
     * contact list at a time.
     */
    private static int maxSelectCount = 500;


    /**
     * Set from the arguments in onCreate or through setOrganization. onCreateView reads its name
     * and the queries read its code, so it must be present before the view is built.
     */
    public Organization organization;

    /**
     * View to facilitate synchronization of contacts from currently selected
     * organization.
     */
    private SelectUserHead selectUserHead;

    /**
     * Button to save selected contacts to local contact storage.
     */
    private Button okButton;

    /**
     * Button that opens the "more" menu of the organization.
     */
    private TextView searchMoreView;

    /**
     * Shows the department tree. In NO_SELECT mode it carries searchHeadView as a header, which
     * enterSyncMode removes and exitSyncMode adds back.
     */
    private ListView treeListView;

    /**
     * Shown in place of the tree while a selection-head search is active, and lists
     * searchAdapter's results.
     */
    private ListView searchListView;

    private SearchHeadView searchHeadView;

    private OrganizationTreeAdapter treeAdapter;
    private ContactListAdapter searchAdapter;
    /**
     * When true, the logged-in user gets no row in the tree and is removed from department
     * employee lists before they are selected.
     */
    private boolean hideMe;
    private boolean fromCordova;
    /**
     * Read from the arguments only when fromCordova is set, with false as the default, so it stays
     * null otherwise. It is passed as the cancelable option of every tree and employee query.
     */
    private Boolean filterSenior;
    private boolean fromContact;
    private TextView titleView;

    /**
     * Created anew by each loadRootOrganizations call. expandOrganization and onDepartmentSelected
     * show it, so they rely on init having run first.
     */
    private LoadingController loadingDialog;
    private TextView syncTitleView;

    /**
     * Top-level nodes from the last root load. Expansion attaches children to these same objects,
     * so the whole loaded tree hangs from this list and refresh() walks it.
     */
    public List<OrgNode> rootItems = new ArrayList<>();
    private CommonAlertDialog syncProgressDialog;
    /**
     * Users from the arguments that are to appear selected. onItemUnchecked removes entries so
     * that a later refresh does not mark them again.
     */
    private List<User> selectedContacts;
    /**
     * Request from the arguments whose selectedEmpList also marks employees as selected in
     * addNodeToAdapter.
     */
    private GetEmployeeListRequestJson selectedUserRequest;
    /**
     * onCreate can overwrite this with null when the argument is absent; init() restores NO_SELECT
     * in that case.
     */
    private UserSelectActivity.SelectMode selectedMode = UserSelectActivity.SelectMode.NO_SELECT;

    /**
     * True between enterSyncMode and exitSyncMode. It turns employee taps from opening a profile
     * into toggling selection, and keeps the more button hidden.
     */
    private boolean syncMode = false;
    private UserSelectActivity.SelectAction selectAction;

    /**
     * Employees fetched per department by onDepartmentSelected, keyed by the node, so a later
     * toggle of the same department skips the query.
     */
    private Map<EmployeesTreeResponseJson.DepartmentNode, List<Employee>> employeesCache = new HashMap<>();
    /**
     * Empty outside sync mode, so notifySelectionChanged and onItemSelectChanged reach nobody
     * then. enterSyncMode adds the selection head and then this fragment, in that order.
     */
    private List<ShowListItemCallback> selectionListeners = new ArrayList<>();
    /**
     * Ids from the hosting UserSelectActivity's getAllowedIds in the select modes.
     * addNodeToAdapter marks matching employees as selected.
     */
    private List<String> preselectedIds = new ArrayList<>();
    /**
     * Ids the host reports as selected. refresh() reloads this list on every call when the host is
     * a UserSelectActivity or an EmployeeTreeActivity.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Contacts the last sync run failed to write. It is cleared at the start of each run and
     * handed to the failed-records screen afterwards.
     */
    private ArrayList<ShowListItem> failedItems = new ArrayList<>();
    /**
     * Written on the UI thread and read by the sync thread between items, hence volatile.
     */
    private volatile boolean syncCancelled = false;
    /**
     * Created during construction, so it handles its messages on the looper of the thread that
     * constructs the fragment.
     */
    private SyncHandler handler = new SyncHandler(this);


    /**
     * User ids whose visibility has already been requested, so refreshing or re-expanding a
     * department does not request them again.
     */
    private List<String> expandedIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field below keeps its default.
        Bundle args = getArguments();
        if (args != null) {
            organization = args.getParcelable(EmployeeTreeActivity.ORG_DATA_KEY);
            // A missing mode gives null here; init() replaces null with NO_SELECT.
            selectedMode = (UserSelectActivity.SelectMode) getArguments().getSerializable("DATA_SELECTED_MODE");
            selectAction = (UserSelectActivity.SelectAction) getArguments().getSerializable("DATA_SELECT_ACTION");
            hideMe = getArguments().getBoolean("IS_HIDE_ME");
            fromCordova = getArguments().getBoolean("fromcordova");
            fromContact = getArguments().getBoolean("contact");
            selectedContacts = getArguments().getParcelableArrayList("SELECT_CONTACTS_CALLBACK");
            selectedUserRequest = getArguments().getParcelable("data_selected_userid_list");
            if (fromCordova){
                filterSenior = getArguments().getBoolean("IS_MANDATORY_FILTER_SENIOR", false);
            }

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The organization must already be set here, because its name goes into the title below.
        View view = inflater.inflate(R.layout.fragment_organization, container, false);
        treeListView = view.findViewById(R.id.contact_tree_view);
        searchListView = view.findViewById(R.id.lw_contact_search);
        syncTitleView = view.findViewById(R.id.tv_contact_title);
        searchMoreView = view.findViewById(R.id.title_bar_contact_tree_search_more);
        titleView = view.findViewById(R.id.title_bar_contact_tree_title);
        titleView.setText(organization.mName);
        selectUserHead = view.findViewById(R.id.select_user_contact_head);
        selectUserHead.setSyncActionListener(this);
        okButton = view.findViewById(R.id.async_contact_to_mobile_ok);
        // The ok button starts gray, the same look updateOkButton gives it when nothing is
        // selected.
        okButton.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
        // The search header is built in code and attached to the tree only by init() in NO_SELECT
        // mode.
        searchHeadView = new SearchHeadView(mActivity);
        searchHeadView.setHint(R.string.action_search);
        // The progress dialog is built once here and reused for every sync run.
        initSyncDialog();
        return view;
    }



    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        // init() must come first: it defaults selectedMode and creates treeAdapter, and both the
        // branch below and bindListeners use them.
        init();
        if (UserSelectActivity.SelectMode.SELECT.equals(selectedMode) || UserSelectActivity.SelectMode.SEND_MESSAGES.equals(selectedMode)) {
            rootView.findViewById(R.id.title_bar_contact_tree_layout).setVisibility(View.GONE);
            // Detaching and re-attaching the adapter after changing its selection modes makes the
            // list rebuild its rows under the new modes.
            treeListView.setAdapter(null);
            treeAdapter.setSelectionModes(fromCordova, fromContact);
            treeListView.setAdapter(treeAdapter);
        }
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu items are rebuilt each time the fragment resumes, so they follow the current
        // ownership and organization settings.
        reloadEmployees();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void reloadEmployees() {
        loadMenuItemsAsync(EmployeeListCallback.create(this));
    }

    /**
     * Shows the more button only outside sync mode and only when at least one menu item exists.
     * For example, the owner of an organization where sync is not allowed gets an empty list and
     * no button.
     */
    void updateMoreVisibility(final List items) {
        if (!syncMode && !CollectionUtils.isEmpty(items)) {
            searchMoreView.setVisibility(View.VISIBLE);
        } else {
            searchMoreView.setVisibility(View.GONE);
        }
    }

    /**
     * Main window in which synchronization progress will be shown.
     */
    private void initSyncDialog() {
        // The maximum of 100 matches the percentage that SyncHandler computes for each progress
        // update.
        syncProgressDialog = new CommonAlertDialog(mActivity).setStyle(CommonAlertDialog.Style.PROGRESS)
                .hideTitle()
                .setDescText(getResources().getString(R.string.syncing_contact))
                .hideRightButton()
                .setProgressMax(100);
        syncProgressDialog.setDismissListener(EmployeeDismissListener.create(this));
    }

    /**
     * Called when the progress window goes away, which stops the running synchronization.
     */
    void onSyncCancel(final DialogInterface dialog) {
        // Only raises the flag. The sync thread checks it before each item, so an item that is
        // already being written still completes.
        syncCancelled = true;
    }

    /**
     * Wires the click handlers by mode. The select modes get tree touch and item handlers.
     * NO_SELECT gets a tree item handler, the search-header focus handler, the selection-head
     * search callbacks, the search-list handlers and the back button. Any other mode gets only the
     * ok and more buttons.
     */
    private void bindListeners() {
        okButton.setOnClickListener(EmployeeCancelClickListener.create(this));
        searchMoreView.setOnClickListener(EmployeeOkClickListener.create(this));

        if (selectedMode.equals(UserSelectActivity.SelectMode.SELECT) || selectedMode.equals(UserSelectActivity.SelectMode.SEND_MESSAGES)) {
            treeListView.setOnTouchListener(EmployeeTouchListener.create(this));

            treeListView.setOnItemClickListener(EmployeeItemSelectListener.create(this));

        } else if (selectedMode.equals(UserSelectActivity.SelectMode.NO_SELECT)) {
            treeListView.setOnItemClickListener(EmployeeItemLongClickListener.create(this));

            searchHeadView.getEditTextSearch().setOnFocusChangeListener(EmployeeFocusListener.create(this));
            selectUserHead.setSelectUserSearchListener(new SelectUserHead.SearchListener() {

                @Override
                public void onSearched(List<? extends ShowListItem> items, List<String> ids) {
                    // Search results can arrive after the fragment is detached; they are ignored
                    // then.
                    if (!isAdded()) {
                        return;
                    }
                    treeListView.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                    //添加除去的数据的选择状态
                    for (ShowListItem selectedItem : selectUserHead.getSelectedContact()) {

                        for (ShowListItem item : items) {
                            if (selectedItem.getId().equals(item.getId())) {
                                item.select(true);
                            }
                        }
                    }
                    searchAdapter.clear();
                    searchAdapter.addAll(items);
                    // Visibility for the matched ids is requested after the list is filled, and
                    // its callback updates the rows.
                    loadEmployeesByIds(ids);
                }

                @Override
                public void onSearchExit() {
                    treeListView.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                }

                @Override
                public void onUnselect(ShowListItem item) {
                    // getPosition gives -1 when the item is not among the current results, and
                    // then nothing changes.
                    int position = searchAdapter.getPosition(item);
                    if (-1 != position) {
                        ((ShowListItem) searchAdapter.getItem(position)).select(false);
                        searchAdapter.notifyDataSetChanged();
                    }

                }
            });

            searchListView.setOnTouchListener(EmployeeSearchTouchListener.create(this));

            searchListView.setOnItemClickListener(EmployeeItemClickListener.create(this));

            getView().findViewById(R.id.title_bar_contact_tree_back).setOnClickListener(EmployeeViewClickListener.create(this));

        }
    }

    void onSyncButtonClick(final View view) {
        // Refuses with a toast when nothing is selected; otherwise it asks for confirmation before
        // any contact is written.
        if (CollectionUtils.isEmpty(selectUserHead.getSelectedContact()))    {
            ToastUtils.showToast(getResources().getString(R.string.select_user_zero));
            return;
        }
        CommonAlertDialog syncConfirmDialog = new CommonAlertDialog(mActivity, CommonAlertDialog.Style.SIMPLE)
                .setContentRes(R.string.ask_to_sync_contact_to_mobile)
                .setPositiveListener(EmployeeItemListener.create(this));
        syncConfirmDialog.show();
    }

    void onSyncConfirmed(final DialogCallbacks alertDialog) {
        // Confirmation leads straight to writing the selected contacts.
        startSyncContacts();
    }

    void onSearchMoreClick(final View view) {
        // The menu is built off the UI thread and handed to the callback created here, which gets
        // the item labels.
        loadMenuItemsAsync(EmployeeGroupCallback.create(this));
    }

    /**
     * Hides the IME when the user touches the list.
     */
    boolean onSearchTouch(final View view, final MotionEvent motionEvent) {
        // Returning false lets the touch still reach the list for scrolling and clicks.
        KeyboardUtil.hideKeyboard(mActivity);
        return false;
    }

    /**
     * With a UserSelectActivity host, an employee tap picks or toggles the employee through the
     * activity; with any other host an employee tap does nothing. A department tap expands or
     * collapses it.
     */
    void onTreeItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        OrgNode item = (OrgNode) parent.getItemAtPosition(position);
        if (item.toItemGroup() == OrgNode.MemberType.Employee) {
            EmployeesTreeResponseJson.Employee employee = (EmployeesTreeResponseJson.Employee) item;
            if(mActivity instanceof UserSelectActivity) {
                UserSelectActivity activity = (UserSelectActivity) mActivity;
                // Single pick from a cordova contact request. The selection is passed through
                // SelectedItemsHolder, and the activity finishes with RESULT_OK and an empty
                // intent.
                if (fromCordova && fromContact){
                    item.select();
                    selectUserHead.onItemChecked(employee.toEmployee());
                    UserSelectActivity.SelectedItemsHolder.setSelectedItems(selectUserHead.getSelectedContact());
                    Intent dataIntent = new Intent();
                    mActivity.setResult(Activity.RESULT_OK, dataIntent);
                    mActivity.finish();
                }else if (item.selected || activity.canSelectMore()) {
                    if (!item.selected && activity.isSingleContactSelected()) {
                        return;
                    }
                    item.select();
                    activity.notifyItemSelection(employee.toEmployee());
                    refresh();
                } else {
                    // When the activity has no room left, the limit alert for the current select
                    // action is shown instead.
                    Navigator.showSelectLimitAlert(activity, selectAction);
                }
            }
        } else {
            expandOrganization(item);
        }
    }

    /**
     * Outside sync mode an employee tap opens the profile. Inside it, the tap toggles the employee
     * within maxSelectCount: with 500 already chosen, a new tap only shows sync_max_alert, while a
     * chosen employee can still be cleared. Department taps expand or collapse.
     */
    void onSelectItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        OrgNode node = (OrgNode) parent.getItemAtPosition(position);
        if (node.toItemGroup() == OrgNode.MemberType.Employee) {
            if (!syncMode) {
                // open personal information interface
                openPersonalInfo((EmployeesTreeResponseJson.Employee) node);
            } else {
                if (node.selected || canSelectMore()) {
                    EmployeesTreeResponseJson.Employee employee =
                            (EmployeesTreeResponseJson.Employee) node;
                    node.select();

                    // Pushes the change to the selection listeners, then refresh() redraws the
                    // tree from the updated flags.
                    onItemSelectChanged(employee.toEmployee());
                    refresh();
                    updateOkButton();
                } else {
                    ToastUtils.showToast(getResources().getString(R.string.sync_max_alert));
                }
            }
        } else {
            expandOrganization(node);
        }
    }

    /**
     * Shows a dialog to user to initiate a search session.
     */
    void showSearchDialog(final View view, final boolean focusState) {
        // Only a gain of focus opens the search; a loss of focus is ignored.
        if (!focusState) {
            return;
        }

        final EmployeeSearchFragment searchFragment = new EmployeeSearchFragment();
        if (searchFragment.isVisible()) {
            return;
        }

        final Bundle bundle = new Bundle();
        // The search dialog is limited to this organization through its code.
        bundle.putString("data_org_code", organization.mOrgCode);
        searchFragment.setArguments(bundle);

        searchFragment.show(getFragmentManager(), "Contact_Search");
        // Clearing focus lets the next focus gain open the dialog again.
        searchHeadView.clearFocus();
    }

    boolean onSearchEditTouch(final View view, final MotionEvent motionEvent) {
        // Hides the keyboard bound to the selection head's input and returns false, so the touch
        // still reaches the list.
        KeyboardUtil.hideKeyboard(mActivity, selectUserHead.searchInput);
        return false;
    }

    /**
     * Toggles a search result within maxSelectCount, redraws its row directly instead of
     * refreshing the whole list, and then empties the head's query.
     */
    void onSearchItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Employee employee = (Employee) parent.getItemAtPosition(position);
        if (employee.mSelect || canSelectMore()) {
            employee.select();
            ContactListItemView itemView = (ContactListItemView) view;
            itemView.setItem(employee);

            onItemSelectChanged(employee);
            selectUserHead.searchInput.setText("");
        } else {
            ToastUtils.showToast(getResources().getString(R.string.sync_max_alert));
        }
    }

    /**
     * The title-bar back button leaves sync mode without closing the screen; outside sync mode it
     * closes the activity with a left-to-right slide.
     */
    void onBackClick(final View view) {
        if (syncMode) {
            KeyboardUtil.hideKeyboard(new WeakReference<Activity>(mActivity));
            exitSyncMode();
        } else {
            mActivity.finish();
            mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    final void showMoreEmployeeDialog(final List<String> items) {
        final WorkplusBottomPopDialog dialog = new WorkplusBottomPopDialog();
        // The labels are copied into an array for the bottom dialog. The dialog itself goes to the
        // listener, so the handler for the chosen label can dismiss it.
        final String[] itemArray = items.toArray(new String[0]);
        dialog.setItemNames(itemArray);
        dialog.setItemListener(EmployeeSearchListener.create(this, dialog));
        dialog.show(getChildFragmentManager(), "show_more_employee_tree");
    }


    /**
     * Matches the chosen label against the localized strings, so the labels have to come from the
     * same resources that buildMenuItems uses.
     */
    void onMoreMenuItemClick(WorkplusBottomPopDialog dialog, String text) {
        dialog.dismiss();

        // for synchronizing contacts
        if (getResources().getString(R.string.sync_contact_to_mobile).equals(text)) {
            // Write permission is requested first, and read permission only after write is
            // granted. Sync mode starts only when both are granted; a denial of either shows the
            // denied-permission notice.
            PermissionManager.getInstance().requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_CONTACTS},
                    new PermissionCallback() {
                        @Override
                        public void onAllPermissionsGranted() {
                            PermissionManager.getInstance().requestPermissions(
                                    OrganizationTreeFragment.this,
                                    new String[]{Manifest.permission.READ_CONTACTS},
                                    new PermissionCallback() {
                                        @Override
                                        public void onAllPermissionsGranted() {
                                            enterSyncMode();
                                        }

                                        @Override
                                        public void onPermissionDenied(String deniedPermission) {
                                            KeyboardUtil.showPermissionDenied(getContext(), deniedPermission);
                                        }
                                    });
                        }

                        @Override
                        public void onPermissionDenied(String deniedPermission) {
                            KeyboardUtil.showPermissionDenied(getContext(), deniedPermission);
                        }
                    });

        }

        // for exiting the organization
        if (getResources().getString(R.string.exit_organization).equals(text)) {
            // The owner cannot leave, so only an informational dialog with a single button is
            // shown.
            if (AccountManager.getInstance().getLoginUserId(getActivity()).equals(organization.mOwner)) {
                new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.SIMPLE)
                        .setContentRes(R.string.admin_not_allow_exit_org)
                        .hideLeftButton()
                        .show();
            } else {
                // Other members must confirm before the exit request is sent.
                new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.SIMPLE)
                        .setContentRes(R.string.ask_exit_organization)
                        .setPositiveListener(EmployeeExitConfirmListener.create(this))
                        .show();
            }
        }
    }



    void onExitConfirmed(final DialogCallbacks callback) {
        // On success the fragment finishes. Errors go to the shared error handler and the screen
        // stays open.
        OrganizationManager.getInstance().quitOrganization(mActivity, organization.mOrgCode, new OrganizationManager.SuccessCallback() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }


    public void loadEmployeesByIds(final List<String> ids) {
        // Requests visibility for the search matches; the result comes back through the callback
        // created here.
        ContactVisibilityCache.getInstance().fetchVisibilityAsync(getActivity(), ids, EmployeeUsersCallback.create(this));
    }

    void onSearchDataChanged(final List list) {
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the menu items in a background thread and provides them to the caller
     * in the UI thread.
     * @param callback will be executed on UI thread when build of menu items get completed.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadMenuItemsAsync(final ResultCallback<List<String>> callback) {
        // The task runs on the app's ThreadPool executor rather than AsyncTask's default serial
        // executor, so it does not queue behind other AsyncTasks.
        final AsyncTask<Void, Void, List<String>> task = new AsyncTask<Void, Void, List<String>>() {

            @Override
            protected List<String> doInBackground(Void... params) {
                return buildMenuItemsInBackground(params);
            }

            @Override
            protected void onPostExecute(final List<String> items) {
                // onPostExecute runs on the UI thread, so the callback may touch views.
                deliverResult(items);
            }

            /**
             * Returns the list of menu items that will be shown in the organization
             * menu.
             */
            protected List<String> buildMenuItemsInBackground(final Void... params) {
                return buildMenuItems();
            }

            /**
             * Delivers the results back on UI thread.
             */
            protected void deliverResult(final List<String> items) {
                callback.onResult(items);
            }
        };
        task.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Builds the list of menu items based on functionality enabled
     * in the settings, for the right menu item in organization
     * contacts list.
     */
    @NonNull
    private List<String> buildMenuItems() {

        // The exit item is added first and may be removed again. For the owner, with sync allowed,
        // the result is only the sync item. For a member, with exit allowed and sync not allowed,
        // it is only the exit item.
        final List<String> items = new ArrayList<>();

        items.add(getString(R.string.exit_organization));

        if (canSyncContacts()) {
            items.add(getString(R.string.sync_contact_to_mobile));
        }

        //If you are an administrator or you do not allow users to exit the organization. The exit of the organization is not displayed
        if (AccountManager.getInstance().getLoginUserId(getActivity()).equals(organization.mOwner)
                || !AppConfig.getInstance().isExitOrgAllowed()) {
            items.remove(getString(R.string.exit_organization));
        }

        return items;
    }

    /**
     * Requires org mode 1. In a restricted organization only a senior employee qualifies, and a
     * missing employee record for the login user means no sync.
     */
    private boolean canSyncContacts() {
        if (AppConfig.getInstance().getOrgMode() != 1) {
            return false;
        }
        if (OrganizationSettingsCache.getInstance().isRestricted(organization.mOrgCode)) {
            String userId = AccountManager.getInstance().getLoginUserId(getActivity());
            Employee user = EmployeeManager.getInstance().getEmployee(getActivity(), userId, organization.mOrgCode);
            return user != null && user.senior;
        }

        return true;
    }

    /**
     * With 3 contacts selected, the button turns black and shows ok_with_num filled with "3". With
     * none, it goes back to gray and the plain ok text.
     */
    private void updateOkButton() {
        int len = selectUserHead.getSelectedContact().size();
        if (len > 0) {
            okButton.setTextColor(getResources().getColor(R.color.common_item_black));
            okButton.setText(getResources().getString(R.string.ok_with_num, len + ""));
        } else {
            okButton.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
            okButton.setText(getResources().getString(R.string.ok));
        }
    }

    /**
     * Starts synchronization of contacts in a separate progress window
     * so that various events can be catched while it progresses.
     */
    private void startSyncContacts() {
        // Resets the flag, because dismissing the dialog on an earlier run may have left it true,
        // which would stop this run before its first item.
        syncCancelled = false;
        syncProgressDialog.show();
        // Progress is reset after showing, since the same dialog serves every run.
        syncProgressDialog.setProgress(0);
        // The writer is built on the activity's content resolver.
        final ContentResolver resolver = mActivity.getContentResolver();
        final ContactSaver saver = new ContactSaver(resolver);
        // Writing happens on a separate thread; progress and the final counts come back only
        // through handler.
        final Thread task = new Thread(EmployeeLoadTask.create(this, saver));
        task.start();
    }

    /**
     * Synchronizes the contacts in background thread so that
     * everything will be smooth.
     */
    void runSyncContacts(final ContactSaver resolver) {
        try {
            // An interrupt during this half-second pause ends the run with no finish message, so
            // the progress dialog stays open.
            Thread.currentThread().sleep(500);
            final List<ShowListItem> items;
            int progress = 0;

            failedItems.clear();
            // Takes the selection head's list as it stands when the pause ends.
            items = selectUserHead.getSelectedContact();
            for (ShowListItem item : items) {
                // A cancelled run returns without the finish message, so the selection and sync
                // mode stay as they were.
                if (syncCancelled) {
                    return;
                }
                final boolean result = resolver.addItemToContacts(item);
                if (result) {
                    // Only successes advance the progress, so the bar stops short when items fail:
                    // with 10 items and 2 failures, the last update is 8 * 100 / 10 = 80.
                    progress++;

                    final Message message = Message.obtain();
                    // progress update
                    message.what = 23;
                    message.arg1 = progress;
                    message.arg2 = items.size();
                    // Sending through handler moves the dialog update onto the handler's thread
                    // instead of this one.
                    handler.sendMessage(message);
                } else {
                    failedItems.add(item);
                }
            }

            final Message message = Message.obtain();
            // arg1 carries the written count and arg2 the failure count. The result dialog shows
            // both and uses arg2 to decide on the failed-records button.
            message.arg1 = progress;
            message.arg2 = failedItems.size();
            // synchronization finished
            message.what = 24;
            handler.sendMessage(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure lazy loading of tree structure is properly handled when user taps on an organization item.
     */
    private void expandOrganization(final OrgNode node) {
        // Handles three states. An expanded node collapses. A loaded but collapsed node expands
        // without a query. An unloaded node is fetched first and expanded when the reply arrives.
        if (node.expand) {
            node.expand = false;
            refresh();
        } else {
            if (node.loaded) {
                node.expand = true;
                refresh();
            } else {
                // Lazy load of the children and cache them
                final String id = node.id;
                final int level = node.level;
                loadingDialog.show();
                // Queries are silent in every mode except NO_SELECT.
                final ShareOptions options = ShareOptions.create().setSilent(UserSelectActivity.SelectMode.NO_SELECT != selectedMode).setCancelable(filterSenior);
                // The node's id and level identify the subtree to fetch.
                OrganizationManager.getInstance().loadEmployeesTree(AtworkApplication.appContext, organization.mOrgCode, id, level, options, new OrgApplyingCheckApi.EmployeesTreeCallback() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        loadingDialog.dismiss();
                        if (!ErrorHandler.handleError(errorCode)) {
                            ToastUtils.showToast(R.string.network_not_good);
                        }
                    }

                    @Override
                    public void onSuccess(List<EmployeesTreeResponseJson.DepartmentNode> departmentNodes) {
                        // The node must be a department here, since only departments reach this
                        // branch unloaded.
                        EmployeesTreeResponseJson.DepartmentNode departmentNode = (EmployeesTreeResponseJson.DepartmentNode) node;
                        // The reply's first node stands for the tapped department. Its children
                        // and employees are attached to the existing node, so they stay reachable
                        // from rootItems.
                        departmentNode.children = departmentNodes.get(0).children;
                        for (EmployeesTreeResponseJson.DepartmentNode child : departmentNode.children) {
                            // Newly loaded children and employees copy the parent's selection
                            // flag.
                            child.selected = node.selected;
                        }

                        departmentNode.employees = departmentNodes.get(0).employees;
                        for (EmployeesTreeResponseJson.Employee employee : departmentNode.employees) {
                            employee.selected = node.selected;
                        }
                        node.expand = true;
                        // loaded stays true, so later collapses and expansions reuse the children
                        // without another query.
                        node.loaded = true;
                        refresh();
                        loadingDialog.dismiss();
                    }
                });
            }
        }
    }

    private void openPersonalInfo(EmployeesTreeResponseJson.Employee item) {
        // Runs only in NO_SELECT mode. It fetches the full user first and opens the profile only
        // if the fragment is still attached to an activity.
        if (UserSelectActivity.SelectMode.NO_SELECT.equals(selectedMode)) {
            final UserApi.UserCallback callback = new UserApi.UserCallback() {
                @Override
                public void onSuccess(@NonNull final User user) {
                    if (getActivity() != null) {
                        final Intent intent = PersonalInfoActivity.newIntent(getActivity(), user);
                        startActivity(intent);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            };
            UserManager.getInstance().fetchUserById(mActivity, item.userId, item.domainId, callback);
        }
    }

    private void init() {
        // Covers a mode argument that was absent.
        if (null == selectedMode) {
            selectedMode = UserSelectActivity.SelectMode.NO_SELECT;
        }

        // Check if multi-select enabled to record the list of available contacts for selection
        boolean multiSelectEnabled = false;
        if (UserSelectActivity.SelectMode.SELECT.equals(selectedMode) || UserSelectActivity.SelectMode.SEND_MESSAGES.equals(selectedMode)) {
            if (mActivity instanceof UserSelectActivity) {
                final UserSelectActivity activity = (UserSelectActivity) mActivity;
                // In the select modes the host's allowed ids are kept so addNodeToAdapter can mark
                // those employees as selected.
                preselectedIds = activity.getAllowedIds();
            }

            multiSelectEnabled = true;
        }
        if (UserSelectActivity.SelectMode.NO_SELECT.equals(selectedMode)) {
            // Only browsing mode gets the search header here; sync mode removes it and puts it
            // back later.
            treeListView.addHeaderView(searchHeadView);
        }

        treeAdapter = new OrganizationTreeAdapter(mActivity, multiSelectEnabled, organization, this);
        searchAdapter = new ContactListAdapter(mActivity, true);

        treeListView.setAdapter(treeAdapter);
        searchListView.setAdapter(searchAdapter);

        // Root loading starts only after the adapters exist, because its success handler fills
        // treeAdapter through refresh().
        loadRootOrganizations();

        // Colleague info is laid over the tree unless the organization's navigation layout is
        // "none", in any letter case.
        if (!"none".equalsIgnoreCase(OrganizationSettingsCache.getInstance().getNaviLayout(organization.mOrgCode))) {
            ColleagueInfoUtils.showColleagueInfo(mActivity,treeListView,organization.mOrgCode);
        }
    }

    /**
     * Loads the top level of the organization tree.
     */
    public void loadRootOrganizations() {
        // A fresh controller is created on each load and replaces the one used by later
        // expansions.
        loadingDialog = new LoadingController(mActivity);
        loadingDialog.show();
        final ShareOptions options = ShareOptions.create().setSilent(UserSelectActivity.SelectMode.NO_SELECT != selectedMode).setCancelable(filterSenior);
        // Parent id "-1" and level 0 request the top level of the tree.
        OrganizationManager.getInstance().loadEmployeesTree(AtworkApplication.appContext, organization.mOrgCode, "-1", 0, options, new OrgApplyingCheckApi.EmployeesTreeCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                if (!ErrorHandler.handleError(errorCode)){
                    ToastUtils.showToast(R.string.network_not_good);
                }
            }

            @Override
            public void onSuccess(List<EmployeesTreeResponseJson.DepartmentNode> departmentNodes) {
                // Replaces rather than appends, so a reload drops any expanded subtrees and their
                // loaded children.
                rootItems.clear();
                for (OrgNode node : departmentNodes) {
                    rootItems.add(node);
                }
                refresh();
                loadingDialog.dismiss();
            }
        });
    }

    public void clearTree() {
        treeAdapter.clear();
    }

    /**
     * Also writes the organization back into the arguments, so a recreated fragment reads the new
     * one in onCreate. The adapter is updated only once it exists.
     */
    public void setOrganization(Organization organization) {
        this.organization = organization;
        if (getArguments() != null) {
            getArguments().putParcelable(EmployeeTreeActivity.ORG_DATA_KEY, this.organization);
        }
        if (treeAdapter != null) {
            treeAdapter.setOrganization(this.organization);
        }
    }

    /**
     * Rebuilds the adapter content from the loaded tree.
     */
    public void refresh() {
        // The host decides where current selections come from. A UserSelectActivity keeps its own
        // ids, while in an EmployeeTreeActivity they are the ids in the selection head; with any
        // other host the previous list is kept.
        if (mActivity instanceof UserSelectActivity) {
            selectedIds = ((UserSelectActivity) mActivity).getSelectedIds();
        } else if (mActivity instanceof EmployeeTreeActivity) {
            selectedIds = getSelectedContact();
        }
        if (treeAdapter != null) {
            treeAdapter.clear();
        }
        for (OrgNode node : rootItems) {
            // Roots are marked top and walked depth-first, so each expanded subtree appears
            // directly under its parent.
            node.top = true;
            addNodeToAdapter(node, true);
        }
    }

    /**
     * Builds a new list of ids from the selection head's items, in the head's order.
     */
    public List<String> getSelectedContact() {
        List<String> ids = new ArrayList<>();
        for (ShowListItem item : selectUserHead.getSelectedContact()) {
            ids.add(item.getId());
        }
        return ids;
    }

    /**
     * Clears the flags of departments fetched through onDepartmentSelected, then tells every
     * selection listener that all contacts in the head were removed.
     */
    public void unselectAll() {
        List<ShowListItem> selectedContact = selectUserHead.getSelectedContact();
        for (EmployeesTreeResponseJson.DepartmentNode department : employeesCache.keySet()) {
            setDepartmentSelected(department, false);
        }
        notifySelectionChanged(selectedContact, false);
    }

    /**
     * Adds the node and, when it is expanded, its children to the tree adapter,
     * restoring the selection state of employees.
     */
    private void addNodeToAdapter(OrgNode node, boolean top) {
        if (node instanceof EmployeesTreeResponseJson.Employee) {
            EmployeesTreeResponseJson.Employee employee = (EmployeesTreeResponseJson.Employee) node;
            // An employee counts as selected when its userId is in preselectedIds or selectedIds,
            // or matches the request's selectedEmpList or selectedContacts. The flag is recomputed
            // on every pass, so a flag set elsewhere lasts only if one of these sources holds the
            // id.
            node.selected = preselectedIds.contains(employee.userId) || selectedIds.contains(employee.userId);
            if (selectedUserRequest != null && !CollectionUtils.isEmpty(selectedUserRequest.selectedEmpList)) {
                for (Employee selectedEmployee : selectedUserRequest.selectedEmpList) {
                    if (selectedEmployee.getId().equals(employee.userId)) {
                        node.selected = true;
                        break;
                    }
                }
            }
            if (!CollectionUtils.isEmpty(selectedContacts)) {
                for (User user : selectedContacts) {
                    if (user.getId().equals(employee.userId)) {
                        node.selected = true;
                        break;
                    }
                }
            }
            // With hideMe the login user gets no row, but its node stays in the tree.
            if (!hideMe) {
                treeAdapter.add(node);
            } else if (!employee.userId.equals(AccountManager.getInstance().getLoginUserId(mActivity))) {
                treeAdapter.add(node);
            }
        } else {
            treeAdapter.add(node);
        }
        if (node.expand) {
            List<String> ids = new ArrayList<>();
            for (OrgNode child : node.getChildren()) {
                // Children take the caller's top value. Direct children of a root get true, and
                // deeper nodes get false because the recursion passes false.
                child.top = top;
                addNodeToAdapter(child, false);
                if (child instanceof EmployeesTreeResponseJson.Employee) {
                    EmployeesTreeResponseJson.Employee employee = (EmployeesTreeResponseJson.Employee) child;
                    // Only employees not requested before are gathered for the visibility fetch.
                    if (!expandedIds.contains(employee.userId)) {
                        ids.add(employee.userId);
                    }
                }
            }
            expandedIds.addAll(0, ids);
            // Runs for every expanded node on each refresh. When all of its employees are already
            // known, the list passed is empty.
            ContactVisibilityCache.getInstance().fetchVisibilityAsync(mActivity, ids, EmployeeUsersReceiver.create(this));
        }
    }

    void onTreeDataChanged(final List list) {
        if (treeAdapter != null) {
            treeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks every loaded occurrence of the item's id, then rebuilds. Each root is cast to a
     * department, so roots must be DepartmentNode instances.
     */
    @Override
    public void onItemChecked(ShowListItem item) {
        for (OrgNode node : rootItems) {
            setEmployeeSelected((EmployeesTreeResponseJson.DepartmentNode) node, item, true);
        }
        refresh();
    }

    @Override
    public void onItemUnchecked(ShowListItem item) {
        // The item is also dropped from the argument lists, because addNodeToAdapter would
        // otherwise mark it selected again during the refresh below.
        if (selectedUserRequest != null && !CollectionUtils.isEmpty(selectedUserRequest.selectedEmpList)) {
            selectedUserRequest.selectedEmpList.remove(item);
        }
        if (!CollectionUtils.isEmpty(selectedContacts)) {
            selectedContacts.remove(item);
        }
        for (OrgNode node : rootItems) {
            setEmployeeSelected((EmployeesTreeResponseJson.DepartmentNode) node, item, false);
        }
        refresh();
    }

    @Override
    public void onItemsAdded(List<? extends ShowListItem> items) {
        for (OrgNode node : rootItems) {
            setEmployeesSelected((EmployeesTreeResponseJson.DepartmentNode) node, items, true);
        }
        refresh();
    }

    @Override
    public void onItemsRemoved(List<? extends ShowListItem> items) {
        for (OrgNode node : rootItems) {
            setEmployeesSelected((EmployeesTreeResponseJson.DepartmentNode) node, items, false);
        }
        refresh();
    }

    /**
     * Direct employees are compared with every item at once, while subdepartments fall back to the
     * single-item walk once per item, so the cost grows with the number of items times the number
     * of nodes.
     */
    private void setEmployeesSelected(EmployeesTreeResponseJson.DepartmentNode department, List<? extends ShowListItem> items, boolean selected) {
        for (EmployeesTreeResponseJson.Employee employee : department.employees) {
            for (ShowListItem item : items) {
                if (employee.userId.equals(item.getId())) {
                    employee.selected = selected;
                }
            }
        }
        for (EmployeesTreeResponseJson.DepartmentNode child : department.children) {
            for (ShowListItem item : items) {
                setEmployeeSelected(child, item, selected);
            }
        }
    }

    /**
     * Walks every loaded subdepartment recursively and sets the flag of each employee whose userId
     * matches the item's id.
     */
    private void setEmployeeSelected(EmployeesTreeResponseJson.DepartmentNode department, ShowListItem item, boolean selected) {
        for (EmployeesTreeResponseJson.Employee employee : department.employees) {
            if (item.getId().equals(employee.userId)) {
                employee.selected = selected;
            }
        }
        for (EmployeesTreeResponseJson.DepartmentNode child : department.children) {
            setEmployeeSelected(child, item, selected);
        }
    }

    /**
     * Toggles the selection of a whole department, loading its employees first when not cached.
     */
    @Override
    public void onDepartmentSelected(final EmployeesTreeResponseJson.DepartmentNode department) {
        // A cached department toggles at once; applyDepartmentSelection still checks the limit
        // against the cached list.
        if (employeesCache.containsKey(department)) {
            applyDepartmentSelection(department, employeesCache.get(department), !department.isSelected());
        } else {
            // The loading controller comes from init(), so this path relies on the view having
            // been set up.
            if (mActivity != null) {
                loadingDialog.show();
            }
            // The limits are checked against the node's allEmployeeCount before any download, and
            // only when selecting. For example, a non-VOIP pick of a department with 501 employees
            // stops here.
            if (!department.isSelected()) {
                if (mActivity instanceof UserSelectActivity && exceedsSelectLimit(department)) {
                    Navigator.showSelectLimitAlert((UserSelectActivity) mActivity, selectAction);
                    loadingDialog.dismiss();
                    return;
                }
                if (mActivity instanceof EmployeeTreeActivity && syncMode && exceedsSyncLimit(department)) {
                    ToastUtils.showToast(getResources().getString(R.string.sync_max_alert));
                    loadingDialog.dismiss();
                    return;
                }
            }
            // In contact mode, selecting is dropped silently when a contact is already chosen or
            // the department holds more than one employee. A department of 3 is ignored, while one
            // of 1 is fetched.
            if (mActivity instanceof UserSelectActivity && ((UserSelectActivity) mActivity).isContactMode() && !department.isSelected()
                    && (((UserSelectActivity) mActivity).isSingleContactSelected() || 1 < department.allEmployeeCount)) {
                loadingDialog.dismiss();
            } else {
                final ShareOptions options = ShareOptions.create().setSilent(UserSelectActivity.SelectMode.NO_SELECT != selectedMode).setCancelable(filterSenior);
                OrganizationManager.getInstance().queryDepartmentEmployees(mActivity, organization.mOrgCode, department.id, options, new OrgApplyingCheckApi.EmployeeListCallback() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        loadingDialog.dismiss();
                        if (!ErrorHandler.handleError(errorCode)) {
                            ToastUtils.showToast(R.string.network_not_good);
                        }
                    }

                    @Override
                    public void onSuccess(List<Employee> employees) {
                        // The direction of the flip is taken from the department's flag when the
                        // reply arrives. The list is cached after applying, so it lacks the user
                        // whom removeSelf took out.
                        applyDepartmentSelection(department, employees, !department.isSelected());
                        employeesCache.put(department, employees);
                        loadingDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * For a UserSelectActivity host the limit, the department flags and the notification all go
     * through the activity. In sync mode inside an EmployeeTreeActivity they go through this
     * fragment and its listeners. With any other host, or outside sync mode, only removeSelf has
     * an effect.
     */
    void applyDepartmentSelection(EmployeesTreeResponseJson.DepartmentNode department, List<Employee> employees, boolean selected) {
        // removeSelf changes the list in place, so the caller's list, and later the cached one,
        // loses the user too.
        removeSelf(employees);
        if (mActivity instanceof UserSelectActivity) {
            UserSelectActivity activity = (UserSelectActivity) mActivity;
            // Selecting is refused as a whole when the activity cannot take all of the employees;
            // unselecting is never limited.
            if (selected && !activity.canSelectAll(employees)) {
                Navigator.showSelectLimitAlert(activity, selectAction);
                return;
            }
            setDepartmentSelected(department, selected);
            activity.notifySelectionChanged(employees, selected);
        }
        if (mActivity instanceof EmployeeTreeActivity && syncMode) {
            // Outside the limit only a toast appears, and neither the flags nor the listeners
            // change.
            if (selected && !canSelectAll(employees)) {
                ToastUtils.showToast(mActivity.getResources().getString(R.string.sync_max_alert));
            } else {
                setDepartmentSelected(department, selected);
                notifySelectionChanged(employees, selected);
                updateOkButton();
            }
        }
    }

    /**
     * Removes the current user from the list when the user is to be hidden.
     */
    private void removeSelf(List<Employee> employees) {
        if (hideMe) {
            Employee self = null;
            // Only the first matching entry is removed.
            for (Employee employee : employees) {
                if (User.isLoginUser(AtworkApplication.appContext, employee.userId)) {
                    self = employee;
                    break;
                }
            }
            if (self != null) {
                employees.remove(self);
            }
        }
    }

    private boolean exceedsSelectLimit(EmployeesTreeResponseJson.DepartmentNode department) {
        // Resolves to AppConfig.VOIP_MEMBER_COUNT_MAX when selectAction is VOIP and to 500 for
        // every other action. For example, a department of 501 exceeds the limit for a non-VOIP
        // action.
        return (!UserSelectActivity.SelectAction.DISCUSSION.equals(selectAction) && UserSelectActivity.SelectAction.VOIP.equals(selectAction)
                ? AppConfig.VOIP_MEMBER_COUNT_MAX : 500) < department.allEmployeeCount;
    }

    private boolean exceedsSyncLimit(EmployeesTreeResponseJson.DepartmentNode department) {
        // For example, a department of 500 passes and one of 501 exceeds the limit.
        return 500 < department.allEmployeeCount;
    }

    /**
     * Flags only the department and its subdepartments; employee flags come from the selection
     * callbacks and from refresh().
     */
    private void setDepartmentSelected(EmployeesTreeResponseJson.DepartmentNode department, boolean selected) {
        department.selected = selected;
        for (EmployeesTreeResponseJson.DepartmentNode child : department.children) {
            setDepartmentSelected(child, selected);
        }
    }

    public boolean canSelectMore() {
        // With 499 selected, 499 + 1 = 500 is still allowed; with 500 selected, the next pick is
        // refused.
        return selectUserHead.getSelectedNum() + 1 <= maxSelectCount;
    }

    public boolean canSelectAll(List<Employee> employees) {
        // Counts only employees the head does not hold yet. With 498 selected and 5 employees of
        // whom 2 are already held, the third new one makes 501 and the method returns false.
        int count = 0;
        for (Employee employee : employees) {
            if (!selectUserHead.containsContact(employee)) {
                count++;
                if (selectUserHead.getSelectedNum() + count > maxSelectCount) {
                    return false;
                }
            }
        }
        return true;
    }

    public void enterSyncMode() {
        syncMode = true;
        treeAdapter.setSelectedMode(true);
        treeListView.removeHeaderView(searchHeadView);
        titleView.setText(getResources().getText(R.string.sync_contact_to_mobile));
        // The head is notified before this fragment, so the head's list is updated before the tree
        // flags.
        selectionListeners.add(selectUserHead);
        selectionListeners.add(this);
        selectUserHead.setVisibility(View.VISIBLE);
        syncTitleView.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        searchMoreView.setVisibility(View.GONE);
        updateOkButton();
        // Search in the head is limited to employees of this organization.
        selectUserHead.setSearchModeAndOrgCodes(CollectionUtils.toList(organization.mOrgCode),
                SelectUserHead.SearchMode.employeeOnly());
    }

    public void exitSyncMode() {
        syncMode = false;
        treeAdapter.setSelectedMode(false);
        titleView.setText(mActivity.getResources().getText(R.string.contact_tree_title));
        // Puts back the search header that enterSyncMode removed.
        treeListView.addHeaderView(searchHeadView);
        // Clearing the listeners means a later enterSyncMode registers them once again, not twice.
        selectionListeners.clear();
        selectUserHead.setVisibility(View.GONE);
        syncTitleView.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        // The more button returns only in org mode 1, the same mode that canSyncContacts requires.
        if (AppConfig.getInstance().getOrgMode() == 1) {
            searchMoreView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Notifies the selection change of the items to all selection listeners.
     */
    public void notifySelectionChanged(List<? extends ShowListItem> items, boolean selected) {
        // Each listener gets the whole list at once, as added or as removed.
        for (ShowListItemCallback listener : selectionListeners) {
            if (selected) {
                listener.onItemsAdded(items);
                continue;
            }
            listener.onItemsRemoved(items);
        }
    }

    @Override
    public void onItemSelectChanged(ShowListItem item) {
        // The item's current flag decides between checked and unchecked, so callers toggle it
        // before calling.
        for (ShowListItemCallback listener : selectionListeners) {
            if (item.isSelect()) {
                listener.onItemChecked(item);
                continue;
            }
            listener.onItemUnchecked(item);
        }
        // The button count is updated after every listener has seen the change.
        updateOkButton();
    }

    @Override
    protected boolean onBackPressed() {
        // Closes through finish() and returns false.
        finish();
        return false;
    }

    /**
     * Shows the synchronization progress and result on the UI thread.
     */
    public static class SyncHandler extends Handler {
        /**
         * A weak reference keeps pending messages from holding the fragment; once it is collected,
         * messages are dropped.
         */
        private WeakReference<OrganizationTreeFragment> fragmentRef;

        public SyncHandler(OrganizationTreeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            final OrganizationTreeFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (message.what) {
                    // progress update
                    case 23:
                        // Percentage of items written so far. For example, 3 of 8 gives 300 / 8 =
                        // 37 with integer division.
                        fragment.syncProgressDialog.setProgress(message.arg1 * 100 / message.arg2);
                        break;
                    // synchronization finished
                    case 24:
                        {
                            // unselectAll must run before exitSyncMode, because exitSyncMode
                            // empties selectionListeners and no listener would then hear the
                            // removal.
                            fragment.unselectAll();
                            fragment.exitSyncMode();
                            fragment.syncProgressDialog.dismiss();
                            CommonAlertDialog resultDialog = new CommonAlertDialog(fragment.mActivity,
                                    CommonAlertDialog.Style.SIMPLE);
                            resultDialog.setContentText(fragment.getResources()
                                    .getString(R.string.sync_finish, "" + message.arg1, "" + message.arg2))
                                    .setLeftButtonText(fragment.getResources().getString(R.string.ok));
                            // With no failures only the OK button remains; otherwise the second
                            // button leads to the failed records.
                            if (message.arg2 == 0) {
                                resultDialog.hideRightButton();
                            } else {
                                resultDialog.setRightButtonText(fragment.getResources().getString(R.string.sync_check_fail_record))
                                        .setPositiveListener(EmployeeSyncFailedRecordsListener.create(fragment));
                            }
                            resultDialog.show();
                            break;
                        }
                    default:
                        break;
                }
            }
        }

        /**
         * "Check the failed records" of the result dialog: lists the contacts that were not
         * copied.
         */
        static void handleDialogAction(OrganizationTreeFragment fragment, DialogCallbacks callback) {
            // Hands over failedItems as the last run left them, so the list shows that run's
            // failures.
            fragment.startActivity(SyncContactFailedActivity.getIntent(fragment.mActivity, fragment.failedItems));
        }
    }

}
