/*
 * Built by chaining: newInstance gives an empty item, and setType, setTitle and setIcon each store
 * one field and return the same object, in any order.
 */
package com.selnotro.atwork.modules.main.model;

/**
 * One item of the main screen's floating menu: what it does, its title and its icon.
 */
public class MainMenuItem {

    public enum MenuItemType {
        VOIP_CALL,
        SCAN_QR_CODE,
        ADD_FRIEND,
        NEW_DISCUSSION_CHAT,
        MEETING_CALL,
        APPLY_TO_JOIN_ORG,
        CREATE_NEW_ORG,
        NEW_BING
    }

    /**
     * Null until setType runs.
     */
    public MenuItemType mMenuType;

    /**
     * A string resource id, not text; it stays 0 until setTitle runs.
     */
    public int mTitle;

    public int mIconResId;

    public static MainMenuItem newInstance() {
        return new MainMenuItem();
    }

    public MainMenuItem setType(MenuItemType menuType) {
        this.mMenuType = menuType;
        return this;
    }

    public MainMenuItem setTitle(int titleRes) {
        this.mTitle = titleRes;
        return this;
    }

    public MainMenuItem setIcon(int iconResId) {
        this.mIconResId = iconResId;
        return this;
    }
}
