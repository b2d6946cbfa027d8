/*
 * Renders a template content row as two text cells, typically a label and its value. setContent
 * fills the left cell from the first item and the right cell from the second. A missing item hides
 * its cell but keeps that cell's space.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPost;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;

import java.util.List;

/**
 * A template message's content row of two items side by side (a label and its value); items after
 * the second are not shown.
 */
public class TemplateContentTwoColumn extends BaseTemplateContentView {

    private TextView leftView;

    private TextView rightView;

    public TemplateContentTwoColumn(Context context) {
        super(context);
    }

    @Override
    public void initViews(Context context) {
        setOrientation(HORIZONTAL);
        int padding = DensityUtils.dip2px(context, 4.0F);
        setPadding(0, padding, 0, padding);
        leftView = new TextView(context);
        leftView.setTextSize(14);
        rightView = new TextView(context);
        rightView.setTextSize(14);
        // Zero width with weights 1 and 2 gives the left cell a third of the row and the right
        // cell two thirds. On a 300 px row that is 100 px and 200 px.
        addView(leftView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
    }

    /**
     * Only indexes 0 and 1 are read. An empty list hides both cells, and a one-item list fills
     * only the left cell.
     */
    public void setContent(List<ChatPost.TemplateContent> contents, List<ChatPost.StyledSpan> spans) {
        bind(leftView, contents.size() > 0 ? contents.get(0) : null, spans);
        bind(rightView, contents.size() > 1 ? contents.get(1) : null, spans);
    }

    private void bind(TextView view, ChatPost.TemplateContent content, List<ChatPost.StyledSpan> spans) {
        if (null == content) {
            // INVISIBLE rather than GONE keeps the hidden cell's weighted space, so the other cell
            // stays in its own column instead of stretching across the row.
            view.setVisibility(View.INVISIBLE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        setViewAlign(view, content.align);
        setContent(view, null == content.mContent ? "" : content.mContent, spans);
    }
}
