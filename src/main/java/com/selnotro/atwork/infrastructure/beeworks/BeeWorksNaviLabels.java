/*
 * Plain holder of navigation label strings, all null until they are assigned.
 */
package com.selnotro.atwork.infrastructure.beeworks;

public class BeeWorksNaviLabels {
    public String mTitle;
    public String subTitle;
    public String hint;
    public String mValue;
    public String caption;
    public String content;
    public String footer;
}
