/*
 * Row model read by MeFunctionsItemView.bindItem; when getIconRes returns -1, the row loads
 * getIconUrl instead.
 */
package com.selnotro.atwork.modules.aboutme.model;

public abstract class AboutMeItem {

    public FunctionType type;

    public boolean showDagger = false;

    abstract public String getTitle();

    abstract public String getRightText();


    abstract public int getIconRes();

    abstract public String getIconUrl();

}
