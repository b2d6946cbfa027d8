/*
 * Renders an organization tree held as OrgNode items, using OrganizationTreeItemView for nodes
 * whose item group is Organization and EmployeeTreeItemView for all others. Each organization row
 * receives the current Organization and the department selection listener, and the row at position
 * 0 also loads the organization logo into its top image. After theming, each row receives its node
 * through ItemSelectListener.onItemSelect, together with the effective selection mode.
 * setOrganization and setSelectedMode notify the list, while setSelectionModes only stores its
 * flags for the next bind.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selnotro.atwork.infrastructure.model.OrgNode;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.modules.contact.component.EmployeeTreeItemView;
import com.selnotro.atwork.modules.contact.component.ItemSelectListener;
import com.selnotro.atwork.modules.contact.component.OrganizationTreeItemView;
import com.selnotro.atwork.modules.group.listener.DeptSelectedListener;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.theme.view.ThemeManager;

/**
 * 适合用于树形结构的组织架构使用
 */
public class OrganizationTreeAdapter extends ArrayAdapter<OrgNode> {

    private Context context;
    private boolean selectedMode = false;
    private Organization organization;
    private DeptSelectedListener deptSelectedListener;

    //两者同时为true时不显示选择样式
    private boolean selectedOverride = false;
    private boolean selectedFlag = false;



    public OrganizationTreeAdapter(Context context, boolean selectedMode, Organization organization, DeptSelectedListener deptSelectedListener) {
        // No initial list is passed, so rows must be added through the ArrayAdapter methods.
        super(context, 0);
        this.context = context;
        this.selectedMode = selectedMode;
        this.organization = organization;
        this.deptSelectedListener = deptSelectedListener;
    }

    public void setOrganization(final Organization organization) {
        this.organization = organization;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrgNode currentItem = getItem(position);

        View itemView;
        if (convertView == null) {
            if(1 == getItemViewType(position)) {
                itemView = new OrganizationTreeItemView(context, organization);

            } else {
                itemView = new EmployeeTreeItemView(context);
            }

        } else {
            itemView = convertView;
        }


        // Tests the view's class rather than the item, which works because, with two view types, a
        // recycled view already matches its item.
        if(itemView instanceof OrganizationTreeItemView) {
            OrganizationTreeItemView orgItemView = (OrganizationTreeItemView)itemView;
            orgItemView.setOrganization(organization);
            orgItemView.setDeptSelectedListener(deptSelectedListener);


            // Only the organization row at position 0 loads the logo, and organization must be
            // non-null at that point.
            if(position == 0){
                ImageLoader.displayImage(organization.mLogo, orgItemView.topImage, ImageLoader.defaultOptions());
            }
        }


        // Both row view classes are cast to ViewGroup here and to ItemSelectListener below, so
        // each must be both, or the cast throws ClassCastException.
        ThemeManager.getInstance().applyThemeToViews((ViewGroup)itemView);


        if(selectedOverride && selectedFlag){
            ((ItemSelectListener)itemView).onItemSelect(currentItem, false);
        }else{
            ((ItemSelectListener)itemView).onItemSelect(currentItem, selectedMode);
        }

        return itemView;
    }

    public void setSelectedMode(boolean selectedMode) {
        this.selectedMode = selectedMode;
        notifyDataSetChanged();
    }

    public void setSelectionModes(boolean selectedOverride, boolean selectedFlag) {
        this.selectedOverride = selectedOverride;
        this.selectedFlag = selectedFlag;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        OrgNode currentItem = getItem(position);

        return OrgNode.MemberType.Organization.equals(currentItem.toItemGroup()) ? 1 : 0;
    }

}
