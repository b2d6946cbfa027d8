/*
 * Timeline header row holding a title label and a divider line. The owner sets the title with
 * setTimeLine and shows or hides the line with setLineVisible.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class DropboxTimelineItemView extends LinearLayout {

    private TextView titleView;
    private View lineView;

    public DropboxTimelineItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_drobox_timeline,this);
        titleView = (TextView) view.findViewById(R.id.time_line_title);
        lineView = (View) view.findViewById(R.id.v_line);
    }

    public void setTimeLine(String title){
        titleView.setText(title);
    }

    /**
     * Hiding uses GONE, so the divider gives back its layout space and the row shrinks instead of
     * leaving a blank gap.
     */
    public void setLineVisible(boolean isVisible){
        if(isVisible){
           lineView.setVisibility(VISIBLE);
        }else {
            lineView.setVisibility(GONE);
        }

    }
}
