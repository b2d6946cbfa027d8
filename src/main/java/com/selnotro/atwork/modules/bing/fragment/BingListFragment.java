/*
 * Shows a list of bing messages split into ALL, NEW and STAR tabs, where ALL and STAR also offer a
 * filter for all, sent or received items. Tab and filter clicks update currentTab and that tab's
 * entry in filterModes. loadBings then asks the BingManager singleton for data, and onBingsLoaded
 * swaps the result into bingList, the list the adapter was built on. Scrolling down on the ALL tab
 * with no active filter asks BingService for more items, keyed by the last item's creation time,
 * and clearing hasMore blocks further requests. A local broadcast receiver, registered in onCreate
 * and removed in onDestroy, either redraws the adapter or reloads the current tab.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.component.recyclerview.listener.OnItemClickListener;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.infrastructure.model.ChatTargetType;
import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.activity.NewBingActivity;
import com.selnotro.atwork.modules.bing.adapter.BingListAdapter;
import com.selnotro.atwork.modules.bing.util.BingMessageUtils;
import com.selnotro.atwork.modules.bing.component.SendOrReceiveFilterPopup;
import com.selnotro.atwork.modules.bing.model.BingFilterMode;
import com.selnotro.atwork.modules.bing.model.BingModel;
import com.selnotro.atwork.modules.bing.model.BingTab;
import com.selnotro.atwork.modules.bing.service.BingService;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class BingListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeLayout;
    private ImageView titleBackView;
    private TextView titleText;
    private ImageView startView;
    private ImageView searchView;
    private TextView selectAllView;
    private TextView selectNewView;
    private TextView selectStarView;
    private RelativeLayout filterLayout;
    private RecyclerView listView;
    private TextView filterText;
    private View maskLayer;

    private BingListAdapter listAdapter;
    private LoadingController loadingDialog;

    /**
     * A single list instance shared by the adapter, the item click handler and the scroll
     * listener. onBingsLoaded refills it in place rather than replacing it, so positions reported
     * by the adapter index straight into it.
     */
    private List<BingModel> bingList = new ArrayList<>();
    /**
     * Keeps the filter choice per tab, so switching tabs restores each tab's own filter. Only ALL
     * and STAR get a default entry when shown; NEW has an entry only when it is the starting tab,
     * so loadBings can pass null for it.
     */
    private HashMap<BingTab, BingFilterMode> filterModes = new HashMap<>();

    /**
     * Starts on ALL unless the fragment arguments set DATA_BING_HAS_UNREAD, in which case initData
     * switches to NEW.
     */
    private BingTab currentTab = BingTab.ALL;

    /**
     * Gate for paging: shouldStopLoad returns true once this is false, and nothing in this class
     * sets it back to true.
     */
    private boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy ties the receiver to the fragment's
        // whole lifetime rather than to its view.
        registerRefreshReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bing_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound first, since the listener, refresh and data setup that follow all
        // dereference the fields initViews fills.
        initViews(view);
        initListeners();
        initRefresh();
        initData();

        BingMessageUtils.showWatermark(getActivity(), maskLayer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
    }

    private void initViews(View view) {
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        titleBackView = (ImageView) view.findViewById(R.id.title_bar_common_back);
        titleText = (TextView) view.findViewById(R.id.title_bar_common_title);
        startView = (ImageView) view.findViewById(R.id.iv_bing_start);
        searchView = (ImageView) view.findViewById(R.id.iv_bing_search);
        selectAllView = (TextView) view.findViewById(R.id.tv_select_all);
        selectNewView = (TextView) view.findViewById(R.id.tv_select_new_bing);
        selectStarView = (TextView) view.findViewById(R.id.tv_select_star);
        filterLayout = (RelativeLayout) view.findViewById(R.id.rl_filter);
        listView = (RecyclerView) view.findViewById(R.id.rv_bing_list);
        filterText = (TextView) view.findViewById(R.id.tv_filter);
        maskLayer = view.findViewById(R.id.v_mask_layer);

        // The same controller is shown by loadBings and dismissed by onBingsLoaded.
        loadingDialog = new LoadingController(getActivity());
    }

    private void initData() {
        Bundle bundle = getArguments();
        // The tab is decided before filterModes is seeded and the first load runs, so both use the
        // starting tab.
        if (bundle != null
                && bundle.getBoolean("DATA_BING_HAS_UNREAD")) {
            currentTab = BingTab.NEW;
        }

        filterModes.put(currentTab, BingFilterMode.ALL);

        initList();

        // The first load starts before the tab bar is styled. The show call below sets currentTab
        // to the value it already holds and only adds the highlight and any missing filter entry.
        loadBings(false);

        if (BingTab.NEW == currentTab) {
            showNewTab();
        } else if (BingTab.STAR == currentTab) {
            showStarTab();
        } else if (BingTab.ALL == currentTab) {
            showAllTab();
        }
    }

    private void initList() {
        // The adapter is given bingList itself, so later in-place changes to that list are what it
        // displays after a notify.
        listAdapter = new BingListAdapter(getActivity(), bingList);
        listAdapter.setEnableLoadMore(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(linearLayoutManager);
        listView.setAdapter(listAdapter);

        listView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position comes from the adapter, whose data is bingList, so the same index
                // picks the clicked model.
                BingModel bingModel = bingList.get(position);
                Intent intent = BingDetailActivity.newIntent(getActivity(), bingModel.mBingId);
                startActivity(intent);
            }
        });
    }

    private void loadBings(final boolean refresh) {

        // The blocking dialog appears only when BingManager reports it holds no bings yet;
        // otherwise the reload runs without it, and onBingsLoaded dismisses it either way.
        if (!BingManager.getInstance().hasBings()) {
            loadingDialog.show();
        }

        // The callback result is cast to a raw List and handed to onBingsLoaded together with the
        // refresh flag captured here.
        BingManager.getInstance().loadBings(getActivity(), currentTab, filterModes.get(currentTab), (bingResult)-> {
            onBingsLoaded(refresh, (List) bingResult);
        });

    }

    void onBingsLoaded( boolean refresh,  List bingResult) {
        // Clearing and refilling the same list keeps the adapter and the click listener pointing
        // at the current data.
        bingList.clear();
        bingList.addAll(bingResult);
        listAdapter.setNewData(bingList);

        refreshAdapter();

        // Only a filter change passes true, which jumps back to the first row after the list is
        // replaced; tab switches and broadcasts keep the scroll position.
        if (refresh) {
            listView.scrollToPosition(0);
        }

        loadingDialog.dismiss();
    }

    private void refreshAdapter() {
        listAdapter.notifyDataSetChanged();
    }

    private void initRefresh() {
        titleText.setText(R.string.message_bing);
        // Pull-to-refresh is switched off; the listener is attached but the gesture is disabled.
        swipeLayout.setEnabled(false);
        swipeLayout.setOnRefreshListener(this);
    }

    private void initListeners() {
        startView.setOnClickListener((v)-> {
            onNewBingClick(v);
        });

        searchView.setOnClickListener((v -> {
            onSearchClick(v);
        }));

        titleBackView.setOnClickListener((v) -> {
            onBackClick(v);
        });

        selectAllView.setOnClickListener((v) -> {
            onSelectAllClick(v);
        });

        selectNewView.setOnClickListener((v) -> {
            onSelectNewClick(v);
        });

        selectStarView.setOnClickListener((v) -> {
            onSelectStarClick(v);
        });

        filterLayout.setOnClickListener((v) -> {
            onFilterClick(v);
        });

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls (negative dy) never page. shouldStopLoad also blocks paging
                // during a load, after paging has ended, and on any tab or filter other than ALL
                // with all.
                if (shouldStopLoad() || dy < 0) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
                int visibleItemCount = layoutManager.getItemCount();
                // Adding one turns the last visible index into a count. With 20 items and index 19
                // visible, 20 >= 20 and a page is requested; with index 18 visible, 19 < 20 and
                // nothing happens.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1;

                if (lastVisibleItem >= visibleItemCount && !bingList.isEmpty()) {
                    listAdapter.loadMoreShow();

                    // The creation time of the last item in bingList is the cursor sent to
                    // BingService, and the same value is compared against the results in
                    // isLoadMoreDone.
                    long latest = bingList.get(bingList.size() - 1).mCreateTime;

                    BingService.getInstance().loadMore(latest, (bingListResult -> {
                        listAdapter.loadMoreHide();
                        // hasMore is cleared only when the result still reports hasMore and
                        // isLoadMoreDone finds the page empty or holding only the single item at
                        // the cursor time.
                        if (bingListResult.hasMore && isLoadMoreDone(latest, bingListResult)) {

                            LogUtil.e("load more bing   -> " + bingListResult.bings.size());

                            hasMore = false;
                        }
                    }));

                }

            }
        });
    }

    void onNewBingClick(View v) {
        startActivity(NewBingActivity.newIntent(getActivity(), new BingSourceInfo(ChatTargetType.USER), null));
    }

    void onSearchClick( View v) {
         new BingSearchFragment().show(getChildFragmentManager(), "bingSearch");
    }

    void onBackClick( View v) {
        onBackPressed();
    }

    void onSelectAllClick( View v) {
        showAllTab();
        loadBings(false);
    }

    void onSelectNewClick( View v) {
        showNewTab();
        loadBings(false);
    }

    void onSelectStarClick( View v) {
        showStarTab();
        loadBings(false);
    }

    void onFilterClick( View v) {
        SendOrReceiveFilterPopup filterPopup = new SendOrReceiveFilterPopup(getActivity());
        // The popup opens with the current tab's stored mode, which may be null for a tab without
        // an entry.
        filterPopup.setFilterMode(filterModes.get(currentTab));
        filterPopup.setPopItemOnClickListener(((strContent, position) -> {
            onFilterSelected(strContent, position);
        }));
        filterPopup.toggleAsDropDown(filterLayout);
    }

    void onFilterSelected( String strContent,  int position) {
        // Positions 0, 1 and 2 map to all, sent and received; any other position falls back to
        // ALL.
        BingFilterMode filterMode = BingFilterMode.ALL;
        if (position == 0) {
            filterMode = BingFilterMode.ALL;
        } else if (1 == position) {
            filterMode = BingFilterMode.SEND;

        } else if (2 == position) {
            filterMode = BingFilterMode.RECEIVE;
        }

        // The mode is stored under the current tab only, so other tabs keep their own filters.
        filterModes.put(currentTab, filterMode);

        updateFilterText(filterMode);

        loadBings(true);
    }

    /**
     *  list 大小 为 0 或者有 1条数据, 且 timestamp 一致则停止加载
     * */
    private boolean isLoadMoreDone( long latest,  BingService.BingListResult bingListResult) {
        if (0 == bingListResult.bings.size()) {
            return true;
        }

        // Example: with latest 1000, a single result whose deliveryTime is 1000 returns true. A
        // single result at 999 returns false, and so do two or more results whatever their times.
        if (1 == bingListResult.bings.size()) {
            Collection<BingMessage> results = bingListResult.bings.values();
            for (BingMessage result : results) {
                if (latest == result.deliveryTime) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * Paging is allowed only when hasMore holds, the adapter is not loading, and the tab is ALL
     * with a null or ALL filter. STAR, NEW, or ALL with SEND all return true.
     */
    private boolean shouldStopLoad() {
        if (!hasMore) {
            return true;
        }

        if (this.listAdapter.isLoading()) {
            return true;
        }

        if (BingTab.ALL == currentTab) {
            BingFilterMode filterMode = filterModes.get(currentTab);
            if (null == filterMode || BingFilterMode.ALL == filterMode) {
                return false;
            }
        }

        return true;
    }

    private void showStarTab() {
        currentTab = BingTab.STAR;
        selectAllView.setBackgroundResource(0);
        selectNewView.setBackgroundResource(0);
        selectStarView.setBackgroundResource(R.drawable.shape_bing_list_select_bar_item_bg);
        selectAllView.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));
        selectNewView.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));
        selectStarView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        filterLayout.setVisibility(View.VISIBLE);

        // Fills a missing STAR entry with ALL, so later loads and the popup see a non-null mode
        // for this tab.
        BingFilterMode filterMode = filterModes.get(BingTab.STAR);
        if (null == filterMode) {
            filterMode = BingFilterMode.ALL;
            filterModes.put(BingTab.STAR, filterMode);
        }

        updateFilterText(filterMode);
    }

    private void showNewTab() {
        currentTab = BingTab.NEW;
        selectAllView.setBackgroundResource(0);
        selectNewView.setBackgroundResource(R.drawable.shape_bing_list_select_bar_item_bg);
        selectStarView.setBackgroundResource(0);
        selectAllView.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));
        selectNewView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        selectStarView.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));
        // NEW hides the filter bar and leaves filterModes untouched.
        filterLayout.setVisibility(View.GONE);
    }

    private void showAllTab() {
        currentTab = BingTab.ALL;
        selectAllView.setBackgroundResource(R.drawable.shape_bing_list_select_bar_item_bg);
        selectNewView.setBackgroundResource(0);
        selectStarView.setBackgroundResource(0);
        selectAllView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        selectNewView.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));
        selectStarView.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));
        filterLayout.setVisibility(View.VISIBLE);

        // Same default-fill as the STAR tab, so ALL always has a mode once it has been shown.
        BingFilterMode filterMode = filterModes.get(BingTab.ALL);
        if (null == filterMode) {
            filterMode = BingFilterMode.ALL;
            filterModes.put(BingTab.ALL, filterMode);
        }

        updateFilterText(filterMode);
    }

    private void updateFilterText( BingFilterMode filterMode) {
        // A null mode matches none of the branches and leaves the previous label in place.
        if (BingFilterMode.ALL == filterMode) {
            filterText.setText(R.string.all);
        } else if (BingFilterMode.SEND == filterMode) {
            filterText.setText(R.string.from_sending);
        } else if (BingFilterMode.RECEIVE == filterMode) {
            filterText.setText(R.string.from_receiving);
        }
    }


    @Override
    public void onRefresh() {

    }


    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REFRESH_UI_ADAPTER");
        intentFilter.addAction("ACTION_REFRESH_UI_TOTALLY");
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(refreshReceiver);
    }

    /**
     * The field initializer runs at construction, so the receiver exists before onCreate registers
     * it.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // The ADAPTER action only redraws the existing rows. The TOTALLY action reloads the
            // current tab through BingManager without scrolling to the top.
            if ("ACTION_REFRESH_UI_ADAPTER".equals(action)) {

                refreshAdapter();

            } else if ("ACTION_REFRESH_UI_TOTALLY".equals(action)) {

                //刷新UI
                loadBings(false);
            }
        }
    };

    @Override
    protected boolean onBackPressed() {
        // Delegates to finish and returns false; the title bar back icon reaches this through
        // onBackClick.
        finish();
        return false;
    }
}
