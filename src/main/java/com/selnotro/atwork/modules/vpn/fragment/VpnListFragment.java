/*
 * Shows the VPN list and a title bar whose right-hand button toggles the adapter's edit mode.
 * onCreateView binds the views, builds the list from VpnManager's settings, and only then attaches
 * the back and edit listeners, since onEditClick needs the adapter that initList creates.
 * Selection and opening the editor are handled by VpnListAdapter itself.
 */
package com.selnotro.atwork.modules.vpn.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.modules.vpn.adapter.VpnListAdapter;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;
import com.selnotro.atwork.support.BaseFragment;

import java.util.List;

public class VpnListFragment extends BaseFragment {

    private RecyclerView vpnListView;
    private VpnListAdapter adapter;
    private TextView emptyView;
    private TextView editButton;
    private ImageView backButton;
    private TextView titleView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vpn_list, container, false);
        bindViews(rootView);
        // initList must run before setListeners because onEditClick dereferences the adapter built
        // there.
        initList();
        setListeners();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindViews(View rootView) {
        editButton = (TextView) rootView.findViewById(R.id.title_bar_common_right_text);
        backButton = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        titleView = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        vpnListView = (RecyclerView) rootView.findViewById(R.id.rv_vpn_list);
        emptyView = (TextView) rootView.findViewById(R.id.tv_no_vpn_list);
    }

    private void initList() {
        titleView.setText(R.string.title_select_vpn);
        editButton.setText(R.string.edit);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        // The adapter is built on the list VpnManager returns, so its rows follow that list's
        // order.
        List<VpnSettings> vpnSettingsList = VpnManager.getVpnSettingsList();
        adapter = new VpnListAdapter(getActivity(), vpnSettingsList);
        vpnListView.setLayoutManager(layoutManager);
        vpnListView.setAdapter(adapter);

        // With no settings the list is hidden and the empty message shown instead; the adapter is
        // still attached.
        if (CollectionUtils.isEmpty(vpnSettingsList)) {
            vpnListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            vpnListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(VpnListBackClickListener.create(this));
        editButton.setOnClickListener(VpnListEditClickListener.create(this));
    }

    void onBackClick(View v) {
        onBackPressed();
    }

    void onEditClick(View v) {
        // Toggles first and then reads the new mode: entering edit mode shows cancel and the edit
        // title, and leaving it restores edit and the select title.
        adapter.toggleEditMode();
        if (adapter.isEditMode()) {
            editButton.setText(R.string.cancel);
            titleView.setText(R.string.title_edit_vpn);
        } else {
            editButton.setText(R.string.edit);
            titleView.setText(R.string.title_select_vpn);
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Both the title bar back button, through onBackClick, and the system back path close this
        // screen the same way.
        finish();
        return false;
    }
}
