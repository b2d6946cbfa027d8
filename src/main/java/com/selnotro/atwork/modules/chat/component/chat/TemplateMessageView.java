/*
 * Renders a template chat post as a card with an optional colored top bar, an app name and avatar
 * header, a title with the formatted delivery time, rows of content, and action buttons. The
 * constructor inflates the layout once and caches its child views. Each setMessage call, made
 * directly or through onPostMessage, rewrites every part from the post. It clears the content and
 * action containers first, so the same view can show another message. The chat session given at
 * construction goes to the action views, and the post's styled span list goes to both content rows
 * and actions.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPost;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.chat.component.BaseTemplateContentView;
import com.selnotro.atwork.modules.chat.component.PostMessageListener;
import com.selnotro.atwork.modules.chat.component.TemplateActionButtonsView;
import com.selnotro.atwork.modules.chat.component.TemplateActionDetailView;
import com.selnotro.atwork.modules.chat.component.TemplateContentSingle;
import com.selnotro.atwork.modules.chat.component.TemplateContentTwoColumn;
import com.selnotro.atwork.utils.ImageLoader;

import java.util.List;

/**
 * As a PostMessageListener, a delivered message both updates the stored post, which getMsgId
 * reads, and redraws the card.
 */
public class TemplateMessageView extends RelativeLayout implements PostMessageListener {
    private Context mContext;

    /**
     * Only onPostMessage sets this; calling setMessage directly draws a post without storing it,
     * so getMsgId keeps reporting the last delivered one.
     */
    private ChatPost message;
    private ChatSession chatSession;

    private View colorView;
    private View appInfoView;
    private View dividerView;
    private TextView appNameView;
    private ImageView appAvatarView;
    private TextView titleView;
    private TextView dateView;
    private LinearLayout contentLayout;

    private LinearLayout actionLayout;
    private LinearLayout actionButtonsLayout;

    /**
     * initViews must run here before any setter, because every setter uses the view references it
     * fills in.
     */
    public TemplateMessageView(Context context, ChatSession chatSession) {
        super(context);
        mContext = context;
        this.chatSession = chatSession;
        initViews();

    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views to this RelativeLayout and
        // returns it, so the lookups below search its children.
        final View view = inflater.inflate(R.layout.chat_template_message, this);

        colorView = view.findViewById(R.id.color_view);
        appInfoView = view.findViewById(R.id.app_info_view);
        dividerView = view.findViewById(R.id.diver);
        // App name and avatar are looked up inside appInfoView, so the layout must place them
        // under app_info_view.
        appNameView = (TextView) appInfoView.findViewById(R.id.app_name);
        appAvatarView = (ImageView) appInfoView.findViewById(R.id.app_avatar);
        titleView = (TextView) view.findViewById(R.id.template_title);
        dateView = (TextView) view.findViewById(R.id.template_date);
        contentLayout = (LinearLayout) view.findViewById(R.id.template_content_view);

        actionLayout = (LinearLayout) view.findViewById(R.id.template_action_layout);
        // The buttons container is searched within the action layout, so the layout must nest
        // action_buttons_layout under template_action_layout.
        actionButtonsLayout = (LinearLayout) actionLayout.findViewById(R.id.action_buttons_layout);
    }


    /**
     * The post must be non-null, since its fields are read directly. Header parts are set before
     * the content rows and actions are rebuilt.
     */
    public void setMessage(ChatPost message) {
        setTopColor(message.mTopColor);

        setAppInfo(message.mTopTitle, message.mTopAvatar);

        // The delivery time is formatted with the date-time pattern DateUtils picks for this
        // context.
        setTitleAndDate(message.mTitle, DateUtils.formatTime(message.deliveryTime, DateUtils.getDateTimePattern(mContext)));

        setContents(message.mTemplateContents, message.mDataList);
        setActions(message.mTemplateActions, message.mDataList);
    }

    @Override
    public void onPostMessage(PostMessage message) {
        // The cast requires every message delivered here to be a ChatPost; any other PostMessage
        // type throws ClassCastException.
        this.message = (ChatPost) message;
        setMessage(this.message);
    }

    public String getMsgId() {
        // Returns null until a message has been delivered through onPostMessage.
        return message == null ? null : message.deliveryId;
    }

    private void setTopColor(String topColor) {
        // An empty or null color string hides the bar entirely.
        if (TextUtils.isEmpty(topColor)) {
            colorView.setVisibility(GONE);
        } else {
            try {
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and some color
                // names, and throws IllegalArgumentException for anything else. For example,
                // "#FF0000" gives opaque red.
                int color = Color.parseColor(topColor);
                colorView.setVisibility(VISIBLE);
                // The bar's background must be a GradientDrawable; any other drawable makes this
                // cast throw, which the catch below turns into a hidden bar.
                GradientDrawable drawable = (GradientDrawable) colorView.getBackground();
                drawable.setColor(color);
            } catch (Exception e) {
                e.printStackTrace();
                colorView.setVisibility(GONE);
            }
        }

    }

    private void setAppInfo(String appName, String appAvatarUrl) {
        // The divider is reset to visible on every call because an earlier message may have hidden
        // it.
        dividerView.setVisibility(View.VISIBLE);

        // Header and divider are hidden only when both name and avatar URL are empty. With just a
        // name, the header stays and only the avatar is hidden.
        if (TextUtils.isEmpty(appAvatarUrl) && TextUtils.isEmpty(appName)) {
            appInfoView.setVisibility(GONE);
            dividerView.setVisibility(GONE);
        } else {
            appInfoView.setVisibility(VISIBLE);
            appAvatarView.setVisibility(TextUtils.isEmpty(appAvatarUrl) ? View.GONE : View.VISIBLE);
            // The load is requested even for an empty URL; in that case the avatar view is already
            // gone, so nothing shows.
            ImageLoader.displayImage(appAvatarUrl, appAvatarView, ImageLoader.defaultOptions());
            appNameView.setText(appName);
        }
    }

    private void setTitleAndDate(String title, String date) {
        titleView.setText(title);
        dateView.setText(date);
    }

    private void setContents(List<List<ChatPost.TemplateContent>> contentList, List<ChatPost.StyledSpan> spans) {
        // Clearing first stops rows from a previous message from piling up when the view is
        // reused.
        contentLayout.removeAllViews();
        // With no content rows, the container is left empty.
        if (CollectionUtils.isEmpty(contentList)) {
            return;
        }
        for (List<ChatPost.TemplateContent> contents : contentList) {
            BaseTemplateContentView contentView;
            // A row with exactly one item becomes a single-item view, and any other size goes to
            // the two-column view. For example, rows [[a], [b, c]] give one single view, then one
            // two-column view.
            if (contents.size() == 1) {
                contentView = createSingleContent(contents.get(0), spans);
            } else {
                contentView = createTwoColumnContent(contents, spans);
            }
            contentLayout.addView(contentView);
        }
    }

    private TemplateContentSingle createSingleContent(ChatPost.TemplateContent content, List<ChatPost.StyledSpan> spans) {
        TemplateContentSingle contentView = new TemplateContentSingle(mContext);
        contentView.setContent(content, spans);
        return contentView;
    }

    private TemplateContentTwoColumn createTwoColumnContent(List<ChatPost.TemplateContent> contents, List<ChatPost.StyledSpan> spans) {
        TemplateContentTwoColumn contentView = new TemplateContentTwoColumn(mContext);
        contentView.setContent(contents, spans);
        return contentView;
    }

    private void setActions(List<ChatPost.KeyValue> actions, List<ChatPost.StyledSpan> spans) {
        // Old action views are removed first so a reused card does not keep the buttons of an
        // earlier message.
        actionButtonsLayout.removeAllViews();
        if (CollectionUtils.isEmpty(actions)) {
            return;
        }
        // One action is shown as a detail view, and two or more go into one button group. For
        // example, [open] gives a TemplateActionDetailView, while [yes, no] gives a
        // TemplateActionButtonsView.
        if (actions.size() == 1) {
            addSingleAction(actions.get(0), spans);
        } else {
            addActionButtons(actions, spans);
        }
    }

    private void addSingleAction(ChatPost.KeyValue action, List<ChatPost.StyledSpan> spans) {
        TemplateActionDetailView actionButton = new TemplateActionDetailView(mContext);
        // The detail view's own actionView field is passed back as the view to bind, together with
        // the session for handling the action.
        actionButton.setAction(actionButton.actionView, action, spans, chatSession);
        actionButtonsLayout.addView(actionButton);
    }

    private void addActionButtons(List<ChatPost.KeyValue> actions, List<ChatPost.StyledSpan> spans) {
        TemplateActionButtonsView actionButtonsView = new TemplateActionButtonsView(mContext);
        // All actions and the session go into a single buttons view, which is then added as the
        // container's only child.
        actionButtonsView.setButtons(actions, spans, chatSession);
        actionButtonsLayout.addView(actionButtonsView);
    }
}
