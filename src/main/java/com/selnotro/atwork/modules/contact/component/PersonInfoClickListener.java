/*
 * Click handler that reports the click to MobileDispatcher and then asks the PersonInfoPagerView
 * to open the colleague circle for the Employee captured by create.
 */
package com.selnotro.atwork.modules.contact.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.model.Employee;

import java.util.ArrayList;
import java.util.List;

final class PersonInfoClickListener implements View.OnClickListener {
    private final PersonInfoPagerView pagerView;
    private final Employee employee;


    private PersonInfoClickListener(PersonInfoPagerView pagerView, Employee employee) {
        this.pagerView = pagerView;
        this.employee = employee;
    }

    public static View.OnClickListener create(PersonInfoPagerView pagerView, Employee employee) {
        return new PersonInfoClickListener(pagerView, employee);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/contact/component/PersonInfoPagerView$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        // The employee is fixed at creation time, so a listener built for one person keeps opening
        // that person even if the pager later shows someone else.
        this.pagerView.openColleagueCircle(this.employee, v);
    }
}
