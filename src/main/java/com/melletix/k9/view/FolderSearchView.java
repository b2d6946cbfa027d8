/*
 * Provides the folder filter box: a text field with a hint and a clear icon, inflated into this
 * RelativeLayout when it is constructed. Callers register TextWatchers to react to the filter
 * text. The clear icon and clearText both reset the field to an empty string, and getFocus moves
 * focus to the field and asks for the soft keyboard.
 */
package com.melletix.k9.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.eim.android.k9master.R;

public class FolderSearchView extends RelativeLayout {

    private EditText searchEditText;
    private ImageView clearButton;

    public FolderSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }


    private void setupViews(Context mContext) {
        // Inflating with this as the root attaches the layout to this view, so the lookups below
        // search its children.
        View searchGroupView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.folder_search_view, this);

        searchEditText = (EditText)searchGroupView.findViewById(R.id.search_view_et);
        clearButton = (ImageView)searchGroupView.findViewById(R.id.clear_iv);

        searchEditText.setHint(mContext.getString(R.string.folder_list_filter_hint));
        searchEditText.setHintTextColor(Color.parseColor("#999999"));

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobileDispatcher.monitorListener(new java.util.ArrayList(){{add(v);}},
                        "com/melletix/k9/view/FolderSearchView$1", "onClick", "onClick(Landroid/view/View;)V");
                // setText("") fires every registered TextWatcher, so the filter sees the empty
                // text just as with a typed change.
                searchEditText.setText("");
            }
        });

    }


    /**
     * Each call adds another watcher to the field; earlier ones are kept.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        searchEditText.addTextChangedListener(textWatcher);
    }

    public void clearText() {
        searchEditText.setText("");
    }

    public void getFocus() {
        // Focus is requested before the keyboard so that the keyboard binds to this field.
        this.searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager)searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput only shows the keyboard, so if the keyboard is already showing it stays
        // shown.
        imm.showSoftInput(searchEditText, 0);
    }
}
