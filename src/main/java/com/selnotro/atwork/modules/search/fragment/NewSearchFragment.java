/*
 * Drives a search screen. Each text change starts a delayed search, and results appear in a tabbed
 * ViewPager with one page per SearchType; an empty key shows a welcome panel instead. Each search
 * draws a new random searchId and posts a SearchRunnable after 800 ms. The runnable and every
 * loader callback compare their id with the fragment's current searchId, so work for an older key
 * is dropped. Each type records its outcome in searchResultStates, which decides between the
 * result pages and the empty view. onViewCreated must bind views before listeners and read the
 * types before building the adapters that use them.
 */
package com.selnotro.atwork.modules.search.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.db.service.dao.ChatSessionDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.cache.DiscussionCache;
import com.selnotro.atwork.cache.UserManager;
import com.selnotro.atwork.component.recyclerview.layoutManager.FlowLayoutManager;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.manager.model.ShareOptions;
import com.selnotro.atwork.helper.ContactVisibilityCache;
import com.selnotro.atwork.helper.EmployeeManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.loader.AppLoader;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.selnotro.atwork.modules.chat.search.ChatSearchManager;
import com.selnotro.atwork.modules.search.adapter.SearchPagerAdapter;
import com.selnotro.atwork.modules.search.adapter.WelcomeEntryAdapter;
import com.selnotro.atwork.modules.search.listener.SearchActionListener;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NewSearchFragment extends BaseFragment {

    private View backView;
    private EditText searchEdit;
    private ImageView clearView;
    private RecyclerView welcomeRecyclerView;
    private WelcomeEntryAdapter welcomeAdapter;
    private SearchPagerAdapter resultAdapter;
    private ViewPager resultViewPager;
    private RelativeLayout welcomeLayout;
    /**
     * Kept in step with the pager by onPageSelected, and used by setupTabs to pick which tab to
     * select once the tabs are built.
     */
    private int currentTabIndex = 0;
    private TabLayout tabLayout;
    private View emptyView;
    private View resultLayout;

    /**
     * Id of the latest search; any runnable or callback carrying a different id is treated as
     * stale.
     */
    private String searchId;
    private SearchType[] searchTypes;

    /**
     * The no-argument Handler posts to the looper of the thread that creates the fragment, so the
     * delayed search and its result handling run on that thread.
     */
    private Handler mHandler = new Handler();
    private SearchRunnable searchTask;
    private boolean searching;
    /**
     * Per-type outcome of the current search: null while waiting, true when the type found data,
     * false when it found none.
     */
    private Map<SearchType,Boolean> searchResultStates = new HashMap<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindListeners();
        // Must run before initAdapters, because both adapters are built from searchTypes.
        readArguments();
        initAdapters();
    }

    private void initAdapters() {
        welcomeAdapter = new WelcomeEntryAdapter(getActivity(), searchTypes);
        FlowLayoutManager manager = new FlowLayoutManager();
        // Lets the RecyclerView size itself from the flow layout's content.
        manager.setAutoMeasureEnabled(true);
        welcomeRecyclerView.setLayoutManager(manager);
        welcomeRecyclerView.setAdapter(welcomeAdapter);

        resultAdapter = new SearchPagerAdapter(getActivity());
        resultAdapter.registerTypes(searchTypes);
        resultAdapter.setListener(new SearchActionListener() {
            @Override public void onAction() {
                hideKeyboard();
            }
        });
        resultViewPager.setAdapter(resultAdapter);
        // setupWithViewPager creates one tab per adapter page, so setupTabs has to come after it
        // to find those tabs.
        tabLayout.setupWithViewPager(resultViewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // TabLayout takes the unselected colour first and the selected colour second; the tab
        // listener below reapplies the same pair to the custom tab views.
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.common_text_color_999), ContextCompat.getColor(getContext(), R.color.common_item_black));
        setupTabs();
    }

    void hideKeyboard() {
        KeyboardUtil.hideKeyboard(getActivity(), searchEdit);
    }

    private void bindViews(View view) {
        backView = view.findViewById(R.id.title_bar_chat_search_back);
        searchEdit = (EditText) view.findViewById(R.id.title_bar_chat_search_key);
        clearView = (ImageView) view.findViewById(R.id.title_bar_chat_search_cancel);
        welcomeRecyclerView = (RecyclerView) view.findViewById(R.id.rv_welcome_list);
        welcomeLayout = (RelativeLayout) view.findViewById(R.id.rl_search_welcome);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout_search);
        resultViewPager = (ViewPager) view.findViewById(R.id.vp_search_result);
        emptyView = view.findViewById(R.id.ll_no_result);
        resultLayout = view.findViewById(R.id.rl_search_result);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without a bundle, searchTypes stays null. The list is copied into an array of
            // matching size, which toArray fills and returns.
            List<SearchType> typeList = (List<SearchType>) bundle.getSerializable("ACTION_SEARCH_CONTENT");
            searchTypes = new SearchType[typeList.size()];
            searchTypes = typeList.toArray(searchTypes);
        }
    }

    private void setupTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (null != tab) {
                // Replaces the default tab label with the adapter's custom view for that page.
                // Only the tab matching currentTabIndex is selected.
                tab.setCustomView(resultAdapter.createTabView(getActivity(), i));
                if (currentTabIndex == i) {
                    tab.select();
                }
            }
        }

    }

    private void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the click to the monitoring agent
                List<Object> args = new ArrayList<>();
                args.add(view);
                MobileDispatcher.monitorListener(args,
                        "com/selnotro/atwork/modules/search/fragment/NewSearchFragment$$Lambda$2", "onClick",
                        "onClick(Landroid/view/View;)V");
                onBackClick(view);
            }
        });

        resultViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override public void onPageSelected(int position) {
                currentTabIndex = position;
            }
            @Override public void onPageScrollStateChanged(int state) {}
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Custom tab views ignore setTabTextColors, so the selected colour is set by hand
                // on the view's tv_custom text.
                if (tab.getCustomView() != null) {
                    TextView tvTabCustom = (TextView) tab.getCustomView().findViewById(R.id.tv_custom);
                    tvTabCustom.setTextColor(ContextCompat.getColor(getContext(), R.color.common_item_black));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView tvTabCustom = (TextView) tab.getCustomView().findViewById(R.id.tv_custom);
                    tvTabCustom.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color_999));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView tvTabCustom = (TextView) tab.getCustomView().findViewById(R.id.tv_custom);
                    tvTabCustom.setTextColor(ContextCompat.getColor(getContext(), R.color.common_item_black));
                }
            }
        });
        // Fires on every edit, including the setText("") done by the clear button, so clearing
        // also runs search("") and shows the welcome panel.
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while there is text.
                if(!StringUtils.isEmpty(s.toString())) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.GONE);
                }
                search(s.toString());
            }
        });
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the click to the monitoring agent
                List<Object> args = new ArrayList<>();
                args.add(view);
                MobileDispatcher.monitorListener(args,
                        "com/selnotro/atwork/modules/search/fragment/NewSearchFragment$$Lambda$3", "onClick",
                        "onClick(Landroid/view/View;)V");
                onClearClick(view);
            }
        });
    }

    void onBackClick(View view) {
        onBackPressed();
    }

    void onClearClick(View view) {
        // Setting the text triggers the watcher, which starts an empty search. The explicit
        // showWelcome then repeats the same view reset.
        searchEdit.setText("");
        showWelcome();
    }

    @Override
    protected boolean onBackPressed() {
        // Hides the keyboard before the screen closes.
        KeyboardUtil.hideKeyboard(getActivity(), searchEdit);
        finish();
        return false;
    }

    private void search(String key) {
        // A new id on every change, empty keys included, makes any pending runnable or loader
        // callback for the old key a no-op. Earlier posted tasks are not removed from the handler;
        // they still run but fail the id check. For example, typing "a" then "b" within 800 ms
        // posts two tasks, and only the one holding the second id does any work.
        searchId = UUID.randomUUID().toString();
        searching = true;
        // Clears the previous outcomes so that types reported earlier count as pending again.
        resetSearchStates();
        if (StringUtils.isEmpty(key)) {
            showWelcome();
        } else {
            searchTask = new SearchRunnable(searchId, key);
            // The 800 ms delay means only a key left unchanged that long leads to real queries.
            mHandler.postDelayed(searchTask, 800);
        }
    }

    private void showWelcome() {
        // Drops any shown results, shows the welcome panel, hides the empty and result views, and
        // returns the pager to its first page.
        resultAdapter.clearResults();
        welcomeLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        resultViewPager.setCurrentItem(0);
    }

    private void resetSearchStates() {
        for(Map.Entry<SearchType,Boolean> entry: searchResultStates.entrySet()){
            // Only keys already in the map are reset; a type that has never reported is simply
            // absent.
            entry.setValue(null);
        }
    }

    /**
     * True only when every recorded type reported no data. For example, {USER:false, APP:null}
     * gives false, {USER:false, APP:true} gives false, and {USER:false, APP:false} gives true. An
     * empty map gives true.
     */
    private boolean isAllSearchDone(){
        for(Boolean state: searchResultStates.values()){
            // Unboxes the Boolean, so a type with data stops the check at once.
            if(state == null || true == state) {
                return false;
            }
        }
        return true;
    }

    /**
     * Records the type's outcome first, so isAllSearchDone always sees at least this type.
     */
    private <V> void updateResultVisibility(SearchType type, List<V> result){
        boolean hasData = !CollectionUtils.isEmpty(result);
        searchResultStates.put(type, hasData);
        // An empty result shows the empty view only once every recorded type came back empty. One
        // non-empty result shows the result pages, whatever the other types say.
        if(CollectionUtils.isEmpty(result)){
            if(isAllSearchDone()) {
                emptyView.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                welcomeLayout.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            welcomeLayout.setVisibility(View.GONE);
        }
    }

    public boolean containsSearchType(SearchType type) {
        // Wraps the array in a list view to test membership; this assumes readArguments has set
        // searchTypes.
        List<SearchType> types = Arrays.asList(searchTypes);
        return types.contains(type);
    }

    public void setSearchResult(SearchType table, List<? extends ShowListItem> result) {
        resultAdapter.addResults(table, result);
    }

    public void mergeUserResults(List<ShowListItem>  list) {
        // Removes duplicates by id against the adapter's current user results. Incoming items are
        // not checked against each other: with existing ids [a,b] and incoming [b,c,c], toAdd
        // becomes [c,c].
        List<ShowListItem> toAdd = new ArrayList<>();
        List<ShowListItem> existingUsers = resultAdapter.getResults(SearchType.SEARCH_USER);
        for(ShowListItem item: list){
            boolean exist = false;
            for(ShowListItem jtem: existingUsers){
                if(item.getId().equals(jtem.getId())){
                    exist = true;
                    break;
                }
            }
            if(!exist){
                toAdd.add(item);
            }
        }
        // Appends to the list returned by getResults, then notifies the adapter so the page
        // redraws.
        existingUsers.addAll(toAdd);
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Delayed search for one key; results arriving after a newer search has started are ignored.
     */
    public class SearchRunnable implements Runnable {

        /**
         * Shadows the fragment's searchId. NewSearchFragment.this.searchId is the current one it
         * is compared against.
         */
        private String searchId;
        private String key;

        public SearchRunnable(String newId, String key) {
            searchId = newId;
            this.key = key;
        }
        @Override
        public void run() {
            // Thread start and end markers for the dispatcher bracket the whole body, so both
            // calls happen even when the id is stale.
            MobileDispatcher.IxnodorThreadStart();
            // A stale task does nothing here; only the runnable of the latest search clears
            // results and starts loaders.
            if(searchId.equals(NewSearchFragment.this.searchId)) {
                resultAdapter.clearResults();
                resultAdapter.setKey(key);
                // Each enabled type starts its own loader, passing this searchId through so each
                // callback can check it again.
                if(containsSearchType(SearchType.SEARCH_USER)){
                    searchUsers();
                }
                if(containsSearchType(SearchType.SEARCH_DISCUSSION)){
                    DiscussionCache.getInstance().loadDiscussionsForDomain(searchId, key, new DiscussionCache.DiscussionListCallback(){
                        @Override
                        public void onDiscussionsLoaded(String searchId, List discussionList) {
                            onDiscussionResult(searchId, discussionList);
                        }
                    });
                }
                if(containsSearchType(SearchType.SEARCH_APP)){
                    AppLoader.getInstance().loadAppsByGroup(searchId, key, new AppLoader.GroupAppsCallback(){
                        @Override
                        public void onLoaded(String searchId, List appList) {
                            onAppResult(searchId, appList);
                        }
                    });
                }
                if(containsSearchType(SearchType.SEARCH_MESSAGES)){
                    ChatSessionDao sessionDao = ChatSessionDao.getInstance();
                    // Loads every stored chat session and starts one message lookup per session.
                    List<ChatSession> sessionList = sessionDao.queryAllSessions();
                    // Shared by all session callbacks of this search, so the list builds up the
                    // message hits across sessions.
                    final List<SearchMessageItem> resultList = new ArrayList<>();
                    for(ChatSession session: sessionList){
                        ChatMessageService.getInstance().loadSessionMessages(AtworkApplication.appContext, searchId, key,
                                session.identifier, new ChatMessageService.SessionMessagesCallback(){
                            @Override
                            public void onMessagesLoaded(String searchId, List<PostMessage> messageList) {
                                onMessageResult(session, resultList, searchId, messageList);
                            }
                        } );
                    }
                }
                if(containsSearchType(SearchType.SEARCH_BING)){
                    // Builds up every Bing item reported for this search, so visibility reflects
                    // all batches so far.
                    final List<SearchBingItem> resultList = new ArrayList<>();
                    ChatSearchManager.getInstance().searchMessages(AtworkApplication.appContext, searchId, key,
                            new ChatSearchManager.BingSearchListener(){
                        @Override
                        public void onItemsFound(String searchId, List<SearchBingItem> itemList) {
                            onBingResult(resultList, searchId, itemList);
                        }
                    });
                }
            }
            MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
        }

        void onDiscussionResult(String searchId, List discussionList) {
            if(searchId.equals(NewSearchFragment.this.searchId)){
                setSearchResult(SearchType.SEARCH_DISCUSSION, discussionList);
                updateResultVisibility(SearchType.SEARCH_DISCUSSION, discussionList);
            }
        }

        void onAppResult(String searchId, List appList) {
            if(searchId.equals(NewSearchFragment.this.searchId)){
                setSearchResult(SearchType.SEARCH_APP, appList);
                updateResultVisibility(SearchType.SEARCH_APP, appList);
            }
        }

        /**
         * The items are built even for a stale id but are used only when the id is still current.
         */
        void onMessageResult(ChatSession session, List<SearchMessageItem> resultList, String searchId, List<PostMessage> messageList) {
            List<SearchMessageItem> sessionItems = new ArrayList<>();
            for(PostMessage message: messageList){
                SearchMessageItem item = new SearchMessageItem();
                item.session = session;
                item.content = message.getContentText();
                item.msgId = message.deliveryId;
                sessionItems.add(item);
            }
            if(searchId.equals(NewSearchFragment.this.searchId)) {
                setSearchResult(SearchType.SEARCH_MESSAGES, sessionItems);
                resultList.addAll(sessionItems);
                // Visibility uses the list built up across sessions, not this session's items. If
                // session A returns 0 hits and then session B returns 2, the state becomes false
                // after A and true after B.
                updateResultVisibility(SearchType.SEARCH_MESSAGES, resultList);
            }
        }

        void onBingResult(List<SearchBingItem> resultList, String searchId, List<SearchBingItem> itemList) {
            if(searchId.equals(NewSearchFragment.this.searchId)) {
                // Adds only the new batch to the adapter, while visibility is judged on the full
                // list built up so far.
                setSearchResult(SearchType.SEARCH_BING, itemList);
                resultList.addAll(itemList);
                updateResultVisibility(SearchType.SEARCH_BING, resultList);
            }
        }

        /**
         * Users are loaded only when AppConfig enables user search. Otherwise SEARCH_USER
         * visibility is updated from the employee results alone.
         * domainIds are added to the later user info request.
         */
        public void requestEmployeeSearch(@Nullable List<String> domainIds){
            // When enabled, users are loaded with page argument 1 and merged into the employee
            // results in onUserResult.
            if(AppConfig.getInstance().isUserSearchEnabled()) {
                UserManager.getInstance().loadUsers(searchId, key, 1, new UserManager.UserListCallback(){
                    @Override
                    public void onUsersLoaded(String searchId, List<User> userList) {
                        onUserResult(domainIds, searchId, userList);
                    }
                });
            } else {
                // Employee results set by the caller are already in the adapter, so their list
                // decides the SEARCH_USER state.
                updateResultVisibility(SearchType.SEARCH_USER, resultAdapter.getResults(SearchType.SEARCH_USER));
            }
        }

        void onUserResult(List<String> domainIds, String searchId, List<User> userList) {
            // Compares against the fragment's current id, as the discussion, app, message and
            // Bing handlers do.
            if(searchId.equals(NewSearchFragment.this.searchId)) {
                // Copies the users into ShowListItem form so they can be merged by id with the
                // employee entries.
                List<ShowListItem> resultList = new ArrayList<>();
                resultList.addAll(userList);
                mergeUserResults(resultList);
                // Visibility is judged on the merged list, so employee hits alone still count as
                // data.
                updateResultVisibility(SearchType.SEARCH_USER, resultAdapter.getResults(SearchType.SEARCH_USER));
                // Runs after the merge; domainIds are non-null only on the fallback path.
                requestUserInfo(domainIds, userList);
            }
        }

        public void searchUsers() {
            // Non-silent share options are passed to the primary employee search.
            ShareOptions options = ShareOptions.create().setSilent(false);
            EmployeeManager.getInstance().searchEmployees(AtworkApplication.appContext
                    , searchId
                    , key
                    , options
                    , new EmployeeManager.EmployeeListCallback() {
                @Override
                public void onEmployeesLoaded(String searchId, List<Employee> employeeList) {
                    if(searchId.equals(NewSearchFragment.this.searchId)) {
                        List<ShowListItem> resultList = new ArrayList<>();
                        resultList.addAll(employeeList);
                        setSearchResult(SearchType.SEARCH_USER, resultList);
                        // Primary path: the employee results are set, then the user step runs with
                        // no extra ids.
                        requestEmployeeSearch(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if(!ErrorHandler.handleError(errorCode, errorMsg)){
                        fallbackSearch();
                    }
                }

                public void fallbackSearch() {
                    EmployeeManager.getInstance().queryEmployees(AtworkApplication.appContext
                            , searchId, key
                            , new EmployeeManager.EmployeeSearchCallback() {

                                @Override
                                public void onEmployeesLoaded(String searchId, List<Employee> employeeList) {
                                    if(searchId.equals(NewSearchFragment.this.searchId)) {
                                        List<ShowListItem> resultList = new ArrayList<>();
                                        resultList.addAll(employeeList);
                                        setSearchResult(SearchType.SEARCH_USER, resultList);
                                        // Fallback path: the employees' user ids are passed along
                                        // as domainIds and end up in the visibility request.
                                        requestEmployeeSearch(Employee.toUserIdList(employeeList));
                                    }
                                }
                            }
                    );
                }
            });
        }

    }

    /**
     * Does nothing for a null or empty user list. Otherwise the ids of the users and of any
     * domainIds go into one list without duplicates being removed: users [u1,u2] with domainIds
     * [u2,e3] give [u1,u2,u2,e3].
     */
    public void requestUserInfo(@Nullable List<String> domainIds, List<User> userList){
        if(!CollectionUtils.isEmpty(userList)) {
            List<String> userIds = new ArrayList<>();
            userIds.addAll(User.toUserIdList(userList));
            if(!CollectionUtils.isEmpty(domainIds)) {
                userIds.addAll(domainIds);
            }
            ContactVisibilityCache.getInstance().fetchVisibilityAsync(getActivity(), userIds, new UserApi.UserListCallback(){
                @Override
                public void onUsersLoaded(List fetchedUsers) {
                    onUserInfoLoaded(fetchedUsers);
                }
            });
        }
    }

    /**
     * The fetched users are not read here; the adapter is only redrawn, to show whatever the
     * visibility fetch changed.
     */
    void onUserInfoLoaded(List<User> fetchedUsers) {
        resultAdapter.notifyDataSetChanged();
    }
}
