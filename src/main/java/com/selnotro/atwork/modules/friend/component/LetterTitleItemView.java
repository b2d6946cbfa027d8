/*
 * Section header row for the friend list that inflates list_item_friend_letter into itself and
 * shows a single line of text, such as an index letter, through setText.
 */
package com.selnotro.atwork.modules.friend.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class LetterTitleItemView extends LinearLayout {
    private TextView mTitleView;

    public LetterTitleItemView(Context context) {
        super(context);
        initViews();
    }

    public LetterTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both constructors run this, so mTitleView is always found before setText can be called.
        View view = inflater.inflate(R.layout.list_item_friend_letter, this);
        mTitleView = view.findViewById(R.id.tv_letter);
    }

    public void setText(String text) {
        mTitleView.setText(text);
    }
}
