/*
 * Backs the gesture-code settings list: each string item becomes a CommonItemView, and the item's
 * label decides whether the row is the enable switch or the edit entry. The switch does not toggle
 * itself. Its click goes through SwitchToggleListener to toggleSwitch, which flips it and, after
 * 500 ms, opens either the lock screen or the input screen through OpenLockRunnable or
 * OpenInputRunnable. canToggle blocks further taps from the first tap until that delayed launch.
 * The edit row responds only while gesture code is enabled, and it opens the lock screen with the
 * input screen as its target.
 */
package com.selnotro.atwork.modules.gesturecode.adapter;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.theme.view.ThemeManager;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.modules.common.component.CommonItemView;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeLockActivity;
import com.selnotro.atwork.modules.gesturecode.fragment.GestureCodeManagerFragment;

public class GestureCodeAdapter extends BaseAdapter {
    private String[] items;

    private GestureCodeManagerFragment fragment;

//    提供是否可以在结束动画前切换的开关
//    比如开启启用页面时, 禁止立刻关闭
//    避免出现
//    结束激活页面 -> 开启激活页面 (不做任何操作, 导致切换失败)
    private boolean canToggle = true;


    public GestureCodeAdapter(GestureCodeManagerFragment fragment, String[] items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Items have no stable ids, so every row reports -1.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        // Recycled views are cast to CommonItemView below, which holds because this adapter only
        // ever creates CommonItemView rows.
        if(convertView == null) {
            view = new CommonItemView(fragment.mActivity);
        } else {
            view = convertView;
        }
        // The theme is reapplied on every bind, including for recycled views.
        ThemeManager.getInstance().applyThemeToViews((ViewGroup) view);
        CommonItemView viewHolder = (CommonItemView)view;
        String showItem = (String)getItem(position);
        viewHolder.setCommonName(showItem);
        // Rows are recognized by comparing the label with localized strings, so any other label
        // only gets its name and divider set.
        if(fragment.mActivity.getString(R.string.open_gesture_code).equals(showItem)) {
            viewHolder.getCommonNameTv().setTextColor(ContextCompat.getColor(fragment.mActivity, R.color.common_item_black));
            viewHolder.showSwitchButton(true);
            viewHolder.getSwitchBtn().setChecked(OrgManager.getInstance().isGestureCodeEnabled(fragment.mActivity));
            bindSwitch(viewHolder);
            // The row itself takes no clicks; input comes only from the switch.
            viewHolder.setClickable(false);
        } else if(fragment.mActivity.getString(R.string.edit_gesture_code).equals(showItem)) {
            viewHolder.showSwitchButton(false);
            // Enabled gesture code gives a black, clickable row; otherwise the row is gray and not
            // clickable.
            if(OrgManager.getInstance().isGestureCodeEnabled(fragment.mActivity)) {
                viewHolder.getCommonNameTv().setTextColor(ContextCompat.getColor(fragment.mActivity, R.color.common_item_black));
                bindEditClick(viewHolder);
            } else {
                viewHolder.getCommonNameTv().setTextColor(ContextCompat.getColor(fragment.mActivity, R.color.common_text_gray_color_aaa));
                viewHolder.setClickable(false);
            }
        }

        // The divider shows on every row but the last: with 2 items, position 0 shows it (1 > 0)
        // and position 1 hides it.
        viewHolder.setLineVisible(getCount() - 1 > position ? true : false);

        return view;
    }

    private void bindSwitch(CommonItemView cv) {
        cv.getSwitchBtn().setOnClickNotPerformToggle(SwitchToggleListener.create(this, cv));
    }

    void toggleSwitch(CommonItemView cv) {
        if(canToggle) {
            canToggle = false;
            // The state is read before the toggle: checked leads to the lock screen with request
            // code 1, unchecked leads to the input screen with request code 0.
            if (cv.getSwitchBtn().isChecked()) {
                cv.postDelayed(OpenLockRunnable.create(this), 500);

            } else {
                cv.postDelayed(OpenInputRunnable.create(this), 500);

            }

            // The switch flips right away, while the screen opens only after the 500 ms delay.
            cv.getSwitchBtn().toggle();
        }
    }

    void openGestureLock() {
        Intent intent = GestureCodeLockActivity.createIntent(fragment.mActivity, 1);
        fragment.startActivityForResult(intent, 1);
        fragment.mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        // Toggling is re-enabled only after the screen has been started, so taps during the 500 ms
        // wait are ignored.
        canToggle = true;
    }

    void openGestureInput() {
        Intent intent = GestureCodeInputActivity.createIntent(fragment.mActivity, 0);
        fragment.startActivityForResult(intent, 0);
        fragment.mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        // Same re-arm as openGestureLock; the two methods differ only in the screen started and
        // the request codes 0 and 1.
        canToggle = true;
    }

    private void bindEditClick(CommonItemView cv) {
        cv.setOnClickListener(EditClickListener.create(this));
    }

    void verifyOldGesture(View clickView) {
        Intent intent = GestureCodeLockActivity.createIntentForTarget(fragment.mActivity, GestureCodeInputActivity.class);
        // Started without a request code, so no result comes back to the fragment.
        fragment.startActivity(intent);
        fragment.mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
