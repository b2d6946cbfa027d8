/*
 * Forwards list item clicks to a NativeTabManager along with a fixed BeeWorksGroupLayout, after
 * first handing the four click arguments to MobileDispatcher.monitorListener under a fixed label.
 */
package com.selnotro.atwork.tab.click;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksGroupLayout;

import java.util.ArrayList;
import java.util.List;

final class TabItemClickListener implements AdapterView.OnItemClickListener {
    private final NativeTabManager config;
    private final BeeWorksGroupLayout helper;

    private TabItemClickListener(NativeTabManager config, BeeWorksGroupLayout helper) {
        this.config = config;
        this.helper = helper;
    }

    /**
     * This is the only way to build one, since the constructor is private, and it returns the
     * listener typed as the plain Android interface.
     */
    public static AdapterView.OnItemClickListener create(NativeTabManager config, BeeWorksGroupLayout helper) {
        return new TabItemClickListener(config, helper);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The arguments go in call order, with position and id boxed, so the list lines up with
        // the signature string passed alongside.
        List<Object> list = new ArrayList<>();
        list.add(parent);
        list.add(view);
        list.add(Integer.valueOf(position));
        list.add(Long.valueOf(id));
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/tab/helper/BeeworksTabHelper$$Lambda$1",
                "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        config.handleItemClick(helper, parent, view, position, id);
    }
}
