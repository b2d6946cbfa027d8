/*
 * Dialog whose content is a white ListView built in the constructor from the given items. Each row
 * click reaches onItemClick through a listener created for this dialog; it closes the dialog and
 * then reports the tap.
 */
package com.selnotro.atwork.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnotro.atwork.R;

import java.util.ArrayList;

/**
 * Dialog listing text choices; a tap closes it and hands the chosen position and text to the
 * listener.
 */
public class SelectDialogList extends Dialog {

    private final ArrayList<String> mItems;

    private OnItemSelectListener mListener;

    public interface OnItemSelectListener {
        void onItemSelect(int position, String item);
    }

    public SelectDialogList(Context context, ArrayList<String> items) {
        super(context, R.style.app_alert_dialog);
        // The same list backs the adapter and the lookup in onItemClick, so the reported text
        // matches the tapped row.
        mItems = items;
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new SelectDialogListAdapter(context, items));
        listView.setOnItemClickListener(SelectDialogListItemClickListener.create(this));
        setContentView(listView);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mListener = listener;
    }

    void onItemClick(AdapterView parent, View v, int position, long id) {
        // Dismissed first, and dismissed even when no listener is set.
        dismiss();
        if (null != mListener) {
            mListener.onItemSelect(position, mItems.get(position));
        }
    }
}
