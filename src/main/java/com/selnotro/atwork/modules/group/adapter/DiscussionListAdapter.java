/*
 * ArrayAdapter of Discussion objects that renders each row with a DiscussionListItemView.
 */
package com.selnotro.atwork.modules.group.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.group.component.DiscussionListItemView;

public class DiscussionListAdapter extends ArrayAdapter<Discussion> {

    private Context context;

    public DiscussionListAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Discussion item = getItem(position);
        // A recycled row is reused through a cast, so every convertView passed to this adapter
        // must be a DiscussionListItemView. The current discussion is then bound over it.
        DiscussionListItemView v = view == null ? new DiscussionListItemView(context) : (DiscussionListItemView) view;
        v.setDiscussion(item);
        return v;
    }

}
