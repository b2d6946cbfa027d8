/*
 * Row view for one search-history entry. The constructor inflates the layout into the row, and
 * setData puts the text into its single label.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class DropboxSearchHistoryItem extends LinearLayout{

    private TextView historyText;

    public DropboxSearchHistoryItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout to the row, so the returned view is the row
        // itself and the lookup searches the inflated children.
        View view = inflater.inflate(R.layout.item_dropbox_search_history,this);
        historyText = (TextView) view.findViewById(R.id.search_history_data);
    }

    public void setData(String text){
        historyText.setText(text);
    }


}
