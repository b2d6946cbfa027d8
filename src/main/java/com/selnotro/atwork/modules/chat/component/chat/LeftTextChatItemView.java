/*
 * Renders a text message bubble, or a fixed placeholder for an unknown message type, re-binding
 * the text, an optional translation block and the content alignment on each onPostMessage call.
 * Taps and long presses on the bubble layout, the text and the translation go through separate
 * listener objects into one shared click path and one shared long-click path. Each path first
 * records the gesture in the BurnStateManager singleton, then toggles selection in select mode or
 * hands the message to chatMessageOpener or chatItemLongClickListener. A separate confirm button
 * sends an emergency-confirm request for the bound message and shows a loading dialog until the
 * response arrives.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.RequestCallback;
import com.selnotro.atwork.api.sdk.service.MessageApi;
import com.selnotro.atwork.api.sdk.message.DiscussionActionRequest;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.UnknownMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ViewVisibilityUtils;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.modules.chat.messaging.ChatEmergencyHelper;
import com.selnotro.atwork.modules.chat.messaging.TextMessageHelper;
import com.selnotro.atwork.modules.chat.messaging.TextTranslateHelper;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.theme.view.ThemeColors;

import java.util.UUID;

public class LeftTextChatItemView extends LeftBasicUserChatItemView {

    /**
     * The last message passed to onPostMessage and read by every handler; it stays null until the
     * first bind, and handleClick and handleLongClick dereference it without a check.
     */
    private PostMessage postMessage;
    private String instanceId;
    private ImageView avatarView;
    private ImageView selectView;
    private TextView nameView;
    private TextView contentView;
    private LinearLayout contentLayout;
    private TextView translateView;
    private View lineView;
    private TextView translateSourceView;
    private MessageSourceView messageSourceView;
    private TextView confirmEmergencyView;

    public LeftTextChatItemView(Context context) {
        super(context);
        // initView has to run before initListeners, because the listeners are attached to the
        // views that initView looks up; in the reverse order those fields would still be null.
        initView();
        initListeners();
        // A random id for each view instance, handed to chatMessageOpener with every open.
        instanceId = UUID.randomUUID().toString();
    }

    @Override
    protected ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    protected ImageView getSelectView() {
        return selectView;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return messageSourceView;
    }

    @Override
    protected TextView getNameView() {
        return nameView;
    }

    @Override
    protected TextView getConfirmEmergencyView() {
        return confirmEmergencyView;
    }

    @Override
    protected PostMessage getMessage() {
        return postMessage;
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        setClickListeners();
        setLongClickListeners();

        confirmEmergencyView.setOnClickListener(LeftTextChatClickListener.create(this));
    }

    /**
     * Package-private so that listener objects in this package can call back into the view; the
     * same holds for the other on* methods.
     */
    void onConfirmEmergencyClick(View v) {
        confirmEmergency();
    }

    /**
     * 应急消息确认
     */
    private void confirmEmergency() {
        // An already-confirmed message returns at once, so repeated taps send no second request.
        if (postMessage.isEmergencyConfirmed()) {
            return;
        } else {
            // The request targets the discussion in postMessage.to and carries the delivery id,
            // sender, org id and the plan id from mEmergencyInfo, which must be non-null here.
            DiscussionActionRequest request = DiscussionActionRequest.create().setDiscussionId(postMessage.to)
                    .setDeliveryId(postMessage.deliveryId).setFrom(postMessage.from)
                    .setOrgId(postMessage.mOrgId).setType(DiscussionActionRequest.ActionType.SERVE_NO)
                    .setPlanId(postMessage.mEmergencyInfo.mPlanId);

            LoadingController loadingController = new LoadingController(getContext());
            loadingController.show();
            // Captured in a final local so that a success confirms the message that was tapped,
            // even if the view is re-bound to another message before the response arrives.
            final PostMessage confirmedMessage = postMessage;
            MessageApi.sendRequest(getContext(), request, new RequestCallback() {
                @Override
                public void onSuccess() {
                    loadingController.dismiss();
                    // The cast requires the captured message to be a TextChatMessage.
                    ChatEmergencyHelper.onConfirmed(((TextChatMessage) confirmedMessage));
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Both callbacks dismiss the loader before doing anything else, so it does not
                    // stay on screen after a response.
                    loadingController.dismiss();
                    ErrorHandler.handleError(errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * All three views end in handleLongClick, so a long press anywhere on the bubble behaves the
     * same way.
     */
    private void setLongClickListeners() {
        contentLayout.setOnLongClickListener(LeftTextChatLongClickListener.create(this));

        contentView.setOnLongClickListener(LeftTextChatContentLongClickListener.create(this));

        translateView.setOnLongClickListener(LeftTextChatTranslateLongClickListener.create(this));
    }

    boolean onLayoutLongClick(View v) {
        return handleLongClick();
    }

    boolean onContentLongClick(View v) {
        return handleLongClick();
    }

    boolean onTranslateLongClick(View v) {
        return handleLongClick();
    }

    /**
     * As with long presses, all three views end in handleClick.
     */
    private void setClickListeners() {
        contentLayout.setOnClickListener(LeftTextChatLayoutClickListener.create(this));

        contentView.setOnClickListener(LeftTextChatContentClickListener.create(this));

        translateView.setOnClickListener(LeftTextChatTranslateClickListener.create(this));
    }

    void onLayoutClick(View v) {
        handleClick();
    }

    void onContentClick(View v) {
        handleClick();
    }

    void onTranslateClick(View v) {
        handleClick();
    }

    private void handleClick() {

        // A tap clears the shared long-click flag and a long press sets it. Because
        // BurnStateManager is a singleton, the flag reflects the latest gesture on any item.
        BurnStateManager.getInstance().setLongClicked(false);

        // In select mode a tap flips the message's select flag and mirrors it on the view.
        // Otherwise only a TextChatMessage is opened, and only when an opener is set, so tapping
        // an UnknownMessage does nothing.
        if (isSelectMode) {
            postMessage.select = !postMessage.select;
            select(postMessage.select);
        } else if (postMessage instanceof TextChatMessage && chatMessageOpener != null) {
            chatMessageOpener.onTextMessageClick((TextChatMessage) postMessage, instanceId);
        }
    }

    private boolean handleLongClick() {
        BurnStateManager.getInstance().setLongClicked(true);

        // Returning true consumes the press. In select mode false is returned, so Android also
        // delivers a click on release, and a long press then toggles selection like a tap.
        if (!isSelectMode) {
            chatItemLongClickListener.onPostLongClick(postMessage);
            return true;
        }
        return false;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout to it, so the lookups below find
        // the children.
        View view = inflater.inflate(R.layout.chat_left_text_message, this);

        avatarView = (ImageView) view.findViewById(R.id.chat_left_text_avatar);
        nameView = (TextView) view.findViewById(R.id.chat_left_text_username);

        contentLayout = (LinearLayout) view.findViewById(R.id.ll_chat_left_content);
        contentView = (TextView) view.findViewById(R.id.chat_left_text_content);
        translateView = (TextView) view.findViewById(R.id.chat_left_text_translate);
        lineView = view.findViewById(R.id.v_line);
        translateSourceView = (TextView) view.findViewById(R.id.tv_translate_source);

        selectView = (ImageView) view.findViewById(R.id.left_text_select);
        selectView.setVisibility(GONE);

        Linkify.addLinks(contentView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

        contentView.setTextColor(ThemeColors.getEditTextColor());

        messageSourceView = (MessageSourceView) view.findViewById(R.id.message_srouce_from);

        confirmEmergencyView = (TextView) view.findViewById(R.id.tv_confirm_emergency);

    }

    /**
     * Full-width messages stretch the bubble to the parent's width; all others wrap their content.
     */
    @Override
    protected void updateBubbleWidth(PostMessage postMessage) {
        super.updateBubbleWidth(postMessage);

        if (postMessage.isFullWidth()) {
            contentLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        } else {
            contentLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        super.onPostMessage(postMessage);

        // Stored before the type checks, so the handlers see the new message even when it is
        // neither a text nor an unknown message.
        this.postMessage = postMessage;


        if (postMessage instanceof TextChatMessage) {
            TextChatMessage textChatMessage = (TextChatMessage) postMessage;


            String text = TextMessageHelper.getDisplayText(textChatMessage);
            // The display text goes through BurnStateManager, which builds the spannable shown in
            // the content view instead of the raw string.
            contentView.setText(BurnStateManager.getInstance().buildSpannableText(getContext(), contentView, text));

            bindTranslation(textChatMessage);

            updateGravity(textChatMessage);

        } else if (postMessage instanceof UnknownMessage) {
            String text = AtworkApplication.getResourceString(R.string.unknown_message);
            contentView.setText(BurnStateManager.getInstance().buildSpannableText(getContext(), contentView, text));

            // An unknown message never shows a translation; it is left-aligned when full width and
            // centred otherwise.
            setTranslateVisible(false);
            contentLayout.setGravity(postMessage.isFullWidth() ? Gravity.LEFT : Gravity.CENTER);
        }
    }

    @Override
    protected void setNormalStyle() {
        super.setNormalStyle();
        // Replaces the bubble background after the base style has been applied.
        contentLayout.setBackgroundResource(R.mipmap.bg_chat_left);
    }

    /**
     * Four outcomes: translation not shown hides the block; still translating shows only the label
     * with the translating text; a finished, non-empty result shows divider, result and source
     * label; an empty result hides the block.
     */
    private void bindTranslation(TextChatMessage textChatMessage) {

        if (textChatMessage.isTranslationShown()) {
            if (textChatMessage.isTranslating()) {
                showTranslating();

                translateSourceView.setText(R.string.text_translating);

            } else {
                if (!StringUtils.isEmpty(textChatMessage.getTranslationResult())) {
                    setTranslateVisible(true);

                    translateView.setText(textChatMessage.getTranslationResult());

                    translateSourceView.setText(TextTranslateHelper.getTranslateSourceLabel(textChatMessage));

                    if (textChatMessage.getTranslationResult().length() != TextMessageHelper.getDisplayText(textChatMessage).length()) {

                    }

                } else {
                    setTranslateVisible(false);
                }
            }


        } else {
            setTranslateVisible(false);
        }
    }

    private void updateGravity(TextChatMessage textChatMessage) {
        // left-aligned when full width, or when a translation of different length is shown
        boolean crossLine = textChatMessage.isFullWidth() || (textChatMessage.isTranslationShown() && !textChatMessage.isTranslating() && !StringUtils.isEmpty(textChatMessage.getTranslationResult())
                && textChatMessage.getTranslationResult().length() != TextMessageHelper.getDisplayText(textChatMessage).length());

        // Example: display text "hello" (5 chars) with a finished translation of 2 chars gives
        // lengths that differ, so LEFT; a same-length translation on a bubble that is not full
        // width gives CENTER.
        if (crossLine) {
            contentLayout.setGravity(Gravity.LEFT);
        } else {
            contentLayout.setGravity(Gravity.CENTER);
        }
    }


    /**
     * Only the source label stays visible during translation; bindTranslation sets its text to the
     * translating string.
     */
    private void showTranslating() {
        ViewVisibilityUtils.setVisible(lineView, false);
        ViewVisibilityUtils.setVisible(translateView, false);
        ViewVisibilityUtils.setVisible(translateSourceView, true);
    }

    /**
     * Toggles the divider, the result and the source label together.
     */
    private void setTranslateVisible(boolean visible) {
        ViewVisibilityUtils.setVisible(lineView, visible);
        ViewVisibilityUtils.setVisible(translateView, visible);
        ViewVisibilityUtils.setVisible(translateSourceView, visible);
    }
}
