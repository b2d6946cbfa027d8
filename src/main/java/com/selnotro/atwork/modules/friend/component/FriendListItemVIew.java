/*
 * Renders one row of the friend list by inflating list_item_friend into itself, caching its child
 * views and filling them from a User on each bind. bind casts the item to User, updates the
 * selection icon and then sets the avatar, name and phone. The avatar is grayed and the name gets
 * an offline tip only when the friend is offline and the online-status setting is enabled.
 * setSelectedMode has to be called before bind for the select icon to appear, because the icon
 * starts hidden and only bind reveals it.
 */
package com.selnotro.atwork.modules.friend.component;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.utils.AvatarLoader;

public class FriendListItemVIew extends RelativeLayout{
    private ImageView avatarView;
    private TextView nameView;
    private TextView mobileView;
    private ImageView lineView;
    private ImageView selectView;
    /**
     * Set through setSelectedMode and read only by updateSelectIcon.
     */
    private boolean selectable = false;

    public FriendListItemVIew(Context context) {
        super(context);
        initViews();
    }

    public FriendListItemVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children here, so the lookups
        // below search those children.
        View view = inflater.inflate(R.layout.list_item_friend, this);
        avatarView = view.findViewById(R.id.iv_avatar);
        nameView = view.findViewById(R.id.tv_name);
        mobileView = view.findViewById(R.id.tv_mobile);
        selectView = view.findViewById(R.id.iv_select);
        lineView = view.findViewById(R.id.iv_line);
        // Hidden by default; bind shows it only while selectable is true.
        selectView.setVisibility(GONE);
    }

    public void setSelectedMode(boolean isShow) {
        selectable = isShow;
    }

    public void bind(ShowListItem item, boolean online) {
        // The cast throws ClassCastException if the item is not a User.
        User user = (User)item;
        // 选择的图标显示
        updateSelectIcon(user);
        setOnlineStatus(user, online);
    }

    private void updateSelectIcon(User user) {
        // When not in selection mode nothing is changed, so the icon keeps its current visibility.
        if (selectable) {
            // 选择的图标显示
            selectView.setVisibility(VISIBLE);
            if (user.mSelect) {
                selectView.setImageResource(R.mipmap.icon_selected);
            } else {
                selectView.setImageResource(R.mipmap.icon_seclect_no_circular);
            }
        }
    }

    public void showLine() {
        lineView.setVisibility(VISIBLE);
    }

    public void hideLine() {
        lineView.setVisibility(GONE);
    }

    public void setOnlineStatus(User user, boolean online) {
        boolean mChangeEnable = AppConfig.getInstance().isOnlineStatusEnabled();
        //显隐后，好友变为离线，显示灰色
        ColorMatrix colorMatrix = new ColorMatrix();
        // Colors stay untouched when the friend is online or the setting is off; only offline with
        // the setting on uses saturation 0, which turns the avatar grayscale.
        if(online || !mChangeEnable) {
            colorMatrix.reset();
        } else {
            colorMatrix.setSaturation(0f);
        }
        AvatarLoader.showUserAvatarUrl(user.mAvatar, avatarView, false,true);
        ColorMatrixColorFilter colorMatrixColorFilter =
                new ColorMatrixColorFilter(colorMatrix);
        // The filter is set on the ImageView itself, so it also tints whatever bitmap the loader
        // places there.
        avatarView.setColorFilter(colorMatrixColorFilter);
        // Uses the same condition as the color matrix, so an offline friend with the setting on
        // shows "name" + space + the tip_not_online string.
        nameView.setText((online || !mChangeEnable) ? user.getShowName()
                : (user.getShowName() + " " + getContext().getString(R.string.tip_not_online)));
        mobileView.setText(user.mPhone);
    }
}
