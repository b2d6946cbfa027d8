package com.selnotro.atwork.support;

import android.os.Bundle;

import com.selnotro.theme.callback.ThemeObserver;
import com.selnotro.theme.model.BusEvent;
import com.selnotro.theme.view.ThemeManager;

/**
 * Base of the main screen's tab fragments. mId is the tab's id in the BeeWorks config and
 * mTabTitle its title; the main screen sets both. A tab follows theme changes (onBusEvent) and is
 * asked to reload (onRefreshData) and to rebuild its list heads (refreshHeadViews).
 */
public class BaseTabFragment extends BaseFragment implements ThemeObserver {

    public String mId;

    public String mTabTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onThemeChanged(BusEvent event) {
        onBusEvent(event);
    }

    /**
     * The theme changed; the tab repaints what it colours itself.
     */
    public void onBusEvent(BusEvent busEvent) {
    }

    /**
     * Reload the tab's data.
     */
    public void onRefreshData() {
    }

    /**
     * Rebuild the heads of the tab's list.
     */
    public void refreshHeadViews() {
    }
}
