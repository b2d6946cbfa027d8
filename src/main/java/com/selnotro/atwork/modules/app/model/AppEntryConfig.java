/*
 * Holds an app entry's display and launch settings. Gson fills fontColor from the key "fontColor"
 * and disabled from "disable", and the remaining fields carry no SerializedName. AppEntryType maps
 * type strings to constants without regard to case.
 */
package com.selnotro.atwork.modules.app.model;

import com.google.gson.annotations.SerializedName;

public class AppEntryConfig {
    public AppEntryType entryType;
    @SerializedName("fontColor")
    public String fontColor;

    @SerializedName("disable")
    public boolean disabled;
    public String mType;
    /**
     * Title and subtitle start as empty strings rather than null.
     */
    public String subtitle = "";
    public String mTitle = "";
    public String url;

    public enum AppEntryType {
        List {
            public String toString() {
                return "list";
            }
        },
        JS {
            public String toString() {
                return "js";
            }
        },
        Url {
            public String toString() {
                return "URL";
            }
        },
        System {
            public String toString() {
                return "System";
            }
        },
        Unknown {
            public String toString() {
                return "unknown";
            }
        };

        /**
         * Matching ignores case, so "LIST" gives List, any unmatched string gives Unknown and a
         * null argument throws NullPointerException. Url.toString() yields "URL", which still maps
         * back to Url here.
         */
        public static AppEntryType fromString(String type) {
            if (type.equalsIgnoreCase("list")) {
                return List;
            }
            if (type.equalsIgnoreCase("js")) {
                return JS;
            }
            if (type.equalsIgnoreCase("url")) {
                return Url;
            }
            return type.equalsIgnoreCase("system") ? System : Unknown;
        }

        public abstract String toString();
    }
}
