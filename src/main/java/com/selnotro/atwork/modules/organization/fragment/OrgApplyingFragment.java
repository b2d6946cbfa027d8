/*
 * Lists SortableEntry items loaded by OrgApplyingLoader and opens a web page for a tapped entry.
 * Loading is driven by broadcasts: onCreateView registers a local receiver for refresh_org_apply,
 * and onActivityCreated sets up title, adapter and listeners and then sends that broadcast. The
 * receiver starts or forces loader 0, and onLoadFinished copies its result into the list shared
 * with the adapter. A tap opens the web view while a background task passes the entry to
 * OrgApplyManager.deleteOrg.
 */
package com.selnotro.atwork.modules.organization.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.helper.OrgApplyManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.organization.adapter.OrgApplyingAdapter;
import com.selnotro.atwork.modules.organization.loader.OrgApplyingLoader;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OrgApplyingFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    private static final String ACTION_REFRESH = "refresh_org_apply";
    public ListView listView;
    public ImageView backButton;
    private OrgApplyingAdapter adapter;
    private List<com.selnotro.atwork.manager.model.SortableEntry> applyingList;
    private View titleBar;
    private TextView titleText;
    private BroadcastReceiver refreshReceiver;
    /**
     * Keeps the clear, add, sort and notify steps of updateList together as one unit.
     */
    private Object sLock = new Object();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_org_applying, container, false);
        bindViews(v);
        // Registered before onActivityCreated sends the first refresh, so that broadcast has a
        // receiver.
        registerRefreshReceiver();
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
        initAdapter();
        bindListeners();
        // The load starts through the broadcast, not directly. initAdapter runs first, so
        // applyingList and adapter exist when results arrive.
        refresh();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Loader<List<com.selnotro.atwork.manager.model.SortableEntry>> onCreateLoader(int id, Bundle args) {
        // Any id gets an OrgApplyingLoader; this class only uses id 0.
        return new OrgApplyingLoader(getActivity());
    }


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are raw, so the data is cast unchecked to a SortableEntry list.
        updateList(loader, (List<com.selnotro.atwork.manager.model.SortableEntry>) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void updateList(Loader<List<com.selnotro.atwork.manager.model.SortableEntry>> loader, List<com.selnotro.atwork.manager.model.SortableEntry> data) {
        synchronized (sLock) {

            // The adapter holds this same instance, so it is refilled in place. Three old items
            // and a two-item result leave two rows, in SortableEntry's natural order.
            applyingList.clear();
            applyingList.addAll(data);
            Collections.sort(applyingList);

            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so refresh broadcasts stop once the view is
        // gone.
        unregisterRefreshReceiver();
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }


    void onBackClick(View view) {
        finish();
    }


    void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position indexes applyingList directly; it matches the row order because the adapter
        // shows this same list.
        com.selnotro.atwork.manager.model.SortableEntry applying = applyingList.get(position);
        String orgCode = applying.mOrgCode;
        String orgInfo = AppConfig.DOMAIN_ID;
        // The ApiConfig template is filled with the org code first and then AppConfig.DOMAIN_ID,
        // in placeholder order.
        String targetUrl = String.format(ApiConfig.getInstance().getOrgApplyingUrl(), orgCode, orgInfo);
        WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(targetUrl).setNeedShare(false);
        Intent intent = WebViewActivity.createIntent(getActivity(), webViewControlAction);
        // Each tap makes its own executor to run acceptApplying off the main thread. shutdown lets
        // the queued task finish and then releases the thread, and the web view opens without
        // waiting.
        ExecutorService applyingExecutor = Executors.newSingleThreadExecutor();
        applyingExecutor.execute(ApplyingRunnable.create(this, applying));
        applyingExecutor.shutdown();

        startActivity(intent);
    }

    void acceptApplying(com.selnotro.atwork.manager.model.SortableEntry applying) {
        OrgApplyManager.getInstance().deleteOrg(mActivity, applying);

    }

    /**
     * Static so other code can ask for a reload. It reaches only receivers registered right now,
     * so it has no effect while no view of this fragment exists.
     */
    public static void refresh() {
        Intent intent = new Intent(ACTION_REFRESH);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    private void registerRefreshReceiver() {
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equalsIgnoreCase(ACTION_REFRESH)) {
                    // Loader 0 is made on the first refresh and reused after that; forceLoad makes
                    // it load again even when it already holds data.
                    if (getLoaderManager().getLoader(0) != null) {
                        getLoaderManager().getLoader(0).forceLoad();
                    } else {
                        getLoaderManager().initLoader(0, null, OrgApplyingFragment.this).forceLoad();
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(refreshReceiver,
                new IntentFilter(ACTION_REFRESH));
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(refreshReceiver);
    }

    private void initAdapter() {
        // Made before the adapter and never replaced, because the adapter keeps this reference.
        applyingList = new ArrayList<>();
        adapter = new OrgApplyingAdapter(getActivity(), applyingList);
        listView.setAdapter(adapter);
    }

    private void bindViews(View v) {
        listView = (ListView) v.findViewById(R.id.lw_applying_org);
        backButton = (ImageView) v.findViewById(R.id.title_bar_common_back);
        titleBar = v.findViewById(R.id.applying_org_title);
        titleText = (TextView) v.findViewById(R.id.title_bar_common_title);

    }

    private void initTitle() {
        titleText.setText(getResources().getString(R.string.org_applying));

    }

    private void bindListeners() {
        backButton.setOnClickListener(BackClickListener.create(this));
        listView.setOnItemClickListener(ItemClickListener.create(this));
    }

}
