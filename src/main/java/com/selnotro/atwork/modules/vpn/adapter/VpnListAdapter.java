/*
 * Shows the available VPN settings as a list where a row tap selects that VPN and a tap on the
 * row's settings icon opens its editor. onCreateViewHolder attaches one select listener and one
 * edit listener per holder; both call back into selectItem and editItem, which look the row up by
 * its current adapter position. The selected VPN is not held here: each bind compares the row's id
 * with VpnManager's stored id, so saving a new id and calling notifyDataSetChanged is enough to
 * move the check mark.
 */
package com.selnotro.atwork.modules.vpn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.modules.aboutme.account.AboutMeFragment;
import com.selnotro.atwork.modules.vpn.activity.ModifyVpnSettingActivity;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;

import java.util.List;

public class VpnListAdapter extends RecyclerView.Adapter {

    /**
     * Built once from the constructor's context and reused for every inflated row.
     */
    private final LayoutInflater mInflater;
    public Context mContext;
    /**
     * Flipped by toggleEditMode; the list fragment reads it back through isEditMode to switch its
     * title bar text.
     */
    private boolean editMode = false;

    /**
     * The list passed to the constructor is held as given, so its size and order decide positions
     * for getItemCount, binding and both click handlers.
     */
    List<VpnSettings> vpnSettings;

    public VpnListAdapter(Context context, List<VpnSettings> settings) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.vpnSettings = settings;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_vpn_select, parent, false);
        VpnViewHolder holder = new VpnViewHolder(itemView);
        // Listeners are attached once per holder here rather than on each bind; because they read
        // the position at click time, a recycled holder still acts on the row it currently shows.
        itemView.setOnClickListener(VpnSelectClickListener.create(this, holder));
        holder.settingIcon.setOnClickListener(VpnEditClickListener.create(this, holder));
        return holder;
    }

    void selectItem(VpnViewHolder holder, View v) {
        int position = holder.getAdapterPosition();
        // NO_POSITION means the holder is not tied to a row at the moment, for example during a
        // pending layout change, so the tap is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        VpnSettings vpnSetting = this.vpnSettings.get(position);
        // Tapping the VPN that is already selected does nothing, which avoids a redundant rebind
        // and status query.
        if (vpnSetting.mId.equals(VpnManager.getVpnId())) {
            return;
        }

        // The id is saved before the rebind so onBindViewHolder sees the new selection, then the
        // about-me status and the VPN status are refreshed for it.
        VpnManager.saveVpnId(vpnSetting.mId);
        notifyDataSetChanged();

        AboutMeFragment.refreshVpnStatus();
        VpnManager.queryVpnStatus(mContext);
    }

    void editItem(VpnViewHolder holder, View v) {
        int position = holder.getAdapterPosition();
        // Same guard as selectItem: a holder with no current row opens no editor.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        VpnSettings setting = this.vpnSettings.get(position);
        Intent intent = ModifyVpnSettingActivity.createIntent(mContext, setting);
        mContext.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VpnViewHolder viewHolder = (VpnViewHolder) holder;
        // Binding reads the row's id against VpnManager's stored id each time, so it needs no
        // per-row selected flag.
        VpnSettings vpnSetting = this.vpnSettings.get(position);

        if (vpnSetting.matchesId(VpnManager.getVpnId())) {
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so names line up whether or
            // not a row is selected.
            viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        viewHolder.nameView.setText(vpnSetting.mName);
        bindType(viewHolder, vpnSetting);

        bindDefault(viewHolder, vpnSetting);
    }

    /**
     * Only OpenVPN and Sangfor types are matched, ignoring case. For any other type the label text
     * is cleared.
     */
    private void bindType(VpnViewHolder viewHolder, VpnSettings vpnSetting) {
        if (vpnSetting.mType.equalsIgnoreCase(VpnType.OPENVPN.toString())) {
            String openvpnType = AtworkApplication.getResourceString(R.string.vpn_openvpn_type_label);
            viewHolder.typeView.setText(wrapParentheses(openvpnType));
        } else if (vpnSetting.mType.equalsIgnoreCase(VpnType.SANGFOR.toString())) {
            String sangforVpnType = AtworkApplication.getResourceString(R.string.vpn_sxfvpn_type_label);
            viewHolder.typeView.setText(wrapParentheses(sangforVpnType));
        } else {
            viewHolder.typeView.setText("");
        }
    }

    /**
     * Only rows whose setting reports itself configurable show the settings icon; GONE also
     * removes its space, so other rows give no edit entry point.
     */
    private void bindDefault(VpnViewHolder viewHolder, VpnSettings vpnSetting) {
        if (vpnSetting.isConfigurable()) {
            viewHolder.settingIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.settingIcon.setVisibility(View.GONE);
        }
    }

    public void toggleEditMode() {
        editMode = !editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Builds "(" + src + ")", for example a label of OpenVPN becomes (OpenVPN); a null src gives
     * (null) because StringBuilder appends the word null.
     */
    public String wrapParentheses(String src) {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        builder.append(src);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public int getItemCount() {
        return vpnSettings.size();
    }

    /**
     * Looks up the row's four child views once when the holder is created, so binding only sets
     * their text and visibility.
     */
    static class VpnViewHolder extends RecyclerView.ViewHolder {

        public ImageView selectedIcon;
        public TextView nameView;
        public ImageView settingIcon;
        public TextView typeView;

        public VpnViewHolder(View itemView) {
            super(itemView);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_vpn_selectd);
            nameView = (TextView) itemView.findViewById(R.id.tv_vpn_name);
            typeView = (TextView) itemView.findViewById(R.id.tv_vpn_label);
            settingIcon = (ImageView) itemView.findViewById(R.id.iv_vpn_setting);
        }
    }
}
