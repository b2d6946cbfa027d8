/*
 * Feeds a list view with chat sessions: setSessions copies the given sessions into the adapter's
 * own list and asks for a redraw, and getView binds one session per row, reusing a recycled
 * SessionItemView when the list offers one.
 */
package com.selnotro.atwork.modules.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.modules.chat.component.SessionItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the session list, one SessionItemView per session.
 */
public class ChatListAdapter extends BaseAdapter {

    private final Context context;

    /**
     * The adapter owns this list, and getSessions hands out this same list, so edits made through
     * it change the rows without a redraw until notifyDataSetChanged runs.
     */
    private final List<ChatSession> sessions = new ArrayList<>();

    public ChatListAdapter(Context context, List<ChatSession> sessions) {
        this.context = context;
        setSessions(sessions);
    }

    public void setSessions(List<ChatSession> sessions) {
        this.sessions.clear();
        if (null != sessions) {
            this.sessions.addAll(sessions);
        }
        notifyDataSetChanged();
    }

    public List<ChatSession> getSessions() {
        return sessions;
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public ChatSession getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SessionItemView itemView = convertView instanceof SessionItemView ? (SessionItemView) convertView : new SessionItemView(context);
        itemView.bindSession(getItem(position));
        // Every row but the last shows its line; with 3 sessions, positions 0 and 1 show it and
        // position 2 does not.
        itemView.setLineVisible(position != getCount() - 1);
        return itemView;
    }
}
