/*
 * Shows one member row in a chat-info member list: an avatar, a name, and a remove control.
 * setData binds the item and shows the remove control only when the caller passes myFounder as
 * true. A tap on remove goes through ChatInfoContactClickListener back to onRemoveClick. That
 * method ignores taps that KeyboardUtil.isFastClick(3000) reports as repeats, and otherwise passes
 * the bound item to the member action listener. onRemoveClick uses the item and the listener
 * without null checks, so both must be set before the first tap.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.chat.detail.ChatInfoFragment;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.modules.contact.util.ContactAvatarHelper;
import com.selnotro.atwork.utils.KeyboardUtil;

public class ChatInfoContactItemView extends RelativeLayout {


    /**
     * Item bound by setData; it is the object later passed to removeMember.
     */
    private ShowListItem item;
    private ImageView avatarView;
    private TextView  nameView;
    private View removeView;


    private LoadingController progressDialogHelper;

    /**
     * Receives remove requests and is set through setAddOrRemoveListener.
     */
    private ChatInfoFragment.MemberActionListener addOrRemoveListener;



    public ChatInfoContactItemView(Context context) {
        super(context);
        initViews();
        setListeners();
    }


    /**
     * The listener is built around this view so that a tap calls back into onRemoveClick.
     */
    private void setListeners() {
        removeView.setOnClickListener(ChatInfoContactClickListener.create(this));
    }

    /**
     * Package-private so the click-listener class in this package can call it.
     */
    void onRemoveClick(View view) {
        // Guard against repeated taps that the 3000 check marks as too fast, so one member is not
        // removed twice in a burst.
        if (KeyboardUtil.isFastClick(3000)) {
            return;
        }


        addOrRemoveListener.removeMember(item);
    }


    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_info_user_list, this);
        avatarView = (ImageView) view.findViewById(R.id.user_list_avatar);
        nameView = (TextView) view.findViewById(R.id.user_list_name);
        removeView = view.findViewById(R.id.user_remove);

    }

    public void setData(ShowListItem item, boolean myFounder) {
        this.item = item;

        // Both branches set visibility, so a rebound row never keeps the state from a previous
        // item.
        if (myFounder) {
            removeView.setVisibility(VISIBLE);

        } else {
            removeView.setVisibility(GONE);
        }

        // The helper fills both the avatar and the name view from the bound item.
        ContactAvatarHelper.showItemAvatar(avatarView, nameView, this.item, false, true);
    }


    public ChatInfoFragment.MemberActionListener getAddOrRemoveListener() {
        return addOrRemoveListener;
    }

    public void setAddOrRemoveListener(ChatInfoFragment.MemberActionListener addOrRemoveListener) {
        this.addOrRemoveListener = addOrRemoveListener;
    }

    public void setProgressDialogHelper(LoadingController progressLoadingDialog) {
        this.progressDialogHelper = progressLoadingDialog;
    }
}
