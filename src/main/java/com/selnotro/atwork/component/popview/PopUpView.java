/*
 * A drop-down menu built as a vertical list of PopViewItemView rows inside a PopupWindow whose
 * content is this view. Rows are appended with addItem, addItemFromResource or addOptionItem, and
 * each gets a click listener that calls back into onItemClicked or onIconItemClicked. Both report
 * the row's title and its caller-given position to the registered PopItemClickListener. toggle
 * shows or hides the window under an anchor, hiding the last row's divider first.
 */
package com.selnotro.atwork.component.popview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;

public class PopUpView extends RelativeLayout {
    private Context mContext;

    // 主容器
    private LinearLayout container;

    private PopupWindow popupWindow;

    private PopItemClickListener popItemClickListener;


    public PopUpView(Context context) {
        super(context);
        mContext = context;
        initView();
        initPopupWindow();
    }

    private void initPopupWindow() {
        // Wrap-content on both axes lets the window take its size from the rows added later.
        popupWindow = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //不设置背景没法点外层消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Being focusable and outside-touchable lets a tap outside or the back key dismiss the
        // window.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
    }

    public PopupWindow getPopupWindow() {
        return this.popupWindow;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.component_popview, this);
        container = (LinearLayout) convertView.findViewById(R.id.pop_view_container);
    }

    /**
     * Resolves the string resource with the constructor's context, then builds a text row the same
     * way addItem does.
     */
    public void addItemFromResource(int id, int textRes, int position) {
        addItem(id, mContext.getString(textRes), position);
    }

    /**
     * Id -1 builds an icon row whose clicks go to onIconItemClicked; any other id builds a
     * text-only row, and iconUrl is ignored.
     */
    public void addOptionItem(int id, String iconUrl, String text, int position) {
        if (id != -1) {
            addItem(id, text, position);
        } else {
            PopViewItemView viewItemView = new PopViewItemView(getContext());
            viewItemView.setItem(id, iconUrl, text);
            viewItemView.setOnClickListener(PopUpIconItemClickListener.create(this, viewItemView, position));
            container.addView(viewItemView);
        }
    }

    void onIconItemClicked(PopViewItemView v, int position, View view) {
        // Without a registered listener the click does nothing, and the pop-up is not dismissed
        // here either way.
        if (popItemClickListener != null) {
            popItemClickListener.onItemSelected(v.getTitle(), position);
        }
    }

    /**
     * The position is stored in the listener as given and is not taken from the row's index in the
     * container.
     */
    public void addItem(int id, String text, int position) {
        PopViewItemView viewItemView = new PopViewItemView(getContext());
        viewItemView.setItem(id, text);
        viewItemView.setOnClickListener(PopUpTextItemClickListener.create(this, viewItemView, position));
        container.addView(viewItemView);
    }

    void onItemClicked(PopViewItemView v, int position, View view) {
        if (popItemClickListener != null) {
            popItemClickListener.onItemSelected(v.getTitle(), position);
        }
    }

    public void setPopItemOnClickListener(PopItemClickListener popItemClickListener) {
        this.popItemClickListener = popItemClickListener;
    }


    public void toggle(View anchor) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {

            hideLastDivider();
            // The vertical offset is half of DensityUtils.POPUP_OFFSET, so 20 gives 10; the shift
            // rounds down for odd values.
            int offsetY = DensityUtils.POPUP_OFFSET >> 1;
            PopupWindowCompat.showAsDropDown(popupWindow, anchor, 0, offsetY, 0);
        }
    }

    public void hideLastDivider() {
        try {
            // With no rows, getChildAt(-1) returns null and the divider access throws; a last
            // child that is not a PopViewItemView fails the cast. Both cases are caught and only
            // logged.
            PopViewItemView viewItemView = (PopViewItemView) container.getChildAt(container.getChildCount() - 1);
            viewItemView.divider.setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface PopItemClickListener {
        void onItemSelected(String textItem, int position);
    }
}
