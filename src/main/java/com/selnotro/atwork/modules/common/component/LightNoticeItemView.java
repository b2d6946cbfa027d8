package com.selnotro.atwork.modules.common.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeJson;

/**
 * The badge of a light notice (an app's or a configured item's unread hint): the notice's text
 * when it has one, else a dot. Nothing shows until a notice was set.
 */
public class LightNoticeItemView extends FrameLayout {

    private View dotView;

    private TextView textView;

    private LightNoticeJson notice;

    public LightNoticeItemView(Context context) {
        super(context);
        initViews(context);
    }

    public LightNoticeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_light_notice, this);
        dotView = view.findViewById(R.id.v_light_notice_dot);
        textView = (TextView) view.findViewById(R.id.tv_light_notice_text);
        setVisibility(GONE);
    }

    /**
     * Shows the notice: its message as text, or the dot when it has none.
     */
    public void setNotice(LightNoticeJson noticeJson) {
        this.notice = noticeJson;
        if (TextUtils.isEmpty(noticeJson.message)) {
            dotView.setVisibility(VISIBLE);
            textView.setVisibility(GONE);
        } else {
            dotView.setVisibility(GONE);
            textView.setVisibility(VISIBLE);
            textView.setText(noticeJson.message);
        }
        setVisibility(VISIBLE);
    }

    /**
     * Shows the last notice set; with none set the badge stays hidden.
     */
    public void showNotice() {
        setVisibility(null == notice ? GONE : VISIBLE);
    }

    public void hideNotice() {
        setVisibility(GONE);
    }
}
