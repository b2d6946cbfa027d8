/*
 * Drop-down popup offering two sort orders, by time (position 0) and by name (position 1). The
 * view wraps itself in its own PopupWindow. Taps on either row go through the row click listener
 * helpers to onSortByTimeClick or onSortByNameClick, which report the choice, repaint the
 * selection and close the popup. setSortedMode sets the highlighted row from outside without
 * reporting anything. Every dismissal, whether from dismiss(), the toggle in show, a background
 * tap or an outside touch, reaches notifyDismiss through the window's dismiss listener.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.modules.dropbox.detail.DropboxFileFragment;
import com.selnotro.atwork.utils.ChatItemViewUtils;
import com.selnotro.theme.view.ThemeColors;

public class SortedTimeAndNamePopup extends RelativeLayout {
    private View mLayout;
    //sorted_by_time_item
    private View sortByTimeItem, sortByNameItem;
    private ImageView sortTimeIcon, sortNameIcon, sortTimeSelectedIcon, sortNameSelectedIcon;
    private TextView sortTimeText, sortNameText;

    private PopupWindow popupWindow;
    private Context mContext;
    private PopUpView.PopItemClickListener popItemClickListener;

    /**
     * Optional; notifyDismiss skips it when it is null.
     */
    private OnPopupDismissListener onDismissListener;

    /**
     * Callback for the popup closing, however it was closed.
     */
    public interface OnPopupDismissListener {
        void onDismiss();
    }

    public SortedTimeAndNamePopup(Context context) {
        super(context);
        mContext = context;
        initView();
        initPopupWindow();
    }

    private void initPopupWindow() {
        popupWindow = new PopupWindow(this, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // 设置focusable属性及触屏属性
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // Routes the window's own dismiss event to notifyDismiss, so owners also hear about closes
        // they did not start.
        popupWindow.setOnDismissListener(SortedTimeAndNamePopupDismissListener.create(this));
    }

    void notifyDismiss() {
        if (null != onDismissListener) {
            onDismissListener.onDismiss();
        }
    }

    public PopupWindow getPopupWindow(){
        return this.popupWindow;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = inflater.inflate(R.layout.component_sorted_time_or_name_popup, this);
        mLayout = mainView.findViewById(R.id.view_layout);
        // Taps on the background area close the popup.
        mLayout.setOnClickListener(SortedTimeAndNamePopupBackgroundClickListener.create(this));

        sortByTimeItem = mLayout.findViewById(R.id.sorted_by_time_item);
        sortTimeIcon = (ImageView) sortByTimeItem.findViewById(R.id.sorted_time_icon);
        sortTimeText = (TextView) sortByTimeItem.findViewById(R.id.sorted_time_text);
        sortTimeSelectedIcon = (ImageView) sortByTimeItem.findViewById(R.id.sorted_time_selected_icon);

        sortByNameItem = mLayout.findViewById(R.id.sorted_by_name_item);
        sortNameIcon = (ImageView) sortByNameItem.findViewById(R.id.sorted_name_icon);
        sortNameText = (TextView) sortByNameItem.findViewById(R.id.sorted_name_text);
        sortNameSelectedIcon = (ImageView) sortByNameItem.findViewById(R.id.sorted_name_selected_icon);

        // Called last, once both row views and their children have been looked up.
        initListeners();
    }

    void onBackgroundClick(View view) {
        dismiss();
    }

    public void setPopItemOnClickListener(PopUpView.PopItemClickListener itemOnClickListener) {
        this.popItemClickListener = itemOnClickListener;
    }

    public void setSortedMode(DropboxFileFragment.SortMode mode){
        // Only Time maps to position 0. Any other mode, including null, highlights the name row.
        updateSelection(mode == DropboxFileFragment.SortMode.Time ? 0 : 1);
    }


    /**
     * Works as a toggle: if the popup is already showing, it closes.
     */
    public void show(View anchor) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            PopupWindowCompat.showAsDropDown(popupWindow, anchor, 0, 0, 0);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private void initListeners() {
        sortByTimeItem.setOnClickListener(SortedTimeAndNamePopupSortByTimeClickListener.create(this));

        sortByNameItem.setOnClickListener(SortedTimeAndNamePopupSortByNameClickListener.create(this));
    }

    /**
     * The listener is told before the view repaints and closes. setPopItemOnClickListener must
     * have been called first, as the listener is used without a null check. The dismiss call that
     * follows also fires notifyDismiss.
     */
    void onSortByTimeClick(View view) {
        popItemClickListener.onItemSelected(mContext.getString(R.string.sorted_by_time), 0);
        updateSelection(0);
        dismiss();
    }

    void onSortByNameClick(View view) {
        popItemClickListener.onItemSelected(mContext.getString(R.string.sorted_by_name), 1);
        updateSelection(1);
        dismiss();
    }

    /**
     * Position 0 highlights time, and any other value highlights name. The highlighted row gets a
     * themed icon sized to the intrinsic height of the other row's plain icon, so both icons line
     * up, and the main theme color for its text. The other row gets its plain icon and the common
     * text color. One 20dp check-mark drawable is set on both rows.
     */
    private void updateSelection(int position) {
        int osdpIconSize = DensityUtils.dip2px(getContext(), 20.0F);
        Drawable timeIcon, nameIcon;
        int timeTextColor = 0;
        int nameTextColor = 0;
        if (position == 0) {
            nameIcon = ContextCompat.getDrawable(getContext(), R.mipmap.sort_by_name_unselected);
            timeIcon = ChatItemViewUtils.getIconDrawable(getContext(), "sort_by_time_selected", nameIcon.getIntrinsicHeight());
            timeTextColor = ThemeColors.getMainColor();
            nameTextColor = ContextCompat.getColor(getContext(), R.color.dropbox_common_text_color);
        } else {
            timeIcon = ContextCompat.getDrawable(getContext(), R.mipmap.sort_by_time_unselected);
            nameIcon = ChatItemViewUtils.getIconDrawable(getContext(), "sort_by_name_selected", timeIcon.getIntrinsicHeight());

            timeTextColor = ContextCompat.getColor(getContext(), R.color.dropbox_common_text_color);
            nameTextColor = ThemeColors.getMainColor();
        }
        // Both row icons are replaced together, and only when timeIcon is non-null; otherwise the
        // previous icons stay.
        if (null != timeIcon) {
            sortTimeIcon.setImageDrawable(timeIcon);
            sortNameIcon.setImageDrawable(nameIcon);
        }
        sortTimeText.setTextColor(timeTextColor);
        sortNameText.setTextColor(nameTextColor);
        Drawable selectedIcon = ChatItemViewUtils.getIconDrawable(getContext(), "sort_selected", osdpIconSize);
        // If the check-mark drawable cannot be obtained, the previous marks stay and only their
        // visibility changes below.
        if (null != selectedIcon) {
            sortTimeSelectedIcon.setImageDrawable(selectedIcon);
            sortNameSelectedIcon.setImageDrawable(selectedIcon);
        }
        // After each call exactly one mark is visible, on the highlighted row.
        sortTimeSelectedIcon.setVisibility(position == 0 ? VISIBLE : GONE);
        sortNameSelectedIcon.setVisibility(position == 0 ? GONE : VISIBLE);
    }

    public void setOnPopupDismissListener(OnPopupDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
