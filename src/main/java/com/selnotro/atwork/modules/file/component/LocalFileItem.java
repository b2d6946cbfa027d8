/*
 * Shows a local-storage category as a row with an icon and a name, plus a top spacer and a divider
 * that can be hidden together. Each of the three constructors stores the context and inflates
 * item_local_file into this layout, so the row is built the same way whether it is created in code
 * or from XML. The caller then sets the icon, sets the name with an optional count, and decides
 * whether the spacer and divider show.
 */
package com.selnotro.atwork.modules.file.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class LocalFileItem extends LinearLayout {
    private Context mContext;
    private TextView nameText;
    private ImageView mIcon;
    private RelativeLayout contentLayout;
    private View topView,dividerView;

    public LocalFileItem(Context context) {
        super(context);
        mContext = context;

        this.initView();
    }

    public LocalFileItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        this.initView();
    }

    public LocalFileItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        this.initView();
    }

    private void initView()
    {
        LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This attaches the inflated layout to this view, and the child lookups below search that
        // attached content.
        View view = inflater.inflate(R.layout.item_local_file, this);

        this.topView = view.findViewById(R.id.item_file_topview);
        this.dividerView=view.findViewById(R.id.v_qrcode_common_divider);
        this.contentLayout = (RelativeLayout)view.findViewById(R.id.item_file_layout);
        this.mIcon = (ImageView)view.findViewById(R.id.item_file_icon);
        this.nameText = (TextView)view.findViewById(R.id.item_file_name);
    }

    public void setIcon(int resId){
        this.mIcon.setImageResource(resId);
    }

    /**
     * The name is used as a format pattern with one placeholder. A count of 0 fills it with an
     * empty string, and any other count fills it with "(count)". For example, "Images%s" with 3
     * becomes "Images(3)" and with 0 becomes "Images". A pattern with no placeholder is returned
     * as it is, because String.format ignores extra arguments.
     */
    public void setName(String name, int count){
        if (count == 0) {
            name = String.format(name, "");
        }else{
            name = String.format(name, "(" + count + ")");
        }
        this.nameText.setText(name);
    }

    /**
     * The spacer and the divider always change visibility together.
     */
    public void setTopViewVisible(boolean isShow){
        if (isShow){
            this.topView.setVisibility(View.VISIBLE);
            this.dividerView.setVisibility(View.VISIBLE);
        }else{
            this.topView.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the content layout is hidden, while the spacer and the divider keep their state. This
     * class has no method that shows the content again.
     */
    public void hideContent() {
        this.contentLayout.setVisibility(View.GONE);
    }
}
