/*
 * Drop-down popup that lists file types in a grid and reports the one picked. The view builds its
 * own PopupWindow around itself, so callers only use setFileTypes, setPopItemOnClickListener and
 * show. Grid taps go through SortedFileTypeItemClickListener to onItemClick, which maps the
 * position to a name and hands both to the registered listener. Taps on the background layout go
 * through SortedFileTypeClickListener to onBackgroundClick and dismiss the popup.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.infrastructure.utils.PopupWindowUtils;
import com.selnotro.atwork.modules.dropbox.adapter.SortedFileTypeAdapter;

import java.util.List;

public class SortedFileTypePopup extends RelativeLayout {
    private GridView fileTypeGrid;
    private Context mContext;
    private SortedFileTypeAdapter adapter;
    private PopupWindow popupWindow;
    private PopUpView.PopItemClickListener popItemClickListener;

    private View mLayout;

    public SortedFileTypePopup(Context context) {
        super(context);
        mContext = context;
        initView();
        initPopupWindow();
    }

    private void initPopupWindow() {
        popupWindow = new PopupWindow(this, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A non-null background together with outside-touchable lets taps outside the window
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // 设置focusable属性及触屏属性
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
    }

    public PopupWindow getPopupWindow(){
        return this.popupWindow;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = inflater.inflate(R.layout.component_sorted_file_type_popup, this);
        fileTypeGrid = (GridView) mainView.findViewById(R.id.file_type_grid);
        mLayout = mainView.findViewById(R.id.view_layout);
        mLayout.setOnClickListener(SortedFileTypeClickListener.create(this));
    }

    void onBackgroundClick(View view) {
        dismiss();
    }

    public void setFileTypes(final List<String> itemStringList, final List<Integer> fileTypeIconList) {
        // The adapter is created only on the first call, and later calls attach that first adapter
        // again. The item click listener, however, is rebuilt each time with the list passed in
        // the latest call.
        if (adapter == null) {
            adapter = new SortedFileTypeAdapter(mContext, itemStringList,fileTypeIconList);
        }
        fileTypeGrid.setAdapter(adapter);
        fileTypeGrid.setOnItemClickListener(SortedFileTypeItemClickListener.create(this,itemStringList));
    }

    /**
     * setPopItemOnClickListener must have been called before any grid tap, since the listener is
     * used without a null check. The position indexes the list the click listener was created
     * with.
     */
    void onItemClick(final List<String> itemStringList, AdapterView<?> parent, View view, int position, long id) {
        String selectedFileTypeName = itemStringList.get(position);
        popItemClickListener.onItemSelected(selectedFileTypeName, position);
    }

    public void setPopItemOnClickListener(PopUpView.PopItemClickListener itemOnClickListener) {
        this.popItemClickListener = itemOnClickListener;
    }

    /**
     * Works as a toggle: calling it while the popup is visible closes the popup instead of showing
     * it again.
     */
    public void show(View anchor) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            PopupWindowUtils.showAsDropDown(popupWindow, anchor, 0, 0, 0);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
