/*
 * Shows a contact row with an avatar, a name, a secondary info line, a job line and a selection
 * tick. setItem stores the item and calls refresh. refresh updates the tick, fills the avatar and
 * name through ContactAvatarHelper, and shows an Employee's search job title in the info line or
 * hides that line. showReadInfo and showJobInfo switch the secondary line. showReadInfo reads the
 * read time from the bound item, so it must come after setItem, and a later refresh overwrites its
 * text.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.ViewVisibilityUtils;
import com.selnotro.atwork.modules.contact.util.ContactAvatarHelper;
import com.selnotro.atwork.utils.FontUtils;

public class ContactListItemView extends RelativeLayout {

    private TextView mTitleView;
    private ImageView avatarView;
    private TextView  infoView;
    private TextView  jobView;
    private ImageView selectIcon;

    private View lineView;

    private ShowListItem item;

    /**
     * Read by refresh, so it must be set before setItem for the tick to show on the first bind.
     */
    private boolean selectedMode = false;

    public void setSelectedMode(boolean selectedMode) {
        this.selectedMode = selectedMode;
    }

    public ContactListItemView(Context context) {
        super(context);

        initViews();
        initListeners();
    }

    public ContactListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
        initListeners();
    }

    private void initListeners() {


    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_contact_list_item, this);
        avatarView = (ImageView) view.findViewById(R.id.contact_list_item_avatar);
        mTitleView = (TextView) view.findViewById(R.id.contact_list_item_title);
        infoView = (TextView) view.findViewById(R.id.contact_list_item_info);
        selectIcon = (ImageView) view.findViewById(R.id.chat_list_select);
        jobView = (TextView) view.findViewById(R.id.contact_list_item_job);
        lineView = view.findViewById(R.id.iv_line_chat_search);

        // Both are hidden until selected mode or showJobInfo turns them on.
        selectIcon.setVisibility(GONE);
        jobView.setVisibility(GONE);
    }


    public void showReadInfo() {
        jobView.setVisibility(GONE);
        infoView.setVisibility(VISIBLE);

        // Stays -1 for any item that is neither an Employee nor a User, and that value is still
        // formatted below.
        long readTime = -1;
        if(item instanceof Employee) {
            readTime = ((Employee) item).mReadTime;
        } else if(item instanceof User) {
            readTime = ((User)item).readTime;
        }

        // The read time is formatted in the app's date-time pattern and inserted into the
        // read-info string.
        infoView.setText(getResources().getString(R.string.contact_read_info, DateUtils.formatTime(readTime, DateUtils.getDateTimePattern(AtworkApplication.appContext))));
    }

    public void showJobInfo() {
        jobView.setVisibility(VISIBLE);
        infoView.setVisibility(GONE);
    }


    /**
     * 刷新选择icon
     */
    private void refreshSelectIcon() {
        // When selected mode is off, the icon's visibility is left unchanged.
        if (selectedMode) {
            selectIcon.setVisibility(VISIBLE);
            // Picks the ticked or unticked image from the bound item's select flag.
            if (item.isSelect()) {
                selectIcon.setImageResource(R.mipmap.icon_selected);
            } else {
                selectIcon.setImageResource(R.mipmap.icon_seclect_no_circular);
            }
        }
    }

    public void refresh() {
        refreshSelectIcon();

        // The helper fills both the avatar and the title from the item.
        ContactAvatarHelper.showItemAvatar(avatarView, mTitleView , item, false, true);

        String info = "";
        // Only an Employee supplies info text; other item types hide the info line.
        if(item instanceof Employee) {
            info = ((Employee) item).getSearchShowJobTitle();
        }

        if(StringUtils.isEmpty(info)) {
            infoView.setVisibility(GONE);
        } else {
            infoView.setText(info);
            infoView.setVisibility(VISIBLE);
        }
    }

    public void setItem(ShowListItem item) {
        this.item = item;
        refresh();
    }

    /**
     * Starts a marquee on the name so a long name can scroll.
     */
    public void startTitleMarquee() {
        FontUtils.startMarquee(mTitleView);

    }

    /**
     * Toggles the divider under the row.
     */
    public void setLineVisible(boolean visible) {
        ViewVisibilityUtils.setVisible(lineView, visible);
    }
}
