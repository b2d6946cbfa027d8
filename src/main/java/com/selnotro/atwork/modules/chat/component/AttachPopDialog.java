/*
 * Shows a menu built in code from the fragment's arguments: onCreateView reads the item list and
 * optional title, adds one tappable line per item and a cancel line, and onStart pins the window
 * to the bottom at full width. A tap on an item goes through onItemClicked, which hands the text
 * to the callback set by setCallback and then closes the menu.
 */
package com.selnotro.atwork.modules.chat.component;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

import java.util.ArrayList;

/**
 * A menu popping up from the bottom: the texts of DATA_ITEMS_LIST (under the optional title
 * DATA_ITEMS_TITLE) and a cancel line. The text picked goes to the callback, then the menu closes.
 */
public class AttachPopDialog extends DialogFragment {

    /**
     * Argument key for an ArrayList of strings; without it the menu has only the title, if any,
     * and the cancel line.
     */
    public static final String DATA_ITEMS_LIST = "DATA_ITEMS_LIST";

    public static final String DATA_ITEMS_TITLE = "DATA_ITEMS_TITLE";

    /**
     * Held only in this field, not in the arguments; while it is null a picked item just closes
     * the menu.
     */
    private ChatDropboxCallback callback;

    public void setCallback(ChatDropboxCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is added to the dialog, which is why
        // it happens right after the dialog is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is adjusted here because the dialog exists by onStart; the transparent
        // background lets the white root fill the bottom edge to edge.
        Window window = null == getDialog() ? null : getDialog().getWindow();
        if (null != window) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        Bundle args = getArguments();
        ArrayList<String> items = null == args ? null : args.getStringArrayList(DATA_ITEMS_LIST);
        String title = null == args ? null : args.getString(DATA_ITEMS_TITLE);

        // An empty or missing title adds no line, so the menu then begins with the first item.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = newLine(title);
            titleView.setTextColor(Color.GRAY);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            root.addView(titleView);
        }
        if (null != items) {
            for (final String item : items) {
                TextView itemView = newLine(item);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClicked(item);
                    }
                });
                root.addView(itemView);
            }
        }
        TextView cancelView = newLine(getString(R.string.cancel));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets the menu close even after the host has saved its state.
                dismissAllowingStateLoss();
            }
        });
        root.addView(cancelView);
        return root;
    }

    void onItemClicked(String item) {
        if (null != callback) {
            callback.onItemSelected(item);
        }
        // The dismiss comes after the callback and is skipped if the fragment is no longer added
        // by then.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    private TextView newLine(String text) {
        TextView view = new TextView(getContext());
        // Each line gets 14 dp of padding on every side, for example 28 px at a density of 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(Color.BLACK);
        view.setText(text);
        return view;
    }

    /**
     * The text of the menu line picked.
     */
    public interface ChatDropboxCallback {
        void onItemSelected(String item);
    }
}
