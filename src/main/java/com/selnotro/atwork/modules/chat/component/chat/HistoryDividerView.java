/*
 * Row view that inflates the chat history divider layout into itself.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.selnotro.atwork.R;

public class HistoryDividerView extends RelativeLayout {
    public HistoryDividerView(Context context) {
        super(context);
        initView();
    }

    /**
     * 填充布局
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view_message = inflater.inflate(R.layout.chat_history_divider, this);
        // When a root is given, inflate returns that root, so this makes the divider view itself
        // visible.
        view_message.setVisibility(VISIBLE);
    }
}
