/*
 * Renders a text message, or a placeholder for an unknown message, in a right-side bubble with an
 * optional translation block under the text. onPostMessage stores the message and fills the
 * content. For text messages it then calls updateTranslation, which shows a translating label, a
 * finished translation, or nothing, and afterwards sets the gravity of both text views. Clicks and
 * long clicks on the layout, the content view and the translation view all reach handleClick and
 * handleLongClick. These first record the kind of press in the BurnStateManager singleton, then
 * either toggle selection in select mode or pass the stored message to the opener or the
 * long-click listener.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.UnknownMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ViewVisibilityUtils;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.modules.chat.messaging.TextMessageHelper;
import com.selnotro.atwork.modules.chat.messaging.TextTranslateHelper;
import com.selnotro.atwork.utils.ChatItemViewUtils;
import com.selnotro.theme.view.ThemeColors;

import java.util.UUID;

public class RightTextChatItemView extends RightBasicUserChatItemView {

    private ImageView avatarView;
    private LinearLayout contentLayout;
    private TextView contentView;
    private TextView translateView;
    private ChatSendStatusView sendStatusView;
    private ImageView selectView;
    /**
     * Holds the last bound message; the click handlers read it, so they rely on onPostMessage
     * having run first.
     */
    private PostMessage message;

    private MessageSourceView messageSourceView;
    private View lineView;
    private TextView translateSourceView;
    /**
     * Generated once per view instance, so it stays the same across rebinds to different messages;
     * it goes with each text click to the opener.
     */
    private String uuid;

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        return sendStatusView;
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
    protected PostMessage getMessage() {
        return message;
    }

    public RightTextChatItemView(Context context) {
        super(context);

        initViews();
        initListeners();
        // The uuid is assigned after the listeners are attached, which is enough because the
        // handlers read it only when a click happens.
        uuid = UUID.randomUUID().toString();

    }

    @Override
    protected void initListeners() {
        super.initListeners();

        initClickListeners();
        initLongClickListeners();
    }

    private void initLongClickListeners() {
        contentLayout.setOnLongClickListener(this::onLayoutLongClick);
        // The content and translation views get their own listeners that call the same handlers as
        // the layout, so a press on any of the three behaves alike.
        contentView.setOnLongClickListener(RightTextItemContentLongClick.create(this));
        translateView.setOnLongClickListener(RightTextItemTranslateLongClick.create(this));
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

    private void initClickListeners() {
        contentLayout.setOnClickListener(RightTextItemLayoutClick.create(this));
        contentView.setOnClickListener(RightTextItemContentClick.create(this));
        translateView.setOnClickListener(RightTextItemTranslateClick.create(this));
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

    private boolean handleLongClick() {
        // The long-click flag is written before the select-mode check, so it is set even when the
        // press is left unconsumed.
        BurnStateManager.getInstance().setLongClicked(true);
        boolean result = false;
        // In select mode this returns false, so Android still delivers the click on release, and
        // that click toggles selection.
        if (!isSelectMode) {
            chatItemLongClickListener.onPostLongClick(message);
            result = true;
        }

        return result;
    }


    private void handleClick() {
        // Every tap clears the long-click flag, so the burn state manager sees that the latest
        // press was not a long press.
        BurnStateManager.getInstance().setLongClicked(false);

        if (isSelectMode) {
            message.select = !message.select;

            select(message.select);

        } else {
            // Only a TextChatMessage goes to the opener; tapping an UnknownMessage outside select
            // mode does nothing.
            if (message instanceof TextChatMessage) {
                if (chatMessageOpener != null) {
                    chatMessageOpener.onTextMessageClick((TextChatMessage) message, uuid);

                }

            }
        }

    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.chat_right_text_message, this);
        avatarView = (ImageView) view.findViewById(R.id.chat_right_text_avatar);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_chat_right_content);
        contentView = (TextView) view.findViewById(R.id.chat_right_text_content);
        translateView = (TextView) view.findViewById(R.id.chat_right_text_translate);
        lineView = view.findViewById(R.id.v_line);
        translateSourceView = (TextView) view.findViewById(R.id.tv_translate_source);
        sendStatusView = (ChatSendStatusView) view.findViewById(R.id.chat_right_text_send_status);
        selectView = (ImageView) view.findViewById(R.id.right_text_select);
        // This theme colour holds only until setNormalStyle runs, which replaces it with
        // common_text_color.
        contentView.setTextColor(ThemeColors.getEditTextColor());
        messageSourceView = (MessageSourceView) view.findViewById(R.id.message_srouce_from);

    }


    @Override
    public void onPostMessage(PostMessage message) {
        super.onPostMessage(message);
        this.message = message;

        String content;
        // The TextChatMessage and UnknownMessage branches update the translation views and
        // alignment. Any other type keeps whatever the previous bind left there, including
        // the old content text.
        if (message instanceof TextChatMessage) {
            TextChatMessage textChatMessage = (TextChatMessage) message;
            content = TextMessageHelper.getDisplayText(textChatMessage);
            // The display text goes through buildSpannableText together with the content view, and
            // the spannable it returns becomes the shown text.
            contentView.setText(BurnStateManager.getInstance().buildSpannableText(getContext(), contentView, content));

            updateTranslation(textChatMessage);

        } else if (message instanceof UnknownMessage) {
            // The fixed unknown-message string is shown with the translation hidden and both views
            // centred, which clears anything a previous text bind left on a reused row.
            content = AtworkApplication.getResourceString(R.string.unknown_message);

            contentView.setText(content);
            setTranslationVisible(false);
            alignContent(false, contentView);
            alignContent(false, translateView);
        }
    }


    @Override
    protected void setBurnStyle() {
        super.setBurnStyle();
        ChatItemViewUtils.applyRightBubbleSkin(contentLayout);
    }


    @Override
    protected void setNormalStyle() {
        super.setNormalStyle();
        ChatItemViewUtils.applyRightBubbleSkin(contentLayout);
        // Only the normal style resets the text colour; the burn style applies the same bubble
        // skin but leaves the colour as it was.
        contentView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color));
    }

    /**
     * 更新消息翻译显示内容
     * 1.显示的时候，有两种，一种是translateText 有值，一种是无值
     * 2.需要根据 translateText 的数量进行布局的对齐考虑
     */
    private void updateTranslation(TextChatMessage textChatMessage) {
        boolean alignLeft = false;
        // There are three outcomes: translation off, or on with an empty result, hides the block;
        // a translation still in progress shows only the label; a finished result shows the line,
        // the text and the source label.
        if (textChatMessage.isTranslationShown()) {
            if (textChatMessage.isTranslating()) {
                // showTranslating hides the line and the translation text and shows only the
                // source label, which is then given the translating string.
                showTranslating();
                translateSourceView.setText(R.string.text_translating);

            } else if (!StringUtils.isEmpty(textChatMessage.getTranslationResult())){
                setTranslationVisible(true);
                translateView.setText(textChatMessage.getTranslationResult());
                String sourceLabel = TextTranslateHelper.getTranslateSourceLabel(textChatMessage);
                translateSourceView.setText(sourceLabel);

                // Left alignment is chosen only when the translation and the display text differ
                // in length. For example, a 5-character original with a 2-character translation
                // aligns both views left, while equal lengths keep them centred.
                if (textChatMessage.getTranslationResult().length() != TextMessageHelper.getDisplayText(textChatMessage).length()) {
                    alignLeft = true;

                }
            } else {
                setTranslationVisible(false);
            }
        } else {
            setTranslationVisible(false);

        }

        // Alignment is applied on every path, so a reused row that was left-aligned goes back to
        // centre when no translation is shown.
        alignContent(alignLeft, contentView);
        alignContent(alignLeft, translateView);
    }

    private void showTranslating() {
        ViewVisibilityUtils.setVisible(lineView, false);
        ViewVisibilityUtils.setVisible(translateView, false);
        ViewVisibilityUtils.setVisible(translateSourceView, true);
    }

    private void alignContent(boolean alignLeft, View view) {
        // The cast requires each view to sit directly in a LinearLayout, where the gravity in its
        // layout params places the child inside the parent.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

        if (alignLeft) {
            layoutParams.gravity = Gravity.LEFT;
        } else {
            layoutParams.gravity = Gravity.CENTER;
        }

        // Setting the modified params again makes the view request a new layout, so the new
        // gravity takes effect.
        view.setLayoutParams(layoutParams);
    }

    private void setTranslationVisible(boolean visible) {
        ViewVisibilityUtils.setVisible(lineView, visible);
        ViewVisibilityUtils.setVisible(translateView, visible);
        ViewVisibilityUtils.setVisible(translateSourceView, visible);
    }



}
