package com.selnotro.atwork.infrastructure.utils;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows/hides views and sets or measures their sizes.
 */
public class ViewVisibilityUtils {

    /**
     * VISIBLE when visible, GONE otherwise; a null view is ignored.
     */
    public static void setVisible(View view, boolean visible) {
        if (null == view) {
            return;
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the layout width in px (a view without layout params gets wrap-content height).
     */
    public static void setWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (null == params) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = width;
        }
        view.setLayoutParams(params);
    }

    /**
     * Sets the layout height in px (a view without layout params gets match-parent width).
     */
    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (null == params) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * Width in px of the view's current text drawn with its paint.
     */
    public static int getTextWidth(TextView textView) {
        CharSequence text = textView.getText();
        return (int) Math.ceil(textView.getPaint().measureText(null == text ? "" : text.toString()));
    }

    /**
     * Height in px of one line of the view's font.
     */
    public static int getTextHeight(TextView textView) {
        Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    /**
     * Width the view wants when nothing constrains it.
     */
    public static int measureWidth(View view) {
        measureUnspecified(view);
        return view.getMeasuredWidth();
    }

    /**
     * Height the view wants when nothing constrains it.
     */
    public static int getViewHeight(View view) {
        measureUnspecified(view);
        return view.getMeasuredHeight();
    }

    private static void measureUnspecified(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }
}
