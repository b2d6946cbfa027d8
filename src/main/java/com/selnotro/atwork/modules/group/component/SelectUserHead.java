package com.selnotro.atwork.modules.group.component;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.cache.UserManager;
import com.selnotro.atwork.helper.EmployeeManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.manager.model.ShareOptions;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.adapter.SelectContactHeadAdapter;
import com.selnotro.atwork.modules.group.listener.ShowListItemCallback;
import com.selnotro.atwork.modules.group.listener.SyncActionListener;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Head of the contact pickers: a strip with the heads of the chosen contacts (a tap removes one)
 * and a search field. Locked contacts (already members, passed in by the caller) count against
 * the limits but are not shown and cannot be removed. Typing searches the local contacts and/or
 * the employees of the current organizations, as the search mode says, and hands the hits to the
 * search listener.
 */
public class SelectUserHead extends LinearLayout implements ShowListItemCallback, SelectContactHeadItemView.RemoveContactListener {

    /**
     * What the search field looks through: the user's contacts ("user") and/or the employees of
     * the organizations set with setSearchModeAndOrgCodes ("employee").
     */
    public static class SearchMode {

        public static final String USER = "user";

        public static final String EMPLOYEE = "employee";

        public static ArrayList<String> getAllOrgModes() {
            return new ArrayList<>(Arrays.asList(USER, EMPLOYEE));
        }

        public static ArrayList<String> employeeOnly() {
            return new ArrayList<>(Arrays.asList(EMPLOYEE));
        }

        public static ArrayList<String> userOnly() {
            return new ArrayList<>(Arrays.asList(USER));
        }
    }

    public interface SearchListener {
        /**
         * The hits of the current key (edited in place by the listener) and their ids.
         */
        void onSearched(List<? extends ShowListItem> items, List<String> filteredIds);

        /**
         * The search field was emptied.
         */
        void onSearchExit();

        /**
         * A chosen contact was removed in the head.
         */
        void onUnselect(ShowListItem item);
    }

    public interface SelectUserHeadListener {
        void onUsersLoaded(String searchKey, List users);
    }

    public EditText searchInput;

    /**
     * Locked contacts: counted and shown as selected in the lists, but not removable.
     */
    public List<ShowListItem> allowedContacts = new ArrayList<>();

    private List<ShowListItem> selectedContacts = new ArrayList<>();

    private HorizontalListView headListView;

    private SelectContactHeadAdapter headAdapter;

    private SearchListener searchListener;

    private SyncActionListener syncActionListener;

    private List<String> orgCodes = new ArrayList<>();

    private List<String> searchModes = SearchMode.userOnly();

    private UserSelectActivity.SelectMode selectMode = UserSelectActivity.SelectMode.SELECT;

    private Boolean filterSenior;

    private String searchKey;

    public SelectUserHead(Context context) {
        super(context);
        initView();
        bindListeners();
    }

    public SelectUserHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        bindListeners();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.component_select_user_head, this);
        headListView = view.findViewById(R.id.select_user_head_list);
        searchInput = view.findViewById(R.id.select_user_head_search);
        headAdapter = new SelectContactHeadAdapter(getContext(), this);
        headListView.setAdapter(headAdapter);
    }

    private void bindListeners() {
        headListView.setOnItemClickListener(SelectUserHeadItemClickListener.create(this));
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    public void setSelectUserSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setSyncActionListener(SyncActionListener syncActionListener) {
        this.syncActionListener = syncActionListener;
    }

    /**
     * Null org codes keep the ones set before (the broadcast of "all organizations" sends none).
     */
    public void setSearchModeAndOrgCodes(List<String> orgCodes, List<String> searchModes) {
        if (orgCodes != null) {
            this.orgCodes = new ArrayList<>(orgCodes);
        }
        if (searchModes != null) {
            this.searchModes = new ArrayList<>(searchModes);
        }
    }

    public void setSelectMode(UserSelectActivity.SelectMode selectMode, Boolean filterSenior) {
        this.selectMode = selectMode;
        this.filterSenior = filterSenior;
    }

    public void setNotAllowedSelectedContacts(List<? extends ShowListItem> items) {
        allowedContacts.clear();
        for (ShowListItem item : items) {
            if (item != null) {
                item.select(true);
                allowedContacts.add(item);
            }
        }
    }

    /**
     * A copy, so callers may pass it on to listeners that change the selection.
     */
    public List<ShowListItem> getSelectedContact() {
        return new ArrayList<>(selectedContacts);
    }

    public int getSelectedNum() {
        return selectedContacts.size();
    }

    public int getSelectedAndNotAllowedSelectedNum() {
        return selectedContacts.size() + allowedContacts.size();
    }

    /**
     * True when a contact with the item's id is chosen or locked.
     */
    public boolean containsContact(ShowListItem item) {
        return indexOf(selectedContacts, item) != -1 || indexOf(allowedContacts, item) != -1;
    }

    private static int indexOf(List<ShowListItem> items, ShowListItem item) {
        if (item == null || item.getId() == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (item.getId().equals(items.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onItemChecked(ShowListItem item) {
        if (indexOf(selectedContacts, item) == -1 && indexOf(allowedContacts, item) == -1) {
            selectedContacts.add(item);
        }
        refreshHead();
    }

    @Override
    public void onItemUnchecked(ShowListItem item) {
        int index = indexOf(selectedContacts, item);
        if (index != -1) {
            selectedContacts.remove(index);
        }
        refreshHead();
    }

    @Override
    public void onItemsAdded(List<? extends ShowListItem> items) {
        for (ShowListItem item : items) {
            if (indexOf(selectedContacts, item) == -1 && indexOf(allowedContacts, item) == -1) {
                selectedContacts.add(item);
            }
        }
        refreshHead();
    }

    @Override
    public void onItemsRemoved(List<? extends ShowListItem> items) {
        for (ShowListItem item : items) {
            int index = indexOf(selectedContacts, item);
            if (index != -1) {
                selectedContacts.remove(index);
            }
        }
        refreshHead();
    }

    private void refreshHead() {
        headAdapter.clear();
        headAdapter.addAll(selectedContacts);
        headListView.setLastSection();
    }

    void onHeadItemClick(AdapterView<?> parent, View view, int position, long id) {
        onRemove(headAdapter.getItem(position));
    }

    /**
     * Unselects a chosen contact: the sync screen or the picker hears of it (and tells this head
     * back), as does the search list.
     */
    @Override
    public void onRemove(ShowListItem item) {
        if (item == null || indexOf(selectedContacts, item) == -1) {
            return;
        }
        item.select(false);
        if (syncActionListener != null) {
            syncActionListener.onItemSelectChanged(item);
        } else if (getContext() instanceof UserSelectActivity) {
            ((UserSelectActivity) getContext()).notifyItemSelection(item);
        } else {
            onItemUnchecked(item);
        }
        if (searchListener != null) {
            searchListener.onUnselect(item);
        }
    }

    /**
     * Each key gets its own results; answers for an older key are dropped.
     */
    void search(final String key) {
        searchKey = key;
        if (StringUtils.isEmpty(key)) {
            if (searchListener != null) {
                searchListener.onSearchExit();
            }
            return;
        }
        final List<ShowListItem> results = new ArrayList<>();
        if (searchModes.contains(SearchMode.USER)) {
            UserManager.getInstance().loadUsers(key, key, -1, SelectUserHeadCallback.create((searchedKey, users) -> onResults(searchedKey, results, users)));
        }
        if (searchModes.contains(SearchMode.EMPLOYEE)) {
            ShareOptions options = ShareOptions.create().setSilent(UserSelectActivity.SelectMode.NO_SELECT != selectMode).setCancelable(filterSenior);
            EmployeeManager.getInstance().searchEmployees(getContext(), orgCodes, key, key, options, new EmployeeManager.EmployeeListCallback() {
                @Override
                public void onEmployeesLoaded(String respKey, List<Employee> employees) {
                    onResults(respKey, results, employees);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Without the server the stored employees are searched.
                    if (!ErrorHandler.handleError(errorCode, errorMsg)) {
                        EmployeeManager.getInstance().queryEmployeesFromDb(getContext(), orgCodes, key, key, (respKey, employees) -> onResults(respKey, results, employees));
                    }
                }
            });
        }
    }

    void onResults(String key, List<ShowListItem> results, List<? extends ShowListItem> found) {
        if (!key.equals(searchKey) || searchListener == null) {
            return;
        }
        if (!CollectionUtils.isEmpty(found)) {
            for (ShowListItem item : found) {
                if (indexOf(results, item) == -1) {
                    results.add(item);
                }
            }
        }
        List<ShowListItem> items = new ArrayList<>(results);
        List<String> ids = new ArrayList<>();
        for (ShowListItem item : items) {
            ids.add(item.getId());
        }
        searchListener.onSearched(items, ids);
    }
}
