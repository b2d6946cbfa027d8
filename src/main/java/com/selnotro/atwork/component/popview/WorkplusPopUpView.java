/*
 * A drop-down menu like PopUpView, but with only text rows of WorkplusPopViewItemView, an elevated
 * container and a window that overlaps its anchor. Rows added through addItem or
 * addItemFromResource each get a listener that calls onItemClicked. That method reports the row's
 * title and caller-given position to the registered WorkplusPopItemClickListener.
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
import com.selnotro.atwork.infrastructure.utils.ViewUtils;

public class WorkplusPopUpView extends RelativeLayout {
    private Context mContext;

    // 主容器
    private LinearLayout container;

    /**
     * Created once in the constructor and reused by every toggle; its content is this view.
     */
    private PopupWindow popupWindow;

    private WorkplusPopItemClickListener popItemClickListener;


    public WorkplusPopUpView(Context context) {
        super(context);
        mContext = context;
        initView();
        initPopupWindow();
    }

    private void initPopupWindow() {
        popupWindow = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //不设置背景没法点外层消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Being focusable and outside-touchable lets taps outside the window dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
    }

    public PopupWindow getPopupWindow() {
        return this.popupWindow;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.component_workplus_popview, this);
        container = (LinearLayout) convertView.findViewById(R.id.pop_view_container);

        // An elevation of 15 is applied through ViewUtils to the container rather than to the
        // window.
        ViewUtils.setElevation(container, 15.0F);
    }

    public void addItemFromResource(int id, int textRes, int position) {
        addItem(id, mContext.getString(textRes), position);
    }

    /**
     * Rows are appended in call order, and the position is passed through as given.
     */
    public void addItem(int id, String text, int position) {
        WorkplusPopViewItemView workplusPopViewItemView = new WorkplusPopViewItemView(getContext());
        workplusPopViewItemView.setItem(id, text);
        workplusPopViewItemView.setOnClickListener(WorkplusPopUpItemClickListener.create(this, workplusPopViewItemView, position));
        container.addView(workplusPopViewItemView);
    }

    void onItemClicked(WorkplusPopViewItemView v, int position, View view) {
        // With no listener the click is ignored, and the window stays open.
        if (popItemClickListener != null) {
            popItemClickListener.onItemSelected(v.getTitle(), position);
        }
    }

    public void setPopItemOnClickListener(WorkplusPopItemClickListener popItemClickListener) {
        this.popItemClickListener = popItemClickListener;
    }


    public void toggle(View targetView) {

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // Overlapping the anchor makes the window open over the target view instead of below
            // it, with zero offsets.
            PopupWindowCompat.setOverlapAnchor(popupWindow, true);
            PopupWindowCompat.showAsDropDown(popupWindow, targetView, 0, 0, 0);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface WorkplusPopItemClickListener {
        void onItemSelected(String textItem, int position);
    }
}
