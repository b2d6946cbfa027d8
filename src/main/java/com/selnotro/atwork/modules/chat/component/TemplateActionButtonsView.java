/*
 * Builds a template message's actions as one horizontal row of equal-width text buttons.
 * setButtons rebuilds the row on each call and passes each button to the inherited setAction with
 * its action, the styled spans and the session.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPost;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;

import java.util.List;

/**
 * The actions of a template message with several: one button each, side by side.
 */
public class TemplateActionButtonsView extends BaseTemplateActionView {

    public TemplateActionButtonsView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * Removing all views first lets the same view be bound again for another message without old
     * buttons piling up. An empty actions list leaves the row empty.
     */
    public void setButtons(List<ChatPost.KeyValue> actions, List<ChatPost.StyledSpan> spans, ChatSession session) {
        removeAllViews();
        int padding = DensityUtils.dip2px(mContext, 10.0F);
        for (ChatPost.KeyValue action : actions) {
            TextView button = new TextView(mContext);
            button.setTextSize(14);
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, padding, 0, padding);
            // Width 0 with weight 1 on every button splits the row evenly. With three actions on a
            // 300 px row, each button gets 100 px.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            setAction(button, action, spans, session);
        }
    }
}
