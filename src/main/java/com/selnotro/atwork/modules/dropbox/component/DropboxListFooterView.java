/*
 * A list footer that inflates a single text view and shows the used-space text handed to
 * setUsedText.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class DropboxListFooterView extends LinearLayout {

    private Context mContext;

    private TextView totalSizeView;

    public DropboxListFooterView(Context context) {
        super(context);

        this.mContext = context;

        initViews(context);
    }


    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.view_dropbox_footer, this);
        totalSizeView = (TextView)rootView.findViewById(R.id.total_size);
    }

    /**
     * Forces the view visible on each call, so whatever visibility the layout gives it lasts only
     * until the first text arrives.
     */
    public void setUsedText(String text){
        totalSizeView.setVisibility(VISIBLE);
        totalSizeView.setText(text);
    }

}
