package com.selnotro.atwork.modules.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WebSharePopupWindow;
import com.selnotro.atwork.infrastructure.beeworks.AppHolder;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksShare;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.share.ShareTarget;
import com.selnotro.atwork.infrastructure.model.user.LoginUser;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.manager.share.ShareManager;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The targets of the share sheet: colleagues in the app (a share message sent through the
 * picker), and WeChat, Moments, QQ and QZone where the settings file enables them. While a share
 * is handed to another app the sheet stays open; it closes when the user comes back (the host
 * forwards its lifecycle). A target that cannot take the share (its app is missing) says so and
 * the sheet stays for another choice.
 */
public class WebShareAdapter extends BaseAdapter {

    enum Item {
        CONTACT(R.string.web_share_contact, R.mipmap.icon_share_contact, null),
        WECHAT(R.string.web_share_wechat, R.mipmap.icon_share_wechat, ShareTarget.ShareType.WXSession),
        TIMELINE(R.string.web_share_timeline, R.mipmap.icon_share_timeline, ShareTarget.ShareType.WXTimeLine),
        QQ(R.string.web_share_qq, R.mipmap.icon_share_qq, ShareTarget.ShareType.QQ),
        QZONE(R.string.web_share_qzone, R.mipmap.icon_share_qzone, ShareTarget.ShareType.QZONE);

        final int nameRes;
        final int iconRes;
        final ShareTarget.ShareType shareType;

        Item(int nameRes, int iconRes, ShareTarget.ShareType shareType) {
            this.nameRes = nameRes;
            this.iconRes = iconRes;
            this.shareType = shareType;
        }
    }

    private final Context context;
    private final Fragment fragment;
    private final WebSharePopupWindow popupWindow;
    private final BusinessCardChatMessage.ChatBodyType bodyType;
    private final List<Item> items = new ArrayList<>();

    private ChatMessage chatMessage;

    /**
     * The target the last share went to, while it is with the other app.
     */
    private ShareTarget sharingTarget;

    /**
     * The host screen was left while sharingTarget was set: the other app took over.
     */
    private boolean leftForShare;

    /**
     * groups are the host's orgs; the colleagues picker finds the user's orgs itself.
     */
    public WebShareAdapter(Context context, Fragment fragment, List<Organization> groups, WebSharePopupWindow popupWindow, BusinessCardChatMessage.ChatBodyType type) {
        this.context = context;
        this.fragment = fragment;
        this.popupWindow = popupWindow;
        this.bodyType = type;

        items.add(Item.CONTACT);
        BeeWorksShare share = AppHolder.getInstance().config.share;
        if (null != share && null != share.weixinShare && share.weixinShare.enabled) {
            items.add(Item.WECHAT);
            items.add(Item.TIMELINE);
        }
        if (null != share && null != share.qqShare && null != share.qqShare.androidShare && share.qqShare.androidShare.enabled) {
            items.add(Item.QQ);
            items.add(Item.QZONE);
        }
    }

    public void setChatMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_web_share, parent, false);
        }
        final Item item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.iv_web_share_icon)).setImageResource(item.iconRes);
        ((TextView) convertView.findViewById(R.id.tv_web_share_name)).setText(item.nameRes);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> args = new ArrayList<>();
                args.add(v);
                MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/app/adapter/WebShareAdapter$1", "onClick", "onClick(Landroid/view/View;)V");
                onItemClick(item);
            }
        });
        return convertView;
    }

    void onItemClick(Item item) {
        if (null == chatMessage) {
            return;
        }
        if (Item.CONTACT == item) {
            popupWindow.dismiss();
            shareToColleagues();
            return;
        }
        Activity activity = null != fragment && null != fragment.getActivity() ? fragment.getActivity() : (Activity) context;
        sharingTarget = ShareManager.getInstance().createTarget(activity, item.shareType);
        leftForShare = false;
        sharingTarget.share(chatMessage);
    }

    /**
     * The shared content as a share message of the login user, sent to the chats picked.
     */
    private void shareToColleagues() {
        LoginUser me = AccountManager.getInstance().getLoginUser(context);
        BusinessCardChatMessage message = BusinessCardChatMessage.create(chatMessage, me.mUserId, me.mDomainId, me.mName, me.mAvatar,
                ChatType.User, MessageBodyType.Share, bodyType);
        List<ChatPostMessage> messages = new ArrayList<>();
        messages.add(message);
        UserSelectActivity.SendMode mode = BusinessCardChatMessage.ChatBodyType.BusinessCard == bodyType
                ? UserSelectActivity.SendMode.SEND_CARD : UserSelectActivity.SendMode.SEND_LINK;
        Intent intent = UserSelectActivity.createSendMessagesIntent(context, mode, false);
        intent.putExtra("DATA_SEND_MESSAGES", (Serializable) messages);
        if (null != fragment && fragment.isAdded()) {
            fragment.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Back from the app the share went to: the sheet has done its job.
     */
    public void onResume() {
        if (null != sharingTarget && leftForShare) {
            sharingTarget = null;
            leftForShare = false;
            popupWindow.dismiss();
        }
    }

    public void onPause() {
        markLeftForShare();
    }

    public void onStop() {
        markLeftForShare();
    }

    /**
     * The host is gone: forget the share in progress.
     */
    public void onDestroy() {
        sharingTarget = null;
        leftForShare = false;
    }

    private void markLeftForShare() {
        if (null != sharingTarget) {
            leftForShare = true;
        }
    }
}
