/*
 * Binds one template action entry to a TextView and, when tapped, opens a web page whose address
 * comes from the entry's value. A tap goes from onActionClick to openWithVpn, which asks
 * VpnManager to connect the VPN of the session's organization and passes it a TemplateSendAction
 * built from this view. handleTemplateAction hands the session identifier to
 * VpnManager.handleAppClick with a TemplateSendCallback built from this view.
 * handleTemplateActionResult fills a data placeholder in the value from the styled spans and
 * starts WebViewActivity with sharing and refresh enabled and the title shown.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPost;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;

import java.util.List;

public abstract class BaseTemplateActionView extends LinearLayout {

    public Context mContext;

    public BaseTemplateActionView(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setAction(final TextView actionView, final ChatPost.KeyValue keyValue, final List<ChatPost.StyledSpan> spans, final ChatSession session) {
        int color;
        // Color.parseColor throws on a string it cannot parse, and also on null, so either case
        // falls back to the light_black resource color.
        try {
            color = Color.parseColor(keyValue.mColor);
        } catch (Exception e) {
            color = mContext.getResources().getColor(R.color.light_black);
        }
        actionView.setTextColor(color);
        actionView.setText(keyValue.mName);
        // The listener captures this call's entry, spans and session, so rebinding the same
        // TextView replaces the earlier listener along with its captured values.
        actionView.setOnClickListener(v -> onActionClick(keyValue, spans, session, v));
    }


    /**
     * 基础点击事件
     */
    void onActionClick(final ChatPost.KeyValue keyValue, final List styledSpans, final ChatSession session, final View v) {
        openWithVpn(keyValue, styledSpans, session);
    }

    // 先处理组织的 VPN, 再继续处理点击
    private void openWithVpn(final ChatPost.KeyValue value, final List<ChatPost.StyledSpan> spans, final ChatSession session) {
        VpnManager.connectVpn(session.orgId, TemplateSendAction.create(this, session, value, spans));
    }

    void handleTemplateAction(final ChatSession session, final ChatPost.KeyValue keyValue, final List styledSpans) {
        VpnManager.handleAppClick(mContext, session.identifier, TemplateSendCallback.create(this, keyValue, styledSpans));
    }

    /**
     * 打开 h5, keyValue mValue 目的为 url
     */
    void handleTemplateActionResult(final ChatPost.KeyValue keyValue, final List styledSpans, final boolean vpnWebView) {
        // Only the first placeholder that matches a span is filled, and any other placeholder
        // stays in the URL as written.
        String key = resolveData(keyValue.mValue, styledSpans);

        WebViewControlAction action = WebViewControlAction
                .newAction()
                .setUrl(key)
                .setNeedShare(true)
                .setHideTitle(false)
                .setNeedRefresh(true);

        Intent intent = WebViewActivity.createIntent(mContext, action);
        mContext.startActivity(intent);
    }


    /**
     * 针对存在数据的情况进行处理
     */
    private String resolveData(String key, List<ChatPost.StyledSpan> styledSpans) {
        // Without the ".DATA}}" marker the value is used unchanged. For example,
        // "page?id={{order.DATA}}" with a span whose key is "order" and value is "42" becomes
        // "page?id=42".
        if (key.contains(".DATA}}")) {
            return replaceFirstData(key, styledSpans);
        }

        return key;
    }


    /**
     * data 替换
     */
    public String replaceFirstData(String key, List<ChatPost.StyledSpan> besides) {
        // Spans are tried in list order, and the loop stops at the first span whose placeholder
        // occurs in the key.
        for (ChatPost.StyledSpan span : besides) {
            String testKey = "{{" + span.mKey + ".DATA}}";
            if (key.contains(testKey)) {
                // String.replace swaps every occurrence of that one placeholder, so a placeholder
                // that appears twice is filled in both places.
                key = key.replace(testKey, span.mValue);
                break;
            }
        }

        return key;
    }
}
