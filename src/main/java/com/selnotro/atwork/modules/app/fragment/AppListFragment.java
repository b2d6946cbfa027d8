/*
 * Shows the user's service apps in a vertical RecyclerView. onCreateView finds the views, and
 * onViewCreated reads the select mode, sets the title, builds the adapter and wires the back
 * button. onStart then starts loader 0, whose AppListLoader result reaches the adapter through
 * onLoadFinished and showApps. The back press and the back button both finish the fragment.
 */
package com.selnotro.atwork.modules.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.modules.app.adapter.AppListAdapter;
import com.selnotro.atwork.modules.app.loader2.AppListLoader;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<App>> {
    private static final String TAG = AppListFragment.class.getSimpleName();
    private AppListAdapter adapter;
    private ImageView backButton;
    private RecyclerView recyclerView;
    /**
     * Starts as NO_SELECT but is overwritten whenever arguments exist. If the arguments lack
     * "DATA_SELECTED_MODE" it becomes null, and onStart then treats it like any mode other than
     * SEND_MESSAGES and keeps the title bar visible.
     */
    private UserSelectActivity.SelectMode selectMode = UserSelectActivity.SelectMode.NO_SELECT;
    private View titleLayout;
    private TextView titleText;
    /**
     * Holds only the adapter's starting data: showApps hands later lists straight to the adapter
     * and never updates this field.
     */
    private List<App> apps = new ArrayList();


    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }


    @Override
    public void onLoadFinished(Loader<List<App>> loader, List<App> list) {
        showApps(loader, list);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View inflate = layoutInflater.inflate(R.layout.fragment_app_list, viewGroup, false);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.rw_app);
        this.backButton = (ImageView) inflate.findViewById(R.id.title_bar_common_back);
        this.titleLayout = inflate.findViewById(R.id.layout_app_title);
        // The title text is looked up inside the title layout, so the view that gets the title
        // string is the one in that layout.
        this.titleText = (TextView) this.titleLayout.findViewById(R.id.title_bar_common_title);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (getArguments() != null) {
            this.selectMode = (UserSelectActivity.SelectMode) getArguments().getSerializable("DATA_SELECTED_MODE");
        }
        this.titleText.setText(R.string.my_service_app);
        setupRecyclerView();
        bindListeners();
    }

    private void setupRecyclerView() {
        // false keeps items in normal, non-reversed order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.adapter = new AppListAdapter(getActivity(), this.apps);
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onViewCreated, so the adapter exists when results arrive. initLoader reuses
        // loader 0 if it already exists, and forceLoad starts a fresh load on every start.
        getLoaderManager().initLoader(0, null, this).forceLoad();
        if (UserSelectActivity.SelectMode.SEND_MESSAGES.equals(this.selectMode)) {
            // In send-messages mode the whole title bar, back button included, is removed.
            this.titleLayout.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        this.backButton.setOnClickListener(AppListBackClickListener.create(this));
    }

    void onBackClick(View view) {
        finish();
    }

    /**
     * The id and bundle are ignored, since the only loader this fragment starts is id 0.
     */
    public Loader<List<App>> onCreateLoader(int i, Bundle bundle) {
        return new AppListLoader(getActivity());
    }

    public void showApps(Loader<List<App>> loader, List<App> list) {
        this.adapter.setApps(list);
    }

    /**
     * Nothing is cleared here, so the adapter keeps showing the last list.
     */
    @Override
    public void onLoaderReset(Loader<List<App>> loader) {
    }
}
