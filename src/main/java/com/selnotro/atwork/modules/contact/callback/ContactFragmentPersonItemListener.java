/*
 * Relays AdapterView item clicks to ContactListFragment.onPersonItemClick after handing the same
 * arguments to MobileDispatcher. Instances are made only through create, and each keeps its
 * fragment as its only state.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ContactFragmentPersonItemListener implements AdapterView.OnItemClickListener {

    private final ContactListFragment contactFragment;

    private ContactFragmentPersonItemListener(ContactListFragment contactFragment) {
        this.contactFragment = contactFragment;
    }

    public static AdapterView.OnItemClickListener create(ContactListFragment contactFragment) {
        return new ContactFragmentPersonItemListener(contactFragment);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The entries are added in the same order as the parameter types in the signature string
        // below: AdapterView, View, int, long.
        List<Object> list = new ArrayList<>();
        list.add(adapterView);
        list.add(view);
        list.add(position);
        list.add(id);
        // All four arguments go to the monitor in order, with position and id boxed to Integer and
        // Long. They are then passed unchanged to onPersonItemClick.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/contact/fragment/ContactFragment$$Lambda$12", "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        // This line is not reached if monitorListener throws, so the fragment then sees no item
        // click.
        contactFragment.onPersonItemClick(adapterView, view, position, id);
    }

}
