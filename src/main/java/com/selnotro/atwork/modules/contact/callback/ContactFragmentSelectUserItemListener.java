/*
 * Passes item clicks from an AdapterView to ContactListFragment.onSelectUserItemClick, reporting
 * them to MobileDispatcher first. Each instance comes from create and holds one fragment, set once
 * in the constructor.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ContactFragmentSelectUserItemListener implements AdapterView.OnItemClickListener {

    private final ContactListFragment contactFragment;

    private ContactFragmentSelectUserItemListener(ContactListFragment contactFragment) {
        this.contactFragment = contactFragment;
    }

    public static AdapterView.OnItemClickListener create(ContactListFragment contactFragment) {
        return new ContactFragmentSelectUserItemListener(contactFragment);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A fresh list is built per event, so one report never carries entries from an earlier
        // click.
        List<Object> list = new ArrayList<>();
        list.add(adapterView);
        list.add(view);
        // The list holds Object, so position is autoboxed here. For example, position 0 is stored
        // as Integer 0, and id is boxed the same way as a Long.
        list.add(position);
        list.add(id);
        // The monitor receives parent, view, position and id, in that order, before
        // onSelectUserItemClick gets the same four values unchanged.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/contact/fragment/ContactFragment$$Lambda$14", "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        // The handler receives the original primitive position and id, not the boxed copies held
        // in the list.
        contactFragment.onSelectUserItemClick(adapterView, view, position, id);
    }

}
