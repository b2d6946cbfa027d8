/*
 * Tree row for one department. onItemSelect binds a node in this order: bindTopState chooses the
 * top-of-tree or normal layout and the expand icon, refreshSelectButton decides whether the select
 * button shows, then the name, member count and level indent are set. Settings from
 * OrganizationSettingsCache, keyed by the organization's mOrgCode, control both the select button
 * and the count. A tap on the select button reaches onSelectClick through
 * OrganizationTreeItemClickListener, which passes the bound department to the
 * DeptSelectedListener.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.OrgNode;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.modules.group.listener.DeptSelectedListener;

public class OrganizationTreeItemView extends RelativeLayout implements ItemSelectListener {

    /**
     * Shared by every instance and computed lazily as 15dp; 0 means not yet computed.
     */
    private static int selectedWidth;
    private DeptSelectedListener deptSelectedListener;
    private View rootView;
    private TextView nameView;
    private TextView numView;
    private ImageView statusIcon;
    private TextView levelView;

    private ImageView selectButton;
    private boolean selectedMode = false;

    public ImageView topImage;
    private ImageView topMoreIcon;

    private EmployeesTreeResponseJson.DepartmentNode department;

    private Context mContext;
    /**
     * Must be non-null before onItemSelect runs, because its mOrgCode is read there.
     * setOrganization can swap it on a reused row.
     */
    private Organization organization;

    public OrganizationTreeItemView(Context context, Organization organization) {
        super(context);
        mContext = context;
        this.organization = organization;
        initView();
        bindClickListeners();
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    private void bindClickListeners() {
        selectButton.setOnClickListener(OrganizationTreeItemClickListener.create(this));
    }

    void onSelectClick(View view) {
       // setDeptSelectedListener must have been called, and onItemSelect must have bound a
       // department, before the first tap.
       deptSelectedListener.onDepartmentSelected(department);
    }

    private void initView() {

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_organization_group, this);

        rootView = view.findViewById(R.id.rl_root);
        nameView = (TextView)view.findViewById(R.id.org_name);
        numView = (TextView)view.findViewById(R.id.org_num);

        statusIcon = (ImageView)view.findViewById(R.id.group_status);
        levelView = (TextView)view.findViewById(R.id.group_level);
        selectButton = (ImageView)view.findViewById(R.id.group_select);

        topImage = (ImageView)view.findViewById(R.id.group_top_image);
        topMoreIcon = (ImageView)view.findViewById(R.id.org_top_more);

    }

    private void showTopImage() {
        topImage.setVisibility(VISIBLE);
        topMoreIcon.setVisibility(VISIBLE);
        numView.setVisibility(GONE);
        statusIcon.setVisibility(GONE);
    }

    /**
     * Makes numView visible again for each bind. The count logic in onItemSelect may then hide it
     * for this node.
     */
    private void showNormalState() {
        topImage.setVisibility(GONE);
        topMoreIcon.setVisibility(GONE);
        numView.setVisibility(VISIBLE);
        statusIcon.setVisibility(VISIBLE);
    }

    private void refreshSelectButton() {
        // The button shows only in selected mode and when the organization's member type is
        // non-zero. A member type of 0 hides it even in selected mode.
        if(selectedMode && OrganizationSettingsCache.getInstance().getMemberType(organization.mOrgCode) != 0) {
            selectButton.setVisibility(VISIBLE);
            // Reads the department bound in onItemSelect, which assigns it just before calling
            // this method.
            if(department.isSelected()) {
                selectButton.setImageResource(R.mipmap.icon_selected);
            } else {
                selectButton.setImageResource(R.mipmap.icon_seclect_no_circular);
            }
        } else {
            selectButton.setVisibility(GONE);
        }
    }

    @Override
    public void onItemSelect(OrgNode item, boolean selectedMode) {
        this.selectedMode = selectedMode;
        // The node must be an EmployeesTreeResponseJson.DepartmentNode; any other OrgNode subtype
        // throws ClassCastException here.
        this.department = (EmployeesTreeResponseJson.DepartmentNode)item;
        // Must run before the count logic, because it resets the visibility of numView and
        // statusIcon for this node.
        bindTopState(item);
        refreshSelectButton();
                nameView.setText(item.name);

        if(OrganizationSettingsCache.getInstance().isVisible(organization.mOrgCode)) {
            numView.setText(getResources().getString(R.string.person, item.num()));
        }

        // The count stays visible only when the department is counting and the organization's
        // settings mark it visible; otherwise numView is hidden. For example, counting true but
        // not visible leaves the count hidden.
        if(((EmployeesTreeResponseJson.DepartmentNode)item).counting
                && OrganizationSettingsCache.getInstance().isVisible(organization.mOrgCode)) {
            numView.setText(getResources().getString(R.string.person, item.num()));
        } else {
            numView.setVisibility(GONE);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The indent grows by three BASE_UNITs per level; for example, level 1 gives a left margin
        // of 3 × BASE_UNIT pixels.
        params.setMargins(item.level * DensityUtils.BASE_UNIT * 3, 0, 0, 0);
        levelView.setLayoutParams(params);
    }

    private void bindTopState(OrgNode item) {
        // The top layout is used only for a top node at level 0; a top node at a deeper level gets
        // the normal layout.
        if(item.top && item.level == 0) {
            showTopImage();
        } else {
            showNormalState();
        }

        // A collapsed node gets icon_down_11 and an expanded one gets icon_down_1. Both icons are
        // set, so whichever layout is showing matches the node's expand state.
        if(!item.expand) {
            statusIcon.setImageResource(R.mipmap.icon_down_11);
            topMoreIcon.setImageResource(R.mipmap.icon_down_11);
        } else {
            statusIcon.setImageResource(R.mipmap.icon_down_1);
            topMoreIcon.setImageResource(R.mipmap.icon_down_1);
        }
    }


    public int getSelectedModeWidth() {
        if(selectedWidth == 0) {
            // Computed once and cached. The method returns 0 outside selected mode and the cached
            // width inside it.
            selectedWidth = DensityUtils.dip2px(getContext(), 15.0F);
        }
        return selectedMode ? selectedWidth : 0;
    }

    public void setDeptSelectedListener(DeptSelectedListener deptSelectedListener) {
        this.deptSelectedListener = deptSelectedListener;
    }
}
