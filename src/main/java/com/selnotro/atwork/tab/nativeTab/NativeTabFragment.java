/*
 * Shows a tab made of native item groups. onCreateView inflates the layout and keeps its
 * container, and onViewCreated then asks NativeTabManager to add views for the groups that
 * AppHolder returns for this activity and mId, so the container exists before binding. When the
 * tab becomes visible, the manager is told the tab's mId.
 */
package com.selnotro.atwork.tab.nativeTab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.beeworks.AppHolder;
import com.selnotro.atwork.support.BaseTabFragment;
import com.selnotro.atwork.tab.click.NativeTabManager;

public class NativeTabFragment extends BaseTabFragment {

    private static final String TAG = NativeTabFragment.class.getSimpleName();
    private LinearLayout nativeViewLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_native_tab, container, false);
        // Kept in a field because bindNativeTabs, run later from onViewCreated, fills this
        // container; binding before onCreateView would pass null.
        nativeViewLayout = view.findViewById(R.id.native_view_layout);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindNativeTabs();
    }

    @Override
    protected boolean onBackPressed() {
        // Returning false leaves back handling to the caller; this tab never consumes it.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    private void bindNativeTabs() {
        // Groups are looked up by this tab's mId, so each tab instance shows only its own groups.
        NativeTabManager.getInstance().addNativeViews(mActivity, nativeViewLayout, AppHolder.getInstance().getNativeGroups(mActivity, mId));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Called on every visibility change, shown or hidden; the manager is notified only when
        // the tab is shown.
        if (isVisibleToUser) {
            NativeTabManager.getInstance().onTabVisible(mId);
        }
    }

    public String getTabTitle() {
        return mTabTitle;
    }
}
