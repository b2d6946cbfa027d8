/*
 * Row for an app shortcut whose title and icon URL come from appInfo, which must be set before
 * binding; the -1 icon forces URL loading, and the null right text hides the label.
 */
package com.selnotro.atwork.modules.aboutme.model;

import com.selnotro.atwork.infrastructure.model.app.AppListItem;

public class ShortcutItem extends AboutMeItem{

    public ShortcutItem() {
        type = FunctionType.SHORTCUT;
    }

    public AppListItem appInfo;

    @Override
    public String getRightText() {
        return null;
    }

    @Override
    public String getTitle() {
        return appInfo.mTitle;
    }

    @Override
    public int getIconRes() {
        return -1;
    }

    @Override
    public String getIconUrl() {
        return appInfo.icon3x;
    }

}
