/*
 * Holds the display strings for one navigation item and its direction, WEST or NORTH.
 */
package com.selnotro.atwork.infrastructure.beeworks;

public class BeeWorksNaviItem {

    public enum NaviDirection {
        WEST {
            @Override
            public NaviDirection fromString(String rawData) {
                return WEST;
            }
        },
        NORTH {
            @Override
            public NaviDirection fromString(String rawData) {
                return NORTH;
            }
        };

        /**
         * Each constant's fromString ignores rawData and returns that constant itself, so the
         * result depends on the constant it is called on.
         */
        public abstract NaviDirection fromString(String rawData);
    }

    public String mTitle;
    public NaviDirection direction;
    public String subTitle;
    public String hint;
    public String mValue;
    public String caption;
    public String content;
    public String footer;
}
