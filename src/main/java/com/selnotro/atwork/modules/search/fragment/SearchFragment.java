/*
 * Runs one search per key typed in the dialog's text box and shows the hits in a single
 * adapter-backed list. Each text change clears the list, tags the key with a fresh random id and
 * queues runSearch half a second later. runSearch starts user, discussion, app, per-session
 * message and bing searches for the kinds enabled in searchTypes, all carrying that id. Every
 * answer comes back through resultHandler or onEmployeesFound. Those drop it unless isCurrent
 * still matches its id, then add it to the adapter and refresh the no-result label.
 */
package com.selnotro.atwork.modules.search.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.cache.DiscussionCache;
import com.selnotro.atwork.cache.UserManager;
import com.selnotro.atwork.helper.ContactVisibilityCache;
import com.selnotro.atwork.helper.EmployeeManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.manager.model.ShareOptions;
import com.selnotro.atwork.modules.app.loader.AppLoader;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.selnotro.atwork.modules.chat.search.ChatSearchManager;
import com.selnotro.atwork.modules.search.adapter.SearchResultAdapter;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.velbevan.db.service.dao.ChatSessionDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The classic full-screen search dialog: one list with a titled section per kind of hit (users,
 * groups, apps, chat messages, bing messages). In VOIP mode only users are looked for, the
 * current user is left out and a tapped user leads to the call-mode choice.
 */
public class SearchFragment extends DialogFragment {

    /**
     * What a tapped user leads to: the profile (DEFAULT) or a call (VOIP).
     */
    public enum Mode {
        DEFAULT, VOIP
    }

    /**
     * Receives the answers of one search; each carries the search id it was started with.
     */
    public interface SearchResultHandler {
        void onUsersResult(List<ShowListItem> items, String searchId, List<User> users);

        void onDiscussionsResult(String searchId, List<Discussion> discussions);

        void onAppsResult(String searchId, List<App> apps);

        void onSessionMessagesResult(ChatSession session, List<ShowListItem> items, String searchId, List<PostMessage> messages);

        void onChatSearchResult(List<ShowListItem> items, String searchId, List<SearchBingItem> bingItems);
    }

    /**
     * Passed to the adapter both when it is built in onCreateView and with each appended batch of
     * users or employees; VOIP also stops runSearch after the user search.
     */
    private Mode mode = Mode.DEFAULT;

    /**
     * All five kinds by default; setSearchType replaces the list, so passing no types searches
     * nothing.
     */
    private List<SearchType> searchTypes = new ArrayList<>(Arrays.asList(SearchType.SEARCH_USER, SearchType.SEARCH_DISCUSSION,
            SearchType.SEARCH_APP, SearchType.SEARCH_MESSAGES, SearchType.SEARCH_BING));

    private View backView;
    private View clearView;
    private View backdropView;
    private EditText searchEdit;
    private ListView resultListView;
    private View noResultView;
    private SearchResultAdapter adapter;

    /**
     * Created on the thread that builds the fragment, so runs queued by search execute there after
     * the delay.
     */
    private Handler handler = new Handler();

    /**
     * The id of the latest key; answers carrying any other id are stale and dropped by isCurrent.
     */
    private String searchId;
    private String searchKey;

    /**
     * Each method checks isCurrent first, so a reply for an old key, or one arriving after the
     * dialog is gone, changes nothing.
     */
    private final SearchResultHandler resultHandler = new SearchResultHandler() {
        @Override
        public void onUsersResult(List<ShowListItem> items, String id, List<User> users) {
            if (isCurrent(id) && !CollectionUtils.isEmpty(users)) {
                // items is the user list shared with the employee search of the same run, so both
                // sources accumulate into one list.
                items.addAll(users);
                adapter.appendResults(new ArrayList<ShowListItem>(users), mode);
                // Presence is fetched for the new users after they are shown; its callback is
                // built around this fragment.
                ContactVisibilityCache.getInstance().fetchVisibilityAsync(getActivity(), User.toUserIdList(users), SearchUserCallback.createUserCallback(SearchFragment.this));
                refreshEmptyView();
            }
        }

        @Override
        public void onDiscussionsResult(String id, List<Discussion> discussions) {
            // An empty list still reaches the adapter; only null is skipped.
            if (isCurrent(id) && discussions != null) {
                adapter.setDiscussions(discussions);
                refreshEmptyView();
            }
        }

        @Override
        public void onAppsResult(String id, List<App> apps) {
            if (isCurrent(id) && apps != null) {
                adapter.setApps(apps);
                refreshEmptyView();
            }
        }

        @Override
        public void onSessionMessagesResult(ChatSession session, List<ShowListItem> items, String id, List<PostMessage> messages) {
            if (!isCurrent(id) || CollectionUtils.isEmpty(messages)) {
                return;
            }
            // Each message becomes one row tied to its session, holding its text and delivery id:
            // three messages from one session give three rows with the same session.
            List<ShowListItem> sessionItems = new ArrayList<>();
            for (PostMessage message : messages) {
                SearchMessageItem item = new SearchMessageItem();
                item.session = session;
                item.content = message.getContentText();
                item.msgId = message.deliveryId;
                sessionItems.add(item);
            }
            // items is the one list shared by the callbacks of every session in this run, so it
            // grows across sessions.
            items.addAll(sessionItems);
            adapter.addChats(sessionItems);
            refreshEmptyView();
        }

        @Override
        public void onChatSearchResult(List<ShowListItem> items, String id, List<SearchBingItem> bingItems) {
            if (isCurrent(id) && !CollectionUtils.isEmpty(bingItems)) {
                items.addAll(bingItems);
                adapter.addBingItems(bingItems);
                refreshEmptyView();
            }
        }
    };

    public void setSearchAction(Mode mode) {
        this.mode = mode;
    }

    /**
     * The varargs array is copied into a new list; runSearch checks it for each kind.
     */
    public void setSearchType(SearchType... types) {
        searchTypes = new ArrayList<>(Arrays.asList(types));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A light full-screen theme without a title bar for the dialog.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        backdropView = view.findViewById(R.id.ll_root);
        backView = view.findViewById(R.id.title_bar_chat_search_back);
        searchEdit = view.findViewById(R.id.title_bar_chat_search_key);
        clearView = view.findViewById(R.id.title_bar_chat_search_cancel);
        resultListView = view.findViewById(R.id.search_list_view);
        noResultView = view.findViewById(R.id.tv_no_result);
        searchEdit.setHint(R.string.action_search);
        resultListView.setDivider(null);
        adapter = new SearchResultAdapter(getActivity(), mode);
        resultListView.setAdapter(adapter);
        // Bound after the adapter exists, since the text watcher's first search clears and fills
        // it.
        bindListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Focusing the box here fires handleFocusChange, which opens the keyboard as the dialog
        // appears.
        searchEdit.requestFocus();
    }

    private void bindListeners() {
        resultListView.setOnTouchListener(SearchTouchListener.createTouchListener(this));
        backView.setOnClickListener(SearchBackClickListener.createBackClickListener(this));
        clearView.setOnClickListener(SearchClearClickListener.createClearClickListener(this));
        backdropView.setOnClickListener(SearchBackdropClickListener.createBackdropClickListener(this));
        searchEdit.setOnFocusChangeListener(SearchFocusChangeListener.createFocusChangeListener(this));
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    /**
     * A touch on the results hides the keyboard; the list still scrolls.
     */
    boolean handleTouch(View view, MotionEvent event) {
        KeyboardUtil.hideKeyboard(getActivity(), searchEdit);
        return false;
    }

    /**
     * Back: closes the search.
     */
    void handleBackClick(View view) {
        KeyboardUtil.hideKeyboard(getActivity(), searchEdit);
        dismiss();
    }

    /**
     * Clear: empties the key, which also empties the results.
     */
    void handleClearClick(View view) {
        // The emptied text fires the watcher, and search with an empty key clears the list, hides
        // this button and queues no run.
        searchEdit.setText("");
    }

    /**
     * A tap on the backdrop around the results: drops the key and closes the search.
     */
    void handleBackdropClick(View view) {
        // Emptying the key first means a run already queued finds an empty searchKey and returns
        // before the dialog goes away.
        searchEdit.setText("");
        KeyboardUtil.hideKeyboard(getActivity(), searchEdit);
        dismiss();
    }

    void handleFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Only gaining focus opens the keyboard; losing it leaves the keyboard as is.
            KeyboardUtil.showKeyboard(getActivity(), view);
        }
    }

    /**
     * Each key gets a new id; the search runs after a short pause and answers of older ids are
     * dropped.
     */
    private void search(String key) {
        // A new id per key: typing "a" then "ab" gives two ids, and replies still tagged with the
        // first fail isCurrent.
        searchId = UUID.randomUUID().toString();
        searchKey = key;
        // The clear button shows only while there is a key.
        clearView.setVisibility(StringUtils.isEmpty(key) ? View.GONE : View.VISIBLE);
        adapter.clearAll();
        adapter.setKey(key);
        // Hidden until a reply arrives, so a key still waiting on its answers never shows the
        // no-result label.
        noResultView.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(key)) {
            // Empty keys queue nothing, so the list stays empty.
            handler.postDelayed(SearchRunnable.createRunnable(this), 500);
        }
    }

    boolean isCurrent(String id) {
        // Null ids never match, and a removed fragment rejects every reply, even one with the
        // latest id.
        return id != null && id.equals(searchId) && isAdded();
    }

    /**
     * Runs the search of the latest key (queued by search()); only the newest queued run does any
     * work.
     */
    void runSearch() {
        // Returns when the dialog is gone or the key was emptied during the delay.
        if (!isAdded() || StringUtils.isEmpty(searchKey)) {
            return;
        }
        // The id and key are read when the run starts, not when it was queued, so every queued run
        // searches the latest key under the latest id.
        final String id = searchId;
        final String key = searchKey;
        if (searchTypes.contains(SearchType.SEARCH_USER)) {
            searchUsers(id, key);
        }
        // VOIP mode looks only for users, so the other kinds are skipped even if listed in
        // searchTypes.
        if (Mode.VOIP.equals(mode)) {
            return;
        }
        if (searchTypes.contains(SearchType.SEARCH_DISCUSSION)) {
            DiscussionCache.getInstance().loadDiscussionsForDomain(id, key, SearchStringListCallback.createStringListCallback(resultHandler));
        }
        if (searchTypes.contains(SearchType.SEARCH_APP)) {
            AppLoader.getInstance().loadAppsByGroup(id, key, SearchAppCallback.createAppCallback(resultHandler));
        }
        if (searchTypes.contains(SearchType.SEARCH_MESSAGES)) {
            List<ShowListItem> messageItems = new ArrayList<>();
            // Each stored session is searched separately, all feeding one list of message rows.
            for (ChatSession session : ChatSessionDao.getInstance().queryAllSessions()) {
                ChatMessageService.getInstance().loadSessionMessages(AtworkApplication.appContext, id, key, session.identifier,
                        SearchChatCallback.createChatCallback(resultHandler, session, messageItems));
            }
        }
        if (searchTypes.contains(SearchType.SEARCH_BING)) {
            // Bing results get their own fresh list.
            ChatSearchManager.getInstance().searchMessages(AtworkApplication.appContext, id, key,
                    SearchChatListCallback.createChatListCallback(resultHandler, new ArrayList<ShowListItem>()));
        }
    }

    /**
     * Employees first (the server, or the stored ones when it cannot be reached), then the
     * contacts stored on the phone.
     */
    private void searchUsers(final String id, final String key) {
        // Shared by the employee callbacks and the user loader below so both add to one list.
        final List<ShowListItem> userItems = new ArrayList<>();
        ShareOptions options = ShareOptions.create().setSilent(false);
        EmployeeManager.getInstance().searchEmployees(AtworkApplication.appContext, id, key, options, new EmployeeManager.EmployeeListCallback() {
            @Override
            public void onEmployeesLoaded(String respKey, List<Employee> employees) {
                onEmployeesFound(respKey, userItems, employees);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // When ErrorHandler does not take the error itself, the employees are looked up
                // again with queryEmployees under the same id and key.
                if (!ErrorHandler.handleError(errorCode, errorMsg)) {
                    EmployeeManager.getInstance().queryEmployees(AtworkApplication.appContext, id, key,
                            (respKey, employees) -> onEmployeesFound(respKey, userItems, employees));
                }
            }
        });
        // The second source runs only when user search is enabled in AppConfig, alongside the
        // employee search.
        if (AppConfig.getInstance().isUserSearchEnabled()) {
            UserManager.getInstance().loadUsers(id, key, -1, SearchListCallback.createListCallback(resultHandler, userItems));
        }
    }

    void onEmployeesFound(String id, List<ShowListItem> userItems, List<Employee> employees) {
        // The id is the one the employee search was started with; an old one ends here.
        if (!isCurrent(id)) {
            return;
        }
        if (!CollectionUtils.isEmpty(employees)) {
            userItems.addAll(employees);
            adapter.appendResults(new ArrayList<ShowListItem>(employees), mode);
        }
        // Refreshed even for an empty answer so the no-result label can appear when nothing else
        // was found.
        refreshEmptyView();
    }

    /**
     * The presence of the found users arrived; the rows read it when redrawn.
     */
    void handleUserResult(List users) {
        // Ignored after the dialog is removed.
        if (isAdded()) {
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshEmptyView() {
        // Counts every row in the adapter, so any section with rows keeps the label hidden.
        noResultView.setVisibility(0 == adapter.getCount() ? View.VISIBLE : View.GONE);
    }
}
