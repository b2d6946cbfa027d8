/*
 * Pages through the given employees' profiles, one PersonInfoPagerView per employee, each built
 * from the fragment's activity with the employee and its dataSchemaList. Each page is titled with
 * the employee's organization name. The page view itself is the key that instantiateItem returns,
 * which is why isViewFromObject compares by identity. createTabView turns a page title into a
 * custom_tab view for use as a tab.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.modules.contact.component.PersonInfoPagerView;
import com.selnotro.atwork.modules.contact.callback.PersonalInfoFragment;
import com.selnotro.theme.view.ThemeManager;

import java.util.List;

public class PersonInfoPagerAdapter extends PagerAdapter {

    private PersonalInfoFragment fragment;

    private List<Employee> employees;

    public PersonInfoPagerAdapter(PersonalInfoFragment fragment, List<Employee> employees) {
        this.fragment = fragment;
        this.employees = employees;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PersonInfoPagerView personInfoPagerView = new PersonInfoPagerView(this.fragment.getActivity(), this.fragment);
        Employee employee = employees.get(position);

        personInfoPagerView.setData(employee, employee.dataSchemaList);
        personInfoPagerView.setTag(EmployeeViewPager.TAG + position);
        ThemeManager.getInstance().applyThemeToViews(personInfoPagerView);

        container.addView(personInfoPagerView);
        return personInfoPagerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Any exception from removing the view is printed and swallowed, so tearing down the page
        // does not throw.
        try {
            container.removeView((View)object);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        // Requires each employee to have a non-null orgInfo.
        return employees.get(position).orgInfo.orgName;
    }

    /**
     * POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, rather
     * than keeping the existing views.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public View createTabView(Context context, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tab = inflater.inflate(R.layout.custom_tab, null);
        TextView tv = tab.findViewById(R.id.tv_custom);
        tv.setText(getPageTitle(position));
        return tab;
    }
}
