package com.selnotro.atwork.infrastructure.utils;

/**
 * Each check looks for a lowercase substring of Build.MANUFACTURER, so "HUAWEI" and "Huawei" both
 * match.
 */
public class ManufacturerUtils {

    public static boolean isMeizu() {
        return android.os.Build.MANUFACTURER.toLowerCase().contains("meizu");
    }

    public static boolean isHuawei() {
        return android.os.Build.MANUFACTURER.toLowerCase().contains("huawei");
    }

    public static boolean isSamsung() {
        return android.os.Build.MANUFACTURER.toLowerCase().contains("samsung");
    }

    public static boolean isXiaomi() {
        return android.os.Build.MANUFACTURER.toLowerCase().contains("xiaomi");
    }

    public static boolean isVivo() {
        return android.os.Build.MANUFACTURER.toLowerCase().contains("vivo");
    }

    public static boolean isOppo() {
        return android.os.Build.MANUFACTURER.toLowerCase().contains("oppo");
    }

    /**
     * 是否为小米机型且 sdk 版本 >= 21
     *
     * */
    public static boolean isXiaomiAboveLollipop() {
        // API 21 is Lollipop. Both conditions must hold.
        return (isXiaomi() && android.os.Build.VERSION.SDK_INT >= 21);
    }

    /**
     * Makers whose cameras store large photos rotated by EXIF (Samsung), which are decoded and
     * recompressed before sending rather than sent as their raw bytes.
     */
    public static boolean isSpecialManufacturer() {
        return isSamsung();
    }
}
