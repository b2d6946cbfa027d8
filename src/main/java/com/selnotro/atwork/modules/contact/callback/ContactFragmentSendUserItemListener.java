/*
 * Forwards AdapterView item clicks to ContactListFragment.onSendUserItemClick once
 * MobileDispatcher has been told about them. create is the only way to get an instance, and the
 * fragment it holds is final.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ContactFragmentSendUserItemListener implements AdapterView.OnItemClickListener {

    private final ContactListFragment contactFragment;

    private ContactFragmentSendUserItemListener(ContactListFragment contactFragment) {
        this.contactFragment = contactFragment;
    }

    public static AdapterView.OnItemClickListener create(ContactListFragment contactFragment) {
        return new ContactFragmentSendUserItemListener(contactFragment);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        List<Object> list = new ArrayList<>();
        list.add(adapterView);
        list.add(view);
        list.add(position);
        list.add(id);
        // All item-click arguments reach the monitor first, boxed into a list in call order.
        // onSendUserItemClick then receives them exactly as given.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/contact/fragment/ContactFragment$$Lambda$17", "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        // This line is skipped if monitorListener throws, and onSendUserItemClick then never runs
        // for that click.
        contactFragment.onSendUserItemClick(adapterView, view, position, id);
    }

}
