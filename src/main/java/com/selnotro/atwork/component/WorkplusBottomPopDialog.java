/*
 * Full-screen bottom menu built from item names the caller supplies. It supports optional per-item
 * text colours and a cancel row, and it dismisses on a touch down that reaches the root view.
 * setItemNames, setItemColor and setItemListener must be called before the view is created,
 * because onCreateView builds one PopupDialogItemView per name, in order. A tap on a row passes
 * that row's text to the ItemSelectListener, while the cancel row and root touches dismiss the
 * menu. show catches exceptions from the fragment transaction and prints them.
 */
package com.selnotro.atwork.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.popview.PopupDialogItemView;
import com.selnotro.atwork.utils.statusbar.StatusBarUtil;

public class WorkplusBottomPopDialog extends DialogFragment {
    private static final String TAG = WorkplusBottomPopDialog.class.getSimpleName();

    private LinearLayout contentLayout;
    private TextView cancelView;

    /**
     * Maps an item index to a text colour. An index with no entry reads as 0 and keeps the row's
     * default colour.
     */
    private SparseIntArray itemColors = new SparseIntArray();
    private ItemSelectListener itemListener;

    private String[] itemNames;

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent_70);
        StatusBarUtil.setTranslucentWindow(getDialog().getWindow());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created for the theme to apply, so it is set
        // here in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_user_info_more, null);
        buildItems(rootView);
        bindListeners(rootView);
        setCancelable(true);
        return rootView;
    }

    private void buildItems(View rootView) {
        contentLayout = (LinearLayout) rootView.findViewById(R.id.pop_dialog_content_layout);
        cancelView = (TextView) rootView.findViewById(R.id.cancel);

        for (int i = 0; i < itemNames.length; i++) {
            PopupDialogItemView itemView = new PopupDialogItemView(getContext());

            itemView.setContent(itemNames[i]);

            // Only the last row hides its divider; with three names, only index 2 does.
            if (i == itemNames.length - 1) {
                itemView.hideDivider();
            }

            // SparseIntArray.get returns 0 for a missing key, so 0 means unset; for example,
            // setItemColor(1, c) colours only the second row.
            if (itemColors.size() != 0 && itemColors.get(i) != 0) {
                itemView.setTextColor(itemColors.get(i));
            }

            contentLayout.addView(itemView);
            // Each row gets its own listener carrying that row, so a selection reports the row
            // that was tapped.
            itemView.setOnClickListener(BottomPopItemClickListener.create(this, itemView));
        }


    }

    void onItemClick(PopupDialogItemView itemView, View v) {
        // The name passed on is read back from the row view, not looked up in itemNames.
        itemListener.onItemSelected(itemView.getItemContent());
    }

    public void setItemNames(String[] itemNames) {
        this.itemNames = itemNames;
    }

    public interface ItemSelectListener {
        void onItemSelected(String itemName);
    }

    public void setItemListener(ItemSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setItemColor(int index, int color) {
        itemColors.put(index, color);
    }

    private void bindListeners(View rootView) {
        rootView.setOnTouchListener(BottomPopTouchListener.create(this));
        cancelView.setOnClickListener(BottomPopCancelListener.create(this));
    }

    boolean onOutsideTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN dismisses. Returning false leaves the event unconsumed, so later events
        // in the gesture are not delivered to this listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dismiss();
        }

        return false;
    }

    void onCancelClick(View v) {
        dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Exceptions from super.show, such as a transaction refused by the FragmentManager, are
        // printed and dropped, so the dialog may not appear and the caller is not told.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
