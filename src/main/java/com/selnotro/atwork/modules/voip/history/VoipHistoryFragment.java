/*
 * Shows the VoIP meeting history as a RecyclerView of groups fed by MeetingGroupLoader, and starts
 * new VoIP meetings through user selection. History loads on every onStart, and also when the
 * static refresh broadcasts ACTION_REFRESH through LocalBroadcastManager; the receiver registered
 * in onCreate turns that broadcast into another loadHistory call. The start-call button checks for
 * a system call or a running meeting, seeds the selection with the login user and opens
 * UserSelectActivity with request code 1. An OK result adds the fresh login user to the held
 * selection and opens VoipSelectModeActivity. Focusing the search field opens a SearchFragment
 * dialog instead of typing in place.
 */
package com.selnotro.atwork.modules.voip.history;

import com.selnotro.atwork.infrastructure.utils.AudioRouteUtils;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.search.component.SearchHeadView;
import com.selnotro.atwork.modules.search.fragment.SearchFragment;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.modules.voip.adapter.VoipHistoryAdapter;
import com.selnotro.atwork.modules.voip.loader.MeetingGroupLoader;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class VoipHistoryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {
    private static final String TAG = VoipHistoryFragment.class.getSimpleName();
    private static final String ACTION_REFRESH = "action_refresh";
    // views
    private ImageView backButton;
    private TextView titleView;
    private TextView startCallButton;
    private SearchHeadView searchHead;
    private RecyclerView historyList;

    private VoipHistoryAdapter historyAdapter;

    // data
    private List<VoipMeetingGroup> groups;

    /**
     * Reloads the history when a broadcast with ACTION_REFRESH arrives, such as one sent by
     * refresh().
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_REFRESH.equals(intent.getAction())) {
                loadHistory();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH);

        // Registration uses the application context, which matches the unregister call in
        // onDestroy.
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(refreshReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voip_history, container, false);
        initViews(view);
        // Listeners are bound here, but the list is built in onActivityCreated and loading starts
        // in onStart, so groups and historyAdapter exist before the load that onStart starts
        // delivers a result.
        bindListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTexts();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadHistory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(refreshReceiver);
    }

    private void loadHistory() {
        // Loader id 0 is created on the first call and reused afterwards; forceLoad makes it query
        // again each time, so onStart and every refresh fetch new data.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onStartCallClicked uses for UserSelectActivity; a cancelled
        // selection does nothing.
        if (1 == requestCode) { //user select callback
            if (Activity.RESULT_OK == resultCode) {
                AtworkApplication.getLoginUser(new UserApi.UserCallback() {
                    @Override
                    public void onSuccess(@NonNull User freshUser) {
                        // The selection is taken from UserSelectActivity's holder, not from the
                        // result intent, and the fetched login user is appended before the list
                        // goes to VoipSelectModeActivity.
                        List<ShowListItem> selectedItems = UserSelectActivity.SelectedItemsHolder.getSelectedItems();
                        selectedItems.add(freshUser);

                        Intent intent = VoipSelectModeActivity.newIntent(getActivity(), selectedItems);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(errorCode, errorMsg);
                    }
                });
            }
        }
    }

    private void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        titleView = (TextView) view.findViewById(R.id.title_bar_common_title);
        searchHead = (SearchHeadView) view.findViewById(R.id.search_bar);
        startCallButton = (TextView) view.findViewById(R.id.tv_start_voip_conf);
        historyList = (RecyclerView) view.findViewById(R.id.rv_voip_history);
    }

    private void initTexts() {
        titleView.setText(R.string.label_voip_meeting_chat_pop);
        searchHead.setHint(R.string.voip_search_tip);
    }

    private void initList() {
        // The adapter is handed the groups list created here; updateGroups refills that same list
        // in place.
        groups = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        historyAdapter = new VoipHistoryAdapter(getActivity(), groups);
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(historyAdapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(BackClickListener.create(this));
        startCallButton.setOnClickListener(StartCallClickListener.create(this));
        searchHead.getEditTextSearch().setOnFocusChangeListener(SearchFocusListener.create(this));
    }

    void onBackClicked(View v) {
        finish();
    }

    void onStartCallClicked(View v) {
        // Checked in order: an ongoing system call, then a VoIP meeting already being handled;
        // either one shows its toast and nothing is opened.
        if (AudioRouteUtils.isInCall(AtworkApplication.appContext)) {
            ToastUtils.showToast(R.string.alert_is_handling_system_call);
            return;

        } else if (VoipCallUtils.isHandlingVoipMeeting()) {
            ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }

        // The selection starts with the freshly fetched login user; the selection screen opens
        // only after that fetch succeeds, and an error goes to ErrorHandler instead.
        final List<ShowListItem> selectedUsers = new ArrayList<>();
        AtworkApplication.getLoginUser(new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User freshUser) {
                selectedUsers.add(freshUser);

                Intent intent = UserSelectActivity.createSelectActionIntent(getActivity(), UserSelectActivity.SelectAction.VOIP, selectedUsers, TAG);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    void onSearchFocusChanged(View v, boolean hasFocus) {
        // Focus is cleared right after the dialog is shown so the next tap focuses the field again
        // and reopens search; the focus-loss event that clearFocus causes fails the hasFocus check
        // and does nothing.
        if (hasFocus) {
            SearchFragment searchDialog = new SearchFragment();
            searchDialog.setSearchAction(SearchFragment.Mode.VOIP);
            searchDialog.setSearchType(SearchType.SEARCH_USER);
            searchDialog.show(getActivity().getSupportFragmentManager(), "SearchDialog");
            searchHead.getEditTextSearch().clearFocus();
        }
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    @Override
    public Loader<List<VoipMeetingGroup>> onCreateLoader(int id, Bundle args) {
        return new MeetingGroupLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks deliver the data untyped, so it is cast to a List before the
        // groups are updated.
        updateGroups(loader, (List) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {}

    public void updateGroups(Loader<List<VoipMeetingGroup>> loader, List<VoipMeetingGroup> groups) {
        // Clearing before addAll replaces the old history rather than appending to it, and the
        // list object itself is kept, so the adapter's reference stays the same.
        this.groups.clear();
        this.groups.addAll(groups);
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Needs no fragment reference; each VoipHistoryFragment whose receiver is registered with
     * LocalBroadcastManager reloads its history.
     */
    public static void refresh() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent(ACTION_REFRESH));
    }
}
