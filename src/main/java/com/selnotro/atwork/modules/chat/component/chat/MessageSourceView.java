/*
 * Small badge that shows a message's source text next to an icon and a prefix label, and hides
 * itself when the source is empty. Both constructors inflate the same layout into this view. Two
 * style methods repaint the background, icon and prefix colour for burn and normal messages.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;

public class MessageSourceView extends RelativeLayout {

    private View rootLayout;
    private TextView sourceFlagView;
    private ImageView sourceIconView;
    private TextView sourcePrefixView;

    public MessageSourceView(Context context) {
        super(context);
        initView();
    }

    public MessageSourceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_message_source, this);

        rootLayout = view.findViewById(R.id.ll_root);
        sourceFlagView = (TextView) view.findViewById(R.id.source_flag);
        sourceIconView = (ImageView) view.findViewById(R.id.iv_icon_source);
        sourcePrefixView = (TextView) view.findViewById(R.id.tv_source_flag_prefix);
    }


    public void setSource(PostMessage postMessage) {
        // TextUtils.isEmpty treats both null and "" as empty, so either hides the badge; the text
        // is still set either way.
        setVisibility(TextUtils.isEmpty(postMessage.source) ? GONE : VISIBLE);
        sourceFlagView.setText(postMessage.source);
    }

    /**
     * Both style methods overwrite the same three properties, so the badge keeps a style until the
     * other method is called.
     */
    public void setBurnStyle() {
        rootLayout.setBackgroundResource(R.drawable.message_source_burn_bg);
        sourceIconView.setBackgroundResource(R.mipmap.icon_burn_message_source);
        sourcePrefixView.setTextColor(Color.WHITE);
    }

    public void setNormalStyle() {

        rootLayout.setBackgroundResource(R.drawable.message_source_bg);
        sourceIconView.setBackgroundResource(R.mipmap.icon_message_source);
        sourcePrefixView.setTextColor(ContextCompat.getColor(getContext(), R.color.grid_line));
    }
}
