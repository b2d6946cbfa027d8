/*
 * Tree row for one employee in an organization listing. onItemSelect binds a node: it stores the
 * node, updates the selection icon, avatar, name and info line, indents the row by the node's
 * level and collapses the contact button group. The call, SMS and email buttons reach onCallClick,
 * onSmsClick and onEmailClick through package listeners. Each handler shows a toast when the
 * needed mobile or email field is empty. Calling first opens a confirmation dialog whose positive
 * listener is built by EmployeeTreeItemCallback.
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
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.OrgNode;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.contact.util.ContactAvatarHelper;
import com.selnotro.atwork.utils.CameraUtil;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.atwork.utils.ViewAnimUtil;

public class EmployeeTreeItemView extends RelativeLayout implements ItemSelectListener {

    /**
     * Shared by every instance and computed lazily from the first caller's context; 0 means not
     * yet computed.
     */
    private static int selectedWidth;

    private View rootView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView mobileView;

    private ImageView callButton;
    private ImageView smsButton;
    private ImageView emailButton;

    private EmployeesTreeResponseJson.Employee employee;
    private OrgNode item;

    /**
     * Set back to false, together with hiding contactGroup, in hideContacts.
     */
    private boolean contactExpanded = false;
    private ViewGroup contactGroup;

    private TextView levelView;
    private ImageView selectIcon;
    private boolean selectedMode = false;

    private Context mContext;

    public EmployeeTreeItemView(Context context) {
        super(context);
        initView();
        bindClickListeners();
        // mContext is assigned after the listeners are bound. This works because no click can
        // arrive before the constructor returns, and the handlers read mContext only when a click
        // happens.
        this.mContext = context;
        // Must follow initView, because rootView is assigned there.
        ViewAnimUtil.scaleHeightDefault(rootView);
    }

    private void bindClickListeners() {
        callButton.setOnClickListener(EmployeeTreeItemCallClickListener.create(this));
        smsButton.setOnClickListener(EmployeeTreeItemSmsClickListener.create(this));
        emailButton.setOnClickListener(EmployeeTreeItemEmailClickListener.create(this));
    }

    void onCallClick(View view) {
        // employee is only assigned in onItemSelect, so a node must be bound before any button is
        // tapped.
        if(StringUtils.isEmpty(employee.mobile)) {
            ToastUtils.showToast(getResources().getString(R.string.personal_info_no_mobile));
        } else {
            CommonAlertDialog dialog = new CommonAlertDialog(getContext(),
                    CommonAlertDialog.Style.SIMPLE);
            // The dialog text is the call_phone string formatted with the mobile number. No call
            // is placed unless the positive listener runs.
            dialog.setContentText(getResources().getString(R.string.call_phone, employee.mobile))
                    .setPositiveListener(EmployeeTreeItemCallback.create(this)).show();
        }
    }

    /**
     * Dials employee.mobile through CameraUtil.callPhone using the stored context; the callbacks
     * argument is not read.
     */
    void sendSmsConfirmed(DialogCallbacks callbacks) {
        CameraUtil.callPhone(mContext, employee.mobile);
    }

    void onSmsClick(View view) {
        if(StringUtils.isEmpty(employee.mobile)) {
            ToastUtils.showToast(getResources().getString(R.string.personal_info_no_mobile));
        } else {
            CameraUtil.sendSms(mContext, employee.mobile, null);
        }
    }

    void onEmailClick(View view) {
        if(StringUtils.isEmpty(employee.email)) {
            ToastUtils.showToast(getResources().getString(R.string.personal_info_no_email));
        } else {
            CameraUtil.sendEmail(mContext, employee.email);
        }
    }

    public void hideContacts() {
        contactGroup.setVisibility(View.GONE);
        contactExpanded = false;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_organization_child, this);

        rootView = view.findViewById(R.id.rl_root);

        nameView = (TextView)view.findViewById(R.id.tv_name);
        mobileView = (TextView)view.findViewById(R.id.tv_mobile);
        levelView = (TextView)view.findViewById(R.id.employee_level);

        contactGroup = (ViewGroup)view.findViewById(R.id.employee_contact_group);
        // The contact group starts collapsed, matching the initial contactExpanded value of false.
        contactGroup.setVisibility(View.GONE);
        avatarView = (ImageView)view.findViewById(R.id.iv_avatar);
        callButton = (ImageView) view.findViewById(R.id.make_call);
        smsButton = (ImageView) view.findViewById(R.id.make_sms);
        emailButton = (ImageView) view.findViewById(R.id.make_email);

        selectIcon = (ImageView) view.findViewById(R.id.org_contact_select);
        // Stays hidden until refreshSelectIcon sees that selected mode is on.
        selectIcon.setVisibility(GONE);
    }

    private void refreshSelectIcon() {
        if(selectedMode) {
            selectIcon.setVisibility(VISIBLE);
            // Reads item.selected, so item must already be assigned; onItemSelect sets it just
            // before calling this.
            if(item.selected) {
                selectIcon.setImageResource(R.mipmap.icon_selected);
            } else {
                selectIcon.setImageResource(R.mipmap.icon_seclect_no_circular);
            }
        } else {
            selectIcon.setVisibility(GONE);
        }
    }

    @Override
    public void onItemSelect(OrgNode node, boolean selectedMode) {
        // The node must be an EmployeesTreeResponseJson.Employee. Any other OrgNode subtype makes
        // this cast throw ClassCastException.
        employee = (EmployeesTreeResponseJson.Employee)node;
        this.selectedMode = selectedMode;
        this.item = node;
        refreshSelectIcon();
        loadAvatar(employee);
        if(AppConfig.showPositions) {
            // getInfoText fills the second line when positions are enabled; otherwise the line is
            // hidden.
            mobileView.setText(employee.getInfoText());
            mobileView.setVisibility(VISIBLE);
        } else {
            mobileView.setVisibility(GONE);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The indent grows by three BASE_UNITs per level. For example, level 2 gives a left margin
        // of 6 × BASE_UNIT pixels, and level 0 gives none.
        params.setMargins(node.level * DensityUtils.BASE_UNIT * 3, 0, 0, 0);
        levelView.setLayoutParams(params);

        // Collapses the contact group on every bind, so a reused row does not keep the previous
        // employee's expanded state.
        hideContacts();
    }

    private void loadAvatar(EmployeesTreeResponseJson.Employee employee) {
        // Converts the tree's employee model to Employee because that is the type
        // ContactAvatarHelper.showItemAvatar takes.
        ContactAvatarHelper.showItemAvatar(avatarView, nameView, employee.toEmployee(), false, true);
    }

    public int getSelectedModeWidth() {
        // The 10dp width is computed once and cached. The method returns 0 outside selected mode
        // and the cached width inside it.
        if(selectedWidth == 0) {
            selectedWidth = DensityUtils.dip2px(getContext(), 10.0F);
        }
        return selectedMode ? selectedWidth : 0;
    }
}
