/*
 * A selected-contact chip that shows an avatar and a remove control. Construction inflates the
 * layout first and only then wires the remove control. setItem stores the item and loads its
 * avatar, either from the item's avatar URL or from its id and domain id. A tap on the remove
 * control goes through RemoveClickListener back to onRemoveClick, which hands the stored item to
 * the listener set with setRemoveContactListener.
 */
package com.selnotro.atwork.modules.group.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.utils.AvatarLoader;

public class SelectContactHeadItemView extends LinearLayout {

    private View removeView;

    private ImageView iconView;

    private ShowListItem item;

    private RemoveContactListener removeListener;

    public SelectContactHeadItemView(Context context) {
        super(context);

        initView();

        // This must come after initView, because removeView stays null until the inflated layout
        // is searched.
        bindListeners();
    }

    public SelectContactHeadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();

        bindListeners();
    }

    public void setRemoveContactListener(RemoveContactListener removeListener) {
        this.removeListener = removeListener;
    }

    private void bindListeners() {
        removeView.setOnClickListener(RemoveClickListener.create(this));
    }

    /**
     * A listener must be set before the remove control is tapped, or this call throws
     * NullPointerException; if setItem was never called, the listener receives null.
     */
    void onRemoveClick(View v) {
        removeListener.onRemove(item);
    }

    private void initView() {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = inflater.inflate(R.layout.component_select_user_head_item, this);
        removeView = mainView.findViewById(R.id.select_user_head_remove);
        iconView = mainView.findViewById(R.id.select_user_head_icon);
    }

    public void setItem(ShowListItem item) {
        this.item = item;
        String headPortrait = item.getAvatar();

        loadAvatar(item, headPortrait);
    }

    private void loadAvatar(ShowListItem user, String headPortrait) {
        // When the avatar URL is non-empty it is loaded directly; otherwise the avatar is resolved
        // from the user's id and domain id.
        if (!StringUtils.isEmpty(headPortrait)) {
            AvatarLoader.showUserAvatarUrl(headPortrait, iconView, true, true);
        } else {
            AvatarLoader.showUserAvatar(iconView, user.getId(), user.getDomainId(), true, true);
        }
    }

    /**
     * Both touch overrides only defer to LinearLayout, so touch handling behaves exactly as in the
     * base class.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }


    public interface RemoveContactListener{
        void onRemove(ShowListItem item);
    }
}
