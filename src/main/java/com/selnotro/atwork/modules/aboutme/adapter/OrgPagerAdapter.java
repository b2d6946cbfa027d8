/*
 * Builds one scrolling page per Employee in the shared list, each a column of
 * MyAccountInfoItemView rows made from that employee's data schema entries. Each tab is titled by
 * the org's name, or by the org code when org info is missing. A row's value comes one of three
 * ways: avatar rows use a user's avatar, properties EmployeePropertyUtils knows as fields read
 * that field, and other properties read a property record. getItemPosition answers POSITION_NONE,
 * so after the fragment refills the list, notifying the pager drops every page and builds it
 * again.
 */
package com.selnotro.atwork.modules.aboutme.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.ContactInfoItem;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.aboutme.account.MyAccountFragment;
import com.selnotro.atwork.modules.aboutme.component.MyAccountInfoItemView;
import com.selnotro.atwork.utils.EmployeePropertyUtils;

import java.util.List;

/**
 * One page per employee of the login user: the fields of its org's data schema, each a row that
 * opens its editor when the org lets the user change it. The tab title is the org's name.
 */
public class OrgPagerAdapter extends PagerAdapter {

    /**
     * The Activity used as context for every page and row is asked from the fragment at each
     * instantiateItem, not kept.
     */
    private final MyAccountFragment fragment;

    /**
     * May be null; avatar rows then get a User that carries only the employee's avatar.
     */
    private final User user;

    /**
     * Kept by reference: the fragment refills it.
     */
    private final List<Employee> employees;

    public OrgPagerAdapter(MyAccountFragment fragment, User user, List<Employee> employees) {
        this.fragment = fragment;
        this.user = user;
        this.employees = employees;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Activity activity = fragment.getActivity();
        Employee employee = employees.get(position);
        ScrollView page = new ScrollView(activity);
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        page.addView(rows);

        // A null schema list gives an empty page, and entries with no property are skipped.
        List<ContactInfoItem> schemas = employee.dataSchemaList;
        for (int i = 0; null != schemas && i < schemas.size(); i++) {
            ContactInfoItem schema = schemas.get(i);
            if (null == schema.mProperty) {
                continue;
            }
            MyAccountInfoItemView row = new MyAccountInfoItemView(activity);
            if ("avatar".equalsIgnoreCase(schema.mProperty)) {
                // Avatar rows get empty text; the row shows the picture of the user passed.
                row.setMyAccountCommonInfo(activity, schema, "", null == user ? fragmentUser(employee) : user, employee);
            } else if (EmployeePropertyUtils.hasField(schema.mProperty)) {
                Object value = EmployeePropertyUtils.getFieldValue(schema.mProperty, employee);
                // A null field value shows as empty text; any other goes through String.valueOf,
                // so an Integer 3 shows "3".
                row.setMyAccountCommonInfo(activity, schema, null == value ? "" : String.valueOf(value), user, employee);
            } else {
                EmployeePropertyRecord record = EmployeePropertyUtils.findProperty(employee, schema.mProperty);
                // Properties with no record, or a record with no value, get no row at all.
                if (null == record || null == record.mValue) {
                    continue;
                }
                row.setMyAccountRecordInfo(activity, schema, schema.mName, record.mValue, employee);
            }
            // The divider is hidden only on the row from the last schema entry; the check counts
            // schema indexes, not rows added.
            row.setDividerVisible(i < schemas.size() - 1);
            rows.addView(row);
        }

        // The tag is EmployeeViewPager.TAG followed by the position, so the third page gets TAG +
        // "2".
        page.setTag(EmployeeViewPager.TAG + position);
        container.addView(page);
        return page;
    }

    /**
     * Builds a User holding only the employee's avatar, for avatar rows when the adapter has no
     * user.
     */
    private static User fragmentUser(Employee employee) {
        User user = new User();
        user.mAvatar = employee.avatar;
        return user;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return employees.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Employee.OrgInfo orgInfo = employees.get(position).orgInfo;
        // With no org info the tab falls back to the employee's org code.
        return null == orgInfo ? employees.get(position).orgCode : orgInfo.orgName;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt whenever the employees change.
        return POSITION_NONE;
    }

    /**
     * The custom tab view: the org name in R.id.tv_custom.
     */
    public View createTabView(Activity activity, int position) {
        // Inflated with no parent, so the layout's root params apply only once the caller adds the
        // tab to a parent.
        View tab = LayoutInflater.from(activity).inflate(R.layout.item_org_pager_tab, null);
        TextView titleView = (TextView) tab.findViewById(R.id.tv_custom);
        titleView.setText(getPageTitle(position));
        return tab;
    }
}
