/*
 * Builds a popup list of a service app's menu items and shows it above an anchor view. The
 * constructor inflates the list into this layout, wraps this layout in a PopupWindow, attaches an
 * adapter sized by maxItemsCount and then binds the item click handler, in that order, since the
 * adapter and the handler both need the list to exist. setPopItem fills the adapter and showAt
 * opens or closes the window. A tapped item is passed to the listener's matching method by its
 * action type, and the window is then dismissed.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.popview.adapter.PopupListAdapter;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.PopupWindowUtils;

import java.util.List;

public class PopupServiceAppView extends LinearLayout {
    private ListViewInPopUp listView;
    private PopupListAdapter adapter;

    private PopupWindow popupWindow;
    private OnServiceMenuClickListener serviceMenuListener;

    public PopupServiceAppView(Context context, int maxItemsCount) {
        super(context);
        initListView();
        initPopupWindow();

        initAdapter(maxItemsCount);
        bindListeners();
    }


    private void bindListeners() {
        listView.setOnItemClickListener(this::onItemClick);
    }

    /**
     * An item of type Click goes to onServiceMenuClick and one of type VIEW goes to
     * onServiceMenuView. Any other type reaches neither method. The popup is dismissed on every
     * tap, whether or not a listener is set.
     */
    void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ServiceApp.ServiceMenu menu = (ServiceApp.ServiceMenu) adapterView.getItemAtPosition(position);

        if (menu.type.equals(ServiceApp.MenuActionType.Click) && null != serviceMenuListener) {
            serviceMenuListener.onServiceMenuClick(menu);
        }

        if (menu.type.equals(ServiceApp.MenuActionType.VIEW) && null != serviceMenuListener) {
            serviceMenuListener.onServiceMenuView(menu);
        }

        popupWindow.dismiss();
    }

    private void initListView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.component_pop_view_list, this);
        listView = (ListViewInPopUp) contentView.findViewById(R.id.pop_view_list_view);
    }

    private void initPopupWindow() {
        // This view is the popup's content, so the window must be created after initListView has
        // inflated the list into it.
        popupWindow = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
    }


    private void initAdapter(int maxItemsCount) {
        adapter = new PopupListAdapter(getContext(), maxItemsCount);
        listView.setAdapter(adapter);
    }

    public void setPopItem(List<ServiceApp.ServiceMenu> menuItems, int position) {
        adapter.refreshData(menuItems, position);
    }


    /**
     * Calling this again while the popup is open closes it without reopening it, so it toggles.
     */
    public void showAt(View anchor, int screenWidth) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }

        //在组件上居中显示
        int xOff = (anchor.getMeasuredWidth() - screenWidth) / 2;

        // Height is estimated as a fixed 50dp per adapter row. For example, 3 items at a density
        // of 2 give 3 × 100 = 300 px passed as the popup height.
        int singleItemHeight = DensityUtils.dip2px(getContext(), 50.0F);

        // Example offset: an anchor 200 px wide on a 1080 px screen gives xOff = (200 − 1080) / 2
        // = −440.
        PopupWindowUtils.showAbove(popupWindow, anchor, xOff, 20, 0, adapter.getCount() * singleItemHeight);
    }


    public void setServiceMenuListener(OnServiceMenuClickListener serviceMenuListener) {
        this.serviceMenuListener = serviceMenuListener;
    }

    public interface OnServiceMenuClickListener {
        void onServiceMenuClick(ServiceApp.ServiceMenu menuItem);

        void onServiceMenuView(ServiceApp.ServiceMenu menuItem);
    }
}
