/*
 * Renders one template content item as a single text line across the content row's width.
 * contentView is created only in initViews, which this class never calls itself. setContent
 * applies the item's alignment and then its text with the message's styled spans.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPost;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;

import java.util.List;

/**
 * A template message's content row holding one item across the whole width.
 */
public class TemplateContentSingle extends BaseTemplateContentView {

    private TextView contentView;

    public TemplateContentSingle(Context context) {
        super(context);
    }

    @Override
    public void initViews(Context context) {
        setOrientation(HORIZONTAL);
        int padding = DensityUtils.dip2px(context, 4.0F);
        setPadding(0, padding, 0, padding);
        contentView = new TextView(context);
        contentView.setTextSize(14);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A null mContent becomes an empty string before it reaches the inherited setContent, so that
     * method never receives null text.
     */
    public void setContent(ChatPost.TemplateContent content, List<ChatPost.StyledSpan> spans) {
        setViewAlign(contentView, content.align);
        setContent(contentView, null == content.mContent ? "" : content.mContent, spans);
    }
}
