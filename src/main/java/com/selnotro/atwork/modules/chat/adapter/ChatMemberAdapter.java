/*
 * Feeds a grid with a chat's members, led by zero, one or two action cells that actionCells
 * derives from the MemberMode. getItem maps a position to the add marker, the remove marker or a
 * member, and getView draws each as an avatar over a name. The expanded flag caps the count, and
 * removeMode makes member cells call the listener's removeMember. refresh ends remove mode and
 * dismisses the loading controller after members change.
 */
package com.selnotro.atwork.modules.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.chat.detail.ChatInfoFragment;
import com.selnotro.atwork.utils.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The member grid of a chat's info: the add and remove cells the mode allows, then the members.
 * Collapsed it shows at most COLLAPSED_CELLS cells. In remove mode a tap on a member removes it.
 */
public class ChatMemberAdapter extends BaseAdapter {

    public static final int COLLAPSED_CELLS = 9;

    /**
     * An identity-compared marker: getItem returns it for position 0 whenever the mode has any
     * action cell, and REMOVE_CELL for position 1 only in CanAddAndRemove.
     */
    private static final Object ADD_CELL = new Object();

    private static final Object REMOVE_CELL = new Object();

    private final Context context;

    private final ChatInfoFragment.MemberActionListener listener;

    private final LoadingController loadingController;

    private MemberMode mode;

    private final List<ShowListItem> members = new ArrayList<>();

    private boolean expanded = false;

    private boolean removeMode = false;

    public ChatMemberAdapter(Context context, MemberMode mode, ChatInfoFragment.MemberActionListener listener, LoadingController loadingController) {
        this.context = context;
        this.mode = mode;
        this.listener = listener;
        this.loadingController = loadingController;
    }

    public void setMembers(MemberMode mode, List<ShowListItem> members) {
        this.mode = mode;
        this.members.clear();
        if (null != members) {
            this.members.addAll(members);
        }
        notifyDataSetChanged();
    }

    public void setMode(MemberMode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Redraws the members (a name or avatar may have changed); remove mode ends.
     */
    public void refresh() {
        removeMode = false;
        if (null != loadingController) {
            loadingController.dismiss();
        }
        notifyDataSetChanged();
    }

    public boolean hasMore() {
        // Counts the action cells too: with CanAddAndRemove and 8 members, 2 + 8 = 10 exceeds 9,
        // so more is reported even though only 8 members exist.
        return actionCells() + members.size() > COLLAPSED_CELLS;
    }

    public void collapse() {
        expanded = false;
        notifyDataSetChanged();
    }

    public void expand() {
        expanded = true;
        notifyDataSetChanged();
    }

    public boolean isRemoveMode() {
        return removeMode;
    }

    public void enterRemoveMode() {
        // Flips the flag rather than only setting it, so a second call leaves remove mode; refresh
        // also clears it.
        removeMode = !removeMode;
        notifyDataSetChanged();
    }

    private int actionCells() {
        if (MemberMode.CanAddAndRemove == mode) {
            return 2;
        }
        return MemberMode.OnlyCanAdd == mode ? 1 : 0;
    }

    @Override
    public int getCount() {
        int count = actionCells() + members.size();
        // Collapsed, the count stops at COLLAPSED_CELLS: CanAddAndRemove with 10 members gives 12,
        // shown as 9 cells, the two action cells and the first 7 members.
        return expanded ? count : Math.min(count, COLLAPSED_CELLS);
    }

    @Override
    public Object getItem(int position) {
        int actions = actionCells();
        if (position < actions) {
            return 0 == position ? ADD_CELL : REMOVE_CELL;
        }
        // Members start after the action cells, so with OnlyCanAdd position 3 yields
        // members.get(2).
        return members.get(position - actions);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh cell is built on every call, so a click listener set in remove mode never
        // carries over to a later bind.
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        ImageView avatar = new ImageView(context);
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setSingleLine(true);
        name.setGravity(Gravity.CENTER);

        Object item = getItem(position);
        if (ADD_CELL == item) {
            avatar.setImageResource(R.mipmap.icon_member_add);
        } else if (REMOVE_CELL == item) {
            avatar.setImageResource(R.mipmap.icon_member_remove);
        } else {
            final ShowListItem member = (ShowListItem) item;
            AvatarLoader.showUserAvatar(avatar, member.getId(), member.getDomainId(), true, true);
            name.setText(member.getTitle());
            // Only member cells get a click listener, and only in remove mode; the add and remove
            // cells never get one from this adapter.
            if (removeMode) {
                name.setTextColor(Color.RED);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.removeMember(member);
                    }
                });
            }
        }
        cell.addView(avatar, new LinearLayout.LayoutParams(size, size));
        // The name column is 1.5 times the avatar width; at a density of 2 the avatar is 96 px and
        // the name 96 + 48 = 144 px, cut to one line.
        cell.addView(name, new LinearLayout.LayoutParams(size + size / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
        return cell;
    }
}
