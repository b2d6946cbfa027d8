/*
 * Builds the title bar's right-hand buttons from lists of AppEntryConfig and routes taps back to
 * the host's listeners. setButtons and setDropDownListener each rebuild every child view through
 * refresh. A single-entry button calls one of six per-position listeners. A multi-entry button and
 * the "more" button open a PopUpView through showEntries. Every path ends in performEntry, which
 * skips disabled entries and then calls the EntryClickListener.
 */
package com.selnotro.atwork.modules.app.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.model.AppEntryConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The right side of the web container's title bar: the buttons a page sets (one list of entries per
 * button; a button of several entries opens them as a drop-down), or, when the page sets none, the
 * container's own drop-down button. At most MAX_BUTTONS buttons show; the rest go under a "more"
 * button.
 */
public class WebTitleBarRightButtonView extends LinearLayout {

    /**
     * The container's own drop-down button (share, refresh, open in browser...).
     */
    public interface ButtonClickListener {
        void onButtonClick(View view);
    }

    /**
     * Told of each entry the user picks.
     */
    public interface EntryClickListener {
        void onEntryClick(AppEntryConfig entry);
    }

    /**
     * With 6 buttons all 6 show. With 7, five show and "more" holds the entries of buttons 6 and
     * 7, so the bar never holds more than 6 views.
     */
    public static final int MAX_BUTTONS = 6;

    private EntryClickListener mEntryClickListener;

    private ButtonClickListener mDropDownListener;

    /**
     * Every inner list kept here is non-empty, so refresh can always read its first entry for the
     * title and colour.
     */
    private final List<List<AppEntryConfig>> mButtons = new ArrayList<>();

    public WebTitleBarRightButtonView(Context context) {
        super(context);
        init();
    }

    public WebTitleBarRightButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setEntryClickListener(EntryClickListener listener) {
        mEntryClickListener = listener;
    }

    public void setDropDownListener(ButtonClickListener listener) {
        mDropDownListener = listener;
        // Rebuilding here makes the drop-down appear at once when the page has set no buttons.
        refresh();
    }

    public List<List<AppEntryConfig>> getButtons() {
        // This is the live list, not a copy; edits to it only show once setButtons or
        // setDropDownListener next rebuilds the views.
        return mButtons;
    }

    /**
     * The page's buttons; an empty list brings back the container's drop-down button.
     */
    public void setButtons(List<List<AppEntryConfig>> buttons) {
        mButtons.clear();
        for (List<AppEntryConfig> button : buttons) {
            // Null and empty buttons are dropped, so passing only those leaves mButtons empty and
            // brings back the drop-down.
            if (null != button && !button.isEmpty()) {
                mButtons.add(button);
            }
        }
        refresh();
    }

    private void refresh() {
        // Every call starts from no children, so buttons left over from an earlier list never
        // linger.
        removeAllViews();
        if (mButtons.isEmpty()) {
            // With no page buttons and no drop-down listener, the bar is left empty.
            if (null != mDropDownListener) {
                ImageView dropDown = new ImageView(getContext());
                dropDown.setId(R.id.web_title_bar_drop_down);
                dropDown.setImageResource(R.mipmap.icon_web_more);
                dropDown.setPadding(dp(10), 0, dp(10), 0);
                dropDown.setOnClickListener(TitleBarButtonClickListener.create(mDropDownListener));
                addView(dropDown, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            return;
        }

        int shown = Math.min(mButtons.size(), MAX_BUTTONS);
        if (mButtons.size() > MAX_BUTTONS) {
            // One slot is given up for "more": 8 buttons give shown = 5, and buttons 6 to 8
            // overflow.
            shown = MAX_BUTTONS - 1;
        }
        for (int i = 0; i < shown; i++) {
            List<AppEntryConfig> button = mButtons.get(i);
            AppEntryConfig first = button.get(0);
            TextView view = newButton(first.mTitle, first.fontColor);
            // A multi-entry button stays enabled even when its first entry is disabled. Each
            // entry's own flag is checked later, in performEntry.
            if (1 < button.size()) {
                view.setOnClickListener(WebTitleBarRightButtonClickListener.create(this, view, button));
            } else {
                view.setEnabled(!first.disabled);
                view.setOnClickListener(entryClickListener(i, first));
            }
            addView(view);
        }

        if (mButtons.size() > shown) {
            // Entries are flattened in button order, so the popup lists every entry of button 6,
            // then every entry of button 7, and so on.
            List<AppEntryConfig> overflow = new ArrayList<>();
            for (int i = shown; i < mButtons.size(); i++) {
                overflow.addAll(mButtons.get(i));
            }
            // A null fontColor skips parsing, so "more" always uses the default colour.
            TextView more = newButton(getContext().getString(R.string.web_title_bar_more), null);
            more.setOnClickListener(TitleBarActionClickListener.create(this, more, overflow));
            addView(more);
        }
    }

    private OnClickListener entryClickListener(int position, AppEntryConfig item) {
        switch (position) {
            case 0:
                return TitleBarFirstEntryClickListener.create(this, item);
            case 1:
                return TitleBarSecondEntryClickListener.create(this, item);
            case 2:
                return TitleBarThirdEntryClickListener.create(this, item);
            case 3:
                return TitleBarFourthEntryClickListener.create(this, item);
            case 4:
                return TitleBarFifthEntryClickListener.create(this, item);
            // Only positions 0 to 5 reach here, so default means position 5. Each of the six
            // routes ends in performEntry, so they behave the same.
            default:
                return TitleBarSixthEntryClickListener.create(this, item);
        }
    }

    private TextView newButton(String text, String fontColor) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setPadding(dp(8), 0, dp(8), 0);
        // The default is set first so that an unparseable fontColor, which makes parseColor throw,
        // leaves the button with the default colour.
        view.setTextColor(getResources().getColor(R.color.web_title_bar_button));
        if (!StringUtils.isEmpty(fontColor)) {
            try {
                view.setTextColor(Color.parseColor(fontColor));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    private int dp(int dp) {
        // Converts dp to pixels at the screen's density and truncates, so 10 dp at density 1.5
        // gives 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void showEntries(View anchor, List items) {
        PopUpView popUpView = new PopUpView(getContext());
        for (int i = 0; i < items.size(); i++) {
            AppEntryConfig entry = (AppEntryConfig) items.get(i);
            // Each popup item's id is its index in items, so the position handed back on selection
            // maps straight to that entry.
            popUpView.addItem(i, entry.mTitle, i);
        }
        popUpView.setPopItemOnClickListener(PopUpItemSelectListener.create(this, items, popUpView));
        popUpView.toggle(anchor);
    }

    private void performEntry(AppEntryConfig entry) {
        // Disabled entries still appear in the popups; a tap on one is silently ignored here.
        if (entry.disabled || null == mEntryClickListener) {
            return;
        }
        mEntryClickListener.onEntryClick(entry);
    }

    /**
     * A button of several entries: they drop down under it.
     */
    void onButtonClick(View targetView, List items, View view) {
        showEntries(targetView, items);
    }

    /**
     * The "more" button: the entries of the buttons that did not fit.
     */
    void onItemListButtonClick(View anchorView, List items, View view) {
        showEntries(anchorView, items);
    }

    void onItemSelected(List items, PopUpView popUpView, String title, int position) {
        popUpView.dismiss();
        // A position outside items only dismisses the popup and triggers no entry.
        if (0 <= position && position < items.size()) {
            performEntry((AppEntryConfig) items.get(position));
        }
    }

    static void onDropDownButtonClick(ButtonClickListener listener, View view) {
        listener.onButtonClick(view);
    }

    void onFirstEntryClick(AppEntryConfig item, View view) {
        performEntry(item);
    }

    void onSecondEntryClick(AppEntryConfig item, View view) {
        performEntry(item);
    }

    void onThirdEntryClick(AppEntryConfig item, View view) {
        performEntry(item);
    }

    void onFourthEntryClick(AppEntryConfig item, View view) {
        performEntry(item);
    }

    void onFifthEntryClick(AppEntryConfig item, View view) {
        performEntry(item);
    }

    void onSixthEntryClick(AppEntryConfig item, View view) {
        performEntry(item);
    }
}
