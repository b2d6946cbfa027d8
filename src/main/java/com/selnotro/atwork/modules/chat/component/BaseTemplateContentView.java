/*
 * Base for template content views that fill "{{key.DATA}}" placeholders with values from styled
 * spans and give each inserted value its own color, size and weight. setContent fills one
 * placeholder per call and recurses until none remain or a retry limit is hit, in which case it
 * strips the unresolved placeholder. replaceTracked performs each replacement while shifting the
 * recorded start positions of values already inserted. applySpans then styles the final text, and
 * setSpannedText clears the shared lists. Subclasses build their widgets in initViews, which runs
 * from this constructor before any subclass field initializers.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPost;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTemplateContentView extends LinearLayout{

    /**
     * Values inserted during the current setContent, in insertion order. Entry i is styled at
     * spanStarts entry i.
     */
    private List<ChatPost.StyledSpan> spans = new ArrayList<>();

    /**
     * Start index in the current text of each value in spans, kept in the same order.
     */
    private List<Integer> spanStarts = new ArrayList<>();

    /**
     * Counts recursive passes of setContent that filled nothing new. It bounds the retries before
     * an unresolved placeholder is stripped, and it is reset to 0 once the text is shown.
     */
    int replaceCount = 0;

    public Context mContext;

    public BaseTemplateContentView(Context context) {
        super(context);
        mContext = context;
        initViews(context);

    }

    public abstract void initViews(Context context);

    public void setViewAlign(TextView view, String gravity){
        // Null or empty gravity counts as left. An unrecognized value leaves the view's gravity
        // unchanged.
        if("left".equalsIgnoreCase(gravity) || TextUtils.isEmpty(gravity)){
            view.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        }
        if("right".equalsIgnoreCase(gravity)){
            view.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        }
        if("center".equalsIgnoreCase(gravity)){
            view.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 判断是否需要替换 data
     */
    public void setContent(TextView view, String key, List<ChatPost.StyledSpan> besides) {
        // data 数据目标到 spans
        if (!CollectionUtils.isEmpty(besides)) {
            // The labeled break leaves the loop after the first span whose placeholder is present,
            // so each call inserts at most one value.
            outerLoop:
            for (ChatPost.StyledSpan span : besides) {
                String testKey = "{{" + span.mKey + ".DATA}}";
                if (key.contains(testKey)) {
                    spans.add(span);
                    // The start is taken from the text before replacement. That is correct because
                    // nothing ahead of the first occurrence changes, and only that first
                    // occurrence is styled.
                    int start = key.indexOf(testKey);
                    key = replaceTracked(key, testKey, span.mValue);
                    spanStarts.add(start);
                    break outerLoop;
                }
            }

            // Placeholders remain, so recurse. With two spans and an unknown "{{x.DATA}}",
            // replaceCount goes 0→1→2→3 over three recursive passes, and at 3 the stripping branch
            // runs.
            if (key.contains(".DATA}}") && replaceCount <= besides.size()) {
                replaceCount += 1;
                setContent(view, key, besides);
                return;
            }
            if (replaceCount > besides.size() && key.contains(".DATA}}")) {
                // The +7 is the length of ".DATA}}". This cuts from the first "{{" through the
                // first ".DATA}}", and going through replaceTracked shifts the starts that lie
                // after the removed text.
                key = replaceTracked(key, key.substring(key.indexOf("{{"), key.indexOf(".DATA}}") + 7), "");
                replaceCount = 0;
                // Other placeholders may still be fillable, so the count restarts at 0 and the
                // process begins again.
                if (key.contains(".DATA}}")) {
                    setContent(view, key, besides);
                    return;
                }

            }
            applySpans(view, key);

            replaceCount = 0;
        } else {
            // no data to fill in: the text shows as it is
            applySpans(view, key);
        }
    }

    private String replaceTracked(String key, String target, String value) {
        // Net length change per occurrence. For example, replacing the 10-character "{{a.DATA}}"
        // with "42" gives -8.
        int delta = value.length() - target.length();
        // Walks the occurrences from last to first. A recorded start at or past the end of an
        // occurrence moves by delta once for each such occurrence, so a start after two
        // occurrences moves by twice delta.
        for (int idx = key.lastIndexOf(target); idx >= 0; idx = idx > 0 ? key.lastIndexOf(target, idx - 1) : -1) {
            for (int i = 0; i < spanStarts.size(); i++) {
                if (spanStarts.get(i) >= idx + target.length()) {
                    spanStarts.set(i, spanStarts.get(i) + delta);
                }
            }
        }
        // replace swaps every occurrence, which matches the per-occurrence shifts applied above.
        return key.replace(target, value);
    }

    private void applySpans(TextView view, String key) {

        SpannableStringBuilder ssb = new SpannableStringBuilder(key);
        // With nothing inserted, the text is shown plain, and the lists are still cleared.
        if (CollectionUtils.isEmpty(spans)) {
            setSpannedText(view, ssb);
        } else {
            for (int i = 0; i < spans.size(); i++) {
                ChatPost.StyledSpan span = spans.get(i);
                int color;

                try {
                    color = Color.parseColor(span.mColor);
                } catch (Exception e) {
                    color = mContext.getResources().getColor(R.color.light_black);
                }
                ColorStateList colorStateList = ColorStateList.valueOf(color);

                int textSize;

                try {
                    // The font size is read as a whole number of sp. A null or non-numeric value
                    // falls back to 14 sp.
                    textSize = Integer.valueOf(span.mFontSize);
                } catch (Exception e) {
                    e.printStackTrace();
                    textSize = 14;
                }
                int style;
                // Any non-empty style other than "normal" (case-insensitive), such as "italic",
                // gives bold.
                style = !"normal".equalsIgnoreCase(span.mFontStyle)&&!TextUtils.isEmpty(span.mFontStyle)? Typeface.BOLD:Typeface.NORMAL;

                TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(null, style,
                        DensityUtils.spToPx(mContext, textSize), colorStateList, null);

                // An empty value gets no style, but its start stays in spanStarts, so indexes i
                // stay aligned with spans.
                if (!TextUtils.isEmpty(span.mValue)) {
                    // The style goes on the position where the span's value was inserted in
                    // the final text.
                    int subStartIndex = spanStarts.get(i);
                    int subEndIndex = subStartIndex + span.mValue.length();
                    // With SPAN_EXCLUSIVE_INCLUSIVE, text added right after the value takes its
                    // style and text added right before it does not.
                    ssb.setSpan(textAppearanceSpan, subStartIndex, subEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                }
            }

            setSpannedText(view, ssb);
        }
    }

    private void setSpannedText(TextView view, SpannableStringBuilder ssb) {
        view.setText(ssb);
        // Clearing after display keeps styles from this text out of the next setContent call on
        // the same view.
        spans.clear();
        spanStarts.clear();
    }


}
