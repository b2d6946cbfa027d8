/*
 * Feeds ContactListItemView rows from the ArrayAdapter's internal list of ShowListItem, which
 * setUsers fills. Flags stored before binding decide, for each row, whether the selection style is
 * shown, whether read info or job info appears, whether a bottom separator is drawn and whether
 * the title marquee starts. The flag setters do not notify the adapter, so a change appears only
 * the next time rows are bound.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.contact.component.ContactListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表adapter
 */
public class ContactListAdapter extends ArrayAdapter<ShowListItem> {

    private Activity mActivity;
    private boolean selectedMode = false;
    private boolean showAvatar = false;

    private boolean lineVisible = true;
    private boolean extraEnabled = false;

    // 两者同时为true时不显示选择样式
    private boolean selectedOverride = false;
    private boolean selectedFlag = false;

    public ContactListAdapter(Activity activity, boolean selectedMode) {
        // Starts with an empty mutable list, and setUsers replaces its contents.
        super(activity, 0, new ArrayList<>());
        this.selectedMode = selectedMode;

        this.mActivity = activity;
    }

    public void setShowAvatar(boolean showAvatar){
        this.showAvatar = showAvatar;
    }

    public void setLineVisible(boolean lineVisible) {
        this.lineVisible = lineVisible;
    }

    public void setExtraEnabled(boolean exclusiveEnable) {
        this.extraEnabled = exclusiveEnable;
    }

    public void setUsers(List<User> users) {
        // ArrayAdapter notifies on clear and addAll by default, so the old rows are dropped before
        // the new users are shown.
        clear();
        addAll(users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        if (convertView == null) {
            itemView = new ContactListItemView(getContext());
        } else {
            itemView = convertView;
        }
        ContactListItemView contactItemView = (ContactListItemView)itemView;

        // 必须是选中状态但不显示勾选样式的情况
        if(selectedOverride && selectedFlag){
            contactItemView.setSelectedMode(false);
        }else{
            contactItemView.setSelectedMode(selectedMode);
        }

        contactItemView.setItem(getItem(position));

        if(showAvatar){
            contactItemView.showReadInfo();

        }else{
            contactItemView.showJobInfo();

        }

        if(lineVisible) {
            // Hides the separator under the last row only: with 5 items, positions 0 to 3 get a
            // line and position 4 does not.
            contactItemView.setLineVisible(getCount() - 1 != position);

        } else {
            contactItemView.setLineVisible(false);
        }



        if(extraEnabled) {
            contactItemView.startTitleMarquee();
        }

        return itemView;
    }

    public void setSelectionModes(boolean selectedOverride, boolean selectedFlag) {
        this.selectedOverride = selectedOverride;
        this.selectedFlag = selectedFlag;
    }
}
