/*
 * Builds a vertical page of an employee's profile properties inside a container. setData takes an
 * ordered list of ContactInfoItem descriptors and passes each to addPropertyView. That method
 * reads the value from an Employee field or from a property record through EmployeePropertyUtils,
 * drops empty, "unknown" gender and zero-date values, and adds a ContactInfoItemView row.
 * bindContactAction then attaches mobile, landline or email actions according to the item's schema
 * type. Settings from OrganizationSettingsCache decide whether a colleague-circle entry and custom
 * organization info views are added after the properties.
 */
package com.selnotro.atwork.modules.contact.component;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.ContactInfoItem;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.contact.callback.PersonalInfoFragment;
import com.selnotro.atwork.utils.EmployeePropertyUtils;
import com.selnotro.atwork.utils.watermark.ColleagueInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonInfoPagerView extends LinearLayout {

    private LinearLayout container;
    private Employee employee;
    private Activity mActivity;
    private PersonalInfoFragment callback;
    private TextView logoutView;

    public PersonInfoPagerView(Activity activity, PersonalInfoFragment callback) {
        super(activity);
        mActivity = activity;
        initView();
        // Assigned after initView, which does not use it; bindContactAction reads it later while
        // rows are added.
        this.callback = callback;
    }

    private void initView() {
        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.tab_layout_item, this);
        container = (LinearLayout) rootView.findViewById(R.id.tab_item_layout);
        logoutView = (TextView)rootView.findViewById(R.id.my_account_logout);
        // The logout entry from the shared layout is hidden on this page.
        logoutView.setVisibility(View.GONE);
    }

    public void setData(Employee employee, List<ContactInfoItem> contactInfoItems) {
        this.employee = employee;
        // The loop below works on this copy rather than on the caller's list.
        List<ContactInfoItem> selectedItems = new ArrayList<>();
        if(!CollectionUtils.isEmpty(contactInfoItems)) {
            selectedItems.addAll(contactInfoItems);
        }
        // Returns before removeAllViews, so a null employee or an empty list leaves the previous
        // rows on screen while the employee field is still replaced.
        if(this.employee == null || CollectionUtils.isEmpty(selectedItems)) {
            return;
        }
        container.removeAllViews();
        for(int i= 0; i< selectedItems.size(); i++) {
            addPropertyView(selectedItems.get(i));
        }
        // Both branches add the organization info views. Restricted organizations also get the
        // colleague entry, placed before that info.
        if(!OrganizationSettingsCache.getInstance().isRestricted(this.employee.orgCode)) {
            addOrgInfoView(employee);
        } else {
            addColleagueEntry(employee);
            addOrgInfoView(employee);
        }
    }

    private void addOrgInfoView(Employee employee) {
        //自定义基本信息
        String tabName = OrganizationSettingsCache.getInstance().getNaviLayout(employee.orgCode);
        // A navigation layout of "none", in any case, suppresses the custom info views. Any other
        // value, including null, adds them.
        if(!"none".equalsIgnoreCase(tabName)) {
            ColleagueInfoUtils.addCustomInfoViews(AtworkApplication.appContext, container, employee.orgCode);
        }
    }


    private void addPropertyView(ContactInfoItem propertyItem) {
        // Properties with no name, and the avatar, never get a row.
        if (propertyItem.mProperty == null || "avatar".equals(propertyItem.mProperty)) {
            return;
        } else if (!EmployeePropertyUtils.hasField(propertyItem.mProperty)) {
            EmployeePropertyRecord record = EmployeePropertyUtils.findProperty(employee, propertyItem.mProperty);
            addRecordItem(record, propertyItem);
        } else {
            Object result = EmployeePropertyUtils.getFieldValue(propertyItem.mProperty, employee);
            String propertyValue = "";
            if("positions".equalsIgnoreCase(propertyItem.mProperty)) {
                List positions = (List) result;
                // The positions row appears only when AppConfig.showPositions is on and the list
                // is non-empty, using getPositionThreeShowStr as its text; otherwise no row is
                // added.
                if(AppConfig.showPositions && !CollectionUtils.isEmpty(positions)) {
                    propertyValue = employee.getPositionThreeShowStr();
                } else {
                    return;
                }
            } else if("gender".equalsIgnoreCase(propertyItem.mProperty)) {
                if (result != null) {
                    propertyValue = String.valueOf(result);
                }
                // A gender of "unknown", in any case, is blanked, so no row is added for it.
                if("unknown".equalsIgnoreCase(propertyValue)) {
                    propertyValue = "";
                }
            } else {
                if (result != null) {
                    propertyValue = String.valueOf(result);
                }
            }

            //防止日期为空时的显示
            if(Employee.DataSchemaType.DATE.equalsIgnoreCase(propertyItem.type) && !StringUtils.isEmpty(propertyValue)){
                // Date values are numeric strings in which 0 means no date, so "0" is blanked and
                // produces no row. A non-numeric date string makes Long.valueOf throw
                // NumberFormatException.
                long timeVal = Long.valueOf(propertyValue).longValue();
                if(0L == timeVal) {
                    propertyValue = "";
                }
            }
            // A row is added only for a non-empty value; field-backed rows use the full-width
            // layout.
            if(!StringUtils.isEmpty(propertyValue)) {
                addWideContactItem(propertyItem, propertyValue);
            }
        }
    }

    private void addColleagueEntry(final Employee employee) {
        ContactReadColleagueItemView colleagueView = new ContactReadColleagueItemView(getContext());
        container.addView(colleagueView);
        // Clicks are handled by PersonInfoClickListener, which is created with this view and the
        // same employee.
        colleagueView.setOnClickListener(PersonInfoClickListener.create(this, employee));
    }

    void openColleagueCircle(final Employee employee, View view) {
        StringBuilder textUrlBuilder = new StringBuilder();
        textUrlBuilder.append("local://colleague-circle/main/index_share.html#views/album.html?userId=");
        textUrlBuilder.append(employee.userId);
        textUrlBuilder.append("&domainId=");
        textUrlBuilder.append(employee.domainId);
        textUrlBuilder.append("&orgId=");
        textUrlBuilder.append(employee.orgCode);
        textUrlBuilder.append("&accountName=");
        textUrlBuilder.append(employee.username);
        WebViewControlAction action = WebViewControlAction.newAction().setUrl(textUrlBuilder.toString());
        getContext().startActivity(WebViewActivity.createIntent(mActivity, action));
    }


   private void addContactItem(final ContactInfoItem name, String value) {
        ContactInfoItemView infoItemView = new ContactInfoItemView(mActivity);
        infoItemView.setInfoData(name, value);
        // Record-backed rows are only as wide as their content, unlike the match-parent rows from
        // addWideContactItem.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(infoItemView, layoutParams);

        bindContactAction(infoItemView, name, value);
    }

    private void addWideContactItem(final ContactInfoItem name, String value) {
       ContactInfoItemView infoItemView = new ContactInfoItemView(mActivity);
       infoItemView.setInfoData(name, value);
       RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
       container.addView(infoItemView, layoutParams);
       bindContactAction(infoItemView, name, value);
   }

   private void bindContactAction(ContactInfoItemView infoItemView, final ContactInfoItem name, String value) {
       // Types are compared ignoring case. Mobile numbers go to setContactData and landlines to
       // setNonSmsData, both with the fragment callback; email goes to setEmailData with the
       // activity. Any other type gets no action.
       if(Employee.DataSchemaType.MOBILE_PHONE.equalsIgnoreCase(name.type)) {
           infoItemView.setContactData(callback, value);
       } else if(Employee.DataSchemaType.TEL_PHONE.equalsIgnoreCase(name.type)) {
           infoItemView.setNonSmsData(callback, value);
       } else if(Employee.DataSchemaType.EMAIL.equalsIgnoreCase(name.type)) {
           infoItemView.setEmailData(mActivity, value);
       }
   }


    private void addRecordItem(EmployeePropertyRecord record, final ContactInfoItem name) {
        String value = "";
        // A null record, or a record whose value is empty or a zero date, adds no row.
        if(record != null) {
            value = record.mValue;
            //防止日期为空时的显示
            if(Employee.DataSchemaType.DATE.equalsIgnoreCase(name.type) && !StringUtils.isEmpty(value)) {
                // Same zero-date rule as for field values: "0" becomes empty, and a non-numeric
                // string throws NumberFormatException.
                long timeVal = Long.valueOf(value).longValue();
                if(0L == timeVal) {
                    value = "";
                }
            }
        }
        if(!StringUtils.isEmpty(value)) {
            addContactItem(name, value);
        }
    }

    public String getViewTitle() {
        // Reads employee.orgInfo, so setData must first have been given a non-null employee whose
        // orgInfo is set.
        return employee.orgInfo.orgName;
    }

}
