/*
 * Supplies a list of strings to a list view, one SelectDialogListItem per row, and reuses recycled
 * rows instead of building new ones. The list is stored as given, not copied, so changes the
 * caller makes to it appear after the adapter is notified.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SelectDialogListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> items;

    public SelectDialogListAdapter(Context mContext, ArrayList<String> items) {
        this.mContext = mContext;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectDialogListItem item;
        if (convertView == null) {
            item = new SelectDialogListItem(mContext);
        } else {
            // This cast relies on recycled views coming from this adapter, which only ever returns
            // SelectDialogListItem rows.
            item = (SelectDialogListItem) convertView;
        }
        String text = items.get(position);
        // A recycled row is overwritten with the text for its new position, so no text from its
        // earlier position is left behind.
        item.setItem(text);
        return item;

    }
}
