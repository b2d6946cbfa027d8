/*
 * ArrayAdapter of ShowListItem objects that renders each entry as a SelectContactHeadItemView
 * wired to one shared RemoveContactListener.
 */
package com.selnotro.atwork.modules.group.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.group.component.SelectContactHeadItemView;

public class SelectContactHeadAdapter extends ArrayAdapter<ShowListItem> {

    private Context context;
    private SelectContactHeadItemView.RemoveContactListener removeListener;

    public SelectContactHeadAdapter(Context context, SelectContactHeadItemView.RemoveContactListener removeListener) {
        // Passing 0 as the layout resource is harmless here, because getView builds its views
        // directly and never inflates one.
        super(context, 0);
        this.context = context;
        this.removeListener = removeListener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ShowListItem item = getItem(position);
        SelectContactHeadItemView v = (SelectContactHeadItemView) (view == null ? new SelectContactHeadItemView(context) : view);
        // The listener is set again on every bind, since a recycled view may come from any
        // position. The item then replaces whatever that view showed before.
        v.setRemoveContactListener(removeListener);
        v.setItem(item);
        return v;
    }
}
