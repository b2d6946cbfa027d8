/*
 * Row with a fixed title, right text and drawable icon, built by chaining create() with the
 * setters, each of which returns this. getIconUrl returns null, so the icon must come from mIcon.
 */
package com.selnotro.atwork.modules.aboutme.model;

public class SimpleItem extends AboutMeItem {

    public String mTitle;

    public String rightText;

    /**
     * If left unset, this stays 0, which bindItem treats as a resource id rather than as the -1
     * URL marker.
     */
    public int mIcon;

    public static SimpleItem create() {
        return new SimpleItem();
    }

    public SimpleItem setType(FunctionType type) {
        this.type = type;
        return this;
    }

    public SimpleItem setTitle(String title) {
        mTitle = title;
        return this;
    }

    public SimpleItem setRightText(String rightText) {
        this.rightText = rightText;
        return this;
    }

    public SimpleItem setIconRes(int icon) {
        mIcon = icon;
        return this;
    }

    @Override
    public String getRightText() {
        return rightText;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public int getIconRes() {
        return mIcon;
    }

    @Override
    public String getIconUrl() {
        return null;
    }
}
