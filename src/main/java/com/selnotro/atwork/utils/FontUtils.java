/*
 * Styling helpers for TextViews. Two of them read the view's current text, put one span over the
 * first match of a substring and set the result back; the others switch the view to a bold
 * typeface or to an endless single-line marquee.
 */
package com.selnotro.atwork.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

public class FontUtils {

    public static void highlightText(TextView target, String highLightContent, @ColorRes int highLightColorRes) {
        int highLightColor = AtworkApplication.appContext.getResources().getColor(highLightColorRes);

        // The text is read with toString(), so spans already on the view are lost; calling
        // highlightText and then applyFont on one view keeps only the second span.
        String showText = target.getText().toString();

        if (StringUtils.isEmpty(showText)) {
            return;
        }

        // highLightContent must not be null; an empty one matches at 0 and gives an empty span
        // from 0 to 0.
        int start = showText.indexOf(highLightContent);
        if (start == -1) {
            return;
        }

        // end is exclusive: in "hello world" with "world", start 6 and end 11 cover the five
        // letters.
        int end = start + highLightContent.length();
        SpannableString spannable = new SpannableString(showText);
        spannable.setSpan(new ForegroundColorSpan(highLightColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        target.setText(spannable);
    }

    public static void setBold(TextView view){
        Paint paint = view.getPaint();
        paint.setFakeBoldText(true);
        // Below Lollipop the bold face is derived from the view's current typeface; from Lollipop
        // on, bold sans-serif-thin is used instead, on top of the paint's fake-bold flag.
        if(Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT){
            view.setTypeface(Typeface.create(view.getTypeface(), Typeface.BOLD));
        }else {
            view.setTypeface(Typeface.create("sans-serif-thin",Typeface.BOLD));
        }
    }

    /**
     * Sets the first occurrence of content in the view's text in the given typeface style
     * (Typeface.BOLD, ITALIC...); the text stays as it is when content is not in it.
     */
    public static void applyFont(TextView target, String content, int typefaceStyle) {
        String showText = target.getText().toString();
        if (StringUtils.isEmpty(showText) || StringUtils.isEmpty(content)) {
            return;
        }
        int start = showText.indexOf(content);
        if (start == -1) {
            return;
        }
        SpannableString spannable = new SpannableString(showText);
        spannable.setSpan(new StyleSpan(typefaceStyle), start, start + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        target.setText(spannable);
    }

    /**
     * Scrolls a title that does not fit, on one line, without end.
     */
    public static void startMarquee(TextView view) {
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        view.setMarqueeRepeatLimit(-1);
        // The marquee only scrolls while the view is selected or focused, so selecting it starts
        // the scroll without focus.
        view.setSelected(true);
    }
}
