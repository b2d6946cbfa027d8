/*
 * A dialog row holding a text view and a divider line from an inflated layout. setContent shows
 * the text and also keeps it so getItemContent can return it later, and the divider can be hidden,
 * as for a last row.
 */
package com.selnotro.atwork.component.popview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class PopupDialogItemView extends LinearLayout {
    private Context mContext;

    /**
     * Holds the last string passed to setContent, null until then; it is not read back from the
     * TextView.
     */
    private String mContent;

    private TextView contentView;

    private View divider;


    public PopupDialogItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public PopupDialogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // Both constructors inflate into this view, so the children exist before any setter runs.
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_popup_dialog, this);
        contentView = (TextView) view
                .findViewById(R.id.popup_dialog_item);

        divider = view.findViewById(R.id.popup_dialog_line);
    }

    public void setContent(String content) {
        contentView.setText(content);
        mContent = content;
    }

    public void hideDivider() {
        divider.setVisibility(GONE);
    }

    public String getItemContent() {
        return mContent;
    }

    public void setTextColor(int color) {
        contentView.setTextColor(color);
    }
}
