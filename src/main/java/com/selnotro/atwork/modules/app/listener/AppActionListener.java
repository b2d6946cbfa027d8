package com.selnotro.atwork.modules.app.listener;

import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.modules.app.model.AppGroup;

import java.util.Map;

/**
 * Host of the app tiles. AppItemView uses it to record native apps being uninstalled, to toggle
 * edit mode and to report a removed app.
 */
public interface AppActionListener {
    /**
     * AppItemView writes into the returned map, keyed by package name.
     */
    Map<String, NativeApp> getNativeApps();
    void setEditMode(boolean editMode);
    void onAppUpdate(AppGroup appGroup, App app);
}
