/*
 * Dialog fragment that searches the employees of one organisation as the user types and lists the
 * matches. Each text change stamps a new UUID into searchToken and posts a SearchTask 800 ms
 * later. The task and showResults both drop work whose token no longer matches, so only the newest
 * input reaches the list. The listener classes in this package forward view events to the
 * package-private handlers here. Tapping a result fetches the full user, opens
 * PersonalInfoActivity and skips the next keyboard refocus on resume.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.theme.view.ThemeManager;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.StatusBarDialogFragment;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.manager.model.ShareOptions;
import com.selnotro.atwork.helper.EmployeeManager;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.adapter.EmployeeSearchAdapter;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;

import java.util.List;
import java.util.UUID;

/**
 * 组织架构里搜索来的员工
 */
public class EmployeeSearchFragment extends StatusBarDialogFragment {

    private static final String TAG = EmployeeSearchFragment.class.getSimpleName();

    private View rootLayout;
    private ImageView backButton;
    private EditText searchInput;
    private EmployeeSearchAdapter adapter;
    private ListView resultList;
    private ImageView cancelButton;
    /**
     * Token of the latest text change. SearchTask.run and showResults compare against it to
     * discard stale searches and stale responses.
     */
    private String searchToken;
    private TextView noResultText;
    private ImageView noResultImage;
    /**
     * Organisation code read from the arguments in initialize; it scopes both the main search and
     * the retry search.
     */
    private String mOrgCode;
    /**
     * 组织架构点进去是否需要对输入框获取焦点
     * */
    private boolean shouldFocusOnResume = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because a DialogFragment's style must be chosen before its dialog is
        // created.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        rootLayout = view.findViewById(R.id.ll_root);
        backButton = (ImageView) view.findViewById(R.id.title_bar_chat_search_back);
        resultList = (ListView) view.findViewById(R.id.search_list_view);
        searchInput = (EditText) view.findViewById(R.id.title_bar_chat_search_key);
        cancelButton = (ImageView) view.findViewById(R.id.title_bar_chat_search_cancel);
        noResultText = (TextView) view.findViewById(R.id.tv_no_result);
        noResultImage = (ImageView) view.findViewById(R.id.img_no_result);

        searchInput.setHint(R.string.action_search);

        resultList.setDivider(null);
        ThemeManager.getInstance().applyThemeToViews((ViewGroup) view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The background starts semi-transparent; afterTextChanged switches it to white once any
        // text is entered.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent_70);
        initialize();
    }

    @Override
    public void onStart() {
        super.onStart();

    }



    @Override
    public void onResume() {
        super.onResume();

        // Focus and keyboard are skipped once after handleItemClick clears the flag; resetting it
        // afterwards makes every later resume focus again.
        if (shouldFocusOnResume) {
            focusSearchInput();
        }
        shouldFocusOnResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Avoids calling getActivity for the keyboard when the fragment is no longer attached.
        if(isAdded()){
            KeyboardUtil.hideKeyboard(getActivity(), searchInput);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initialize() {


        // Requires an argument bundle: without one, getArguments() returns null and this line
        // throws NullPointerException. A missing key leaves mOrgCode null.
        mOrgCode = getArguments().getString("data_org_code");
        bindListeners();
        adapter = new EmployeeSearchAdapter(getActivity());


    }

    private void bindListeners() {
        resultList.setOnTouchListener(EmployeeSearchResultTouchListener.create(this));
        cancelButton.setOnClickListener(EmployeeSearchClearListener.create(this));
        resultList.setOnItemClickListener(EmployeeSearchItemClickListener.create(this));

        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // Every edit gets a new token, including one that empties the box, so any search
                // still pending is invalidated.
                searchToken = UUID.randomUUID().toString();
                // Empty text clears results at once, with no delay, and shows the list again in
                // place of the no-result views.
                if (StringUtils.isEmpty(s.toString())) {
                    adapter.clear();
                    cancelButton.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                    noResultText.setVisibility(View.GONE);
                    noResultImage.setVisibility(View.GONE);
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                    getDialog().getWindow().setBackgroundDrawableResource(R.color.white);

                    // Debounce example: typing "a" and then "ab" within 800 ms yields tokens T1
                    // and T2. The task for T1 runs, finds searchToken is T2 and does nothing, so
                    // only the T2 task searches for "ab".
                    new Handler().postDelayed(new SearchTask(searchToken, s.toString()), 800);
                }

            }
        });

        backButton.setOnClickListener(EmployeeSearchBackListener.create(this));
        rootLayout.setOnClickListener(EmployeeSearchCancelListener.create(this));
    }

    boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        KeyboardUtil.hideKeyboard(getActivity(), searchInput);
        // Returning false leaves the touch unconsumed, so the list still scrolls and still
        // delivers item clicks.
        return false;
    }

    void clearSearch(View view) {
        // Setting empty text also fires afterTextChanged, which clears the adapter, hides the
        // clear button and issues a new token.
        searchInput.setText("");
        adapter.clear();
    }

    void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows whose item is not an Employee are ignored.
        if (item instanceof Employee) {
            // Cleared before the user lookup so the resume after returning from the profile screen
            // does not pop the keyboard. If the lookup fails, it stays cleared until the next
            // onResume.
            shouldFocusOnResume = false;
            Employee employee = (Employee) item;
            UserManager.getInstance().fetchUserById(getActivity(), employee.userId, employee.domainId, new UserApi.UserCallback() {
                @Override
                public void onSuccess(User user) {
                    if (user != null) {
                        getActivity().startActivity(PersonalInfoActivity.newIntent(getActivity().getApplicationContext(), user));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });
        }
    }

    void onBackClick(View view) {
        closeSearch();
    }

    void onCancelClick(View view) {
        // Taps that reach the root layout close the search only when
        // AppConfig.dismissOnOutsideClick is set.
        if (AppConfig.dismissOnOutsideClick) {
            closeSearch();
        }
    }

    private void focusSearchInput() {
        searchInput.setFocusable(true);
        // Showing the keyboard is deferred by 100 ms through the activity's decor view, where
        // EmployeeSearchKeyboardTask then calls showKeyboard.
        getActivity().getWindow().getDecorView().postDelayed(EmployeeSearchKeyboardTask.create(this), 100);
    }

    void showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().
                getSystemService(android.app.Activity.INPUT_METHOD_SERVICE);
        // If the input method service is unavailable, the input is neither focused nor given a
        // keyboard.
        if (inputManager != null) {
            searchInput.requestFocus();
            inputManager.showSoftInput(searchInput, 0);
        }
    }

    private void closeSearch() {
        KeyboardUtil.hideKeyboard(getActivity(), searchInput);
        dismiss();
    }

    /**
     * Delayed search for one keyword, tagged with the token that was current when it was posted.
     * That token decides whether the search still runs and whether its results are shown.
     */
    public class SearchTask implements Runnable {

        private String requestToken;
        private String keyword;

        public SearchTask(String requestToken, String keyword) {
            this.requestToken = requestToken;
            this.keyword = keyword;
        }

        @Override
        public void run() {
            MobileDispatcher.IxnodorThreadStart();
            // only run if no newer input has replaced this search
            if (requestToken.equals(searchToken)) {
                // Detaches the adapter so old results disappear while the new search is in flight;
                // showResults attaches it again.
                resultList.setAdapter(null);
                adapter.setKey(keyword);
                ShareOptions options = ShareOptions.create()
                        .setSilent(false);
                // After the check above, searchToken equals requestToken, so responses come back
                // tagged with this task's token.
                EmployeeManager.getInstance().searchEmployees(AtworkApplication.appContext, mOrgCode, searchToken, keyword, options, new EmployeeManager.EmployeeListCallback() {
                    @Override
                    public void onEmployeesLoaded(String requestToken, List<Employee> employeeList) {
                        showResults(requestToken, employeeList);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // When ErrorHandler reports it did not handle the error, the task falls
                        // back to retrySearch with the same org code, token and keyword.
                        if(!ErrorHandler.handleError(errorCode, errorMsg)) {
                            retrySearch();
                        }
                    }
                });
            }
            MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
        }

        public void retrySearch() {
            // Uses the task's own token, so retry results pass through the same stale-token check
            // in showResults.
            EmployeeManager.getInstance().queryEmployees(AtworkApplication.appContext, mOrgCode, requestToken, keyword, new EmployeeManager.EmployeeSearchCallback() {
                @Override
                public void onEmployeesLoaded(String requestToken, List<Employee> employeeList) {
                    showResults(requestToken, employeeList);
                }

            });
        }

    }

    /**
     * Shows a response only if its token is still the latest, so a response for older input is
     * dropped. An empty result hides the list and shows the no-result text and image instead.
     */
    public void showResults(String responseToken, List<Employee> list) {
        if (responseToken.equals(searchToken)) {
            adapter.setEmployees(list);
            resultList.setAdapter(adapter);

            if (CollectionUtils.isEmpty(list)) {
                resultList.setVisibility(View.GONE);
                noResultText.setVisibility(View.VISIBLE);
                noResultImage.setVisibility(View.VISIBLE);
            } else {
                resultList.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.GONE);
                noResultImage.setVisibility(View.GONE);
            }
        }
    }


}
