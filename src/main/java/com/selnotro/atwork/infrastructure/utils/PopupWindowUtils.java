/*
 * Positions a PopupWindow below or above an anchor view. On API 24 and above it computes window
 * coordinates from the anchor's position and calls showAtLocation; on older versions both methods
 * fall back to PopupWindowCompat.showAsDropDown.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.os.Build;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class PopupWindowUtils {

    /**
     * API 24 及以上根据锚点在窗口中的位置用 showAtLocation 显示在锚点下方, 以下版本使用 PopupWindowCompat.showAsDropDown.
     *
     * @param window
     *            PopupWindow实例
     * @param anchor
     *            依附的view, 也是算位置的参照view
     * @param xOffset
     *            x方向的偏移量
     * @param yOffset
     *            y方向的偏移量
     * @param gravity
     *            Gravity.NO_GRAVITY、Gravity.LEFT、Gravity.RIGHT等等
     */
    public static void showAsDropDown(PopupWindow window, View anchor, int xOffset, int yOffset, int gravity) {
        if (24 <= Build.VERSION.SDK_INT) {
            int[] location = new int[2];
            // Window coordinates match the frame that showAtLocation with TOP|START uses.
            anchor.getLocationInWindow(location);
            // The y value puts the popup's top at the anchor's bottom plus yOffset: an anchor at
            // y=100 with height 40 and yOffset 8 gives 148. The gravity argument is passed only on
            // the older path.
            window.showAtLocation(anchor, Gravity.TOP | Gravity.START, location[0] + xOffset, location[1] + anchor.getHeight() + yOffset);
        } else {
            PopupWindowCompat.showAsDropDown(window, anchor, xOffset, yOffset, gravity);
        }
    }

    /**
     * API 24 及以上显示在锚点上方, popupHeight 为弹窗高度; 以下版本使用 PopupWindowCompat.showAsDropDown.
     */
    public static void showAbove(PopupWindow window, View anchor, int xOffset, int yOffset, int gravity, int popupHeight) {
        if (24 <= Build.VERSION.SDK_INT) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            // A positive yOffset moves the popup further up here, the opposite of the drop-down
            // case: anchor top 500, popupHeight 200 and yOffset 10 give 290.
            window.showAtLocation(anchor, Gravity.TOP | Gravity.START, location[0] + xOffset, location[1] - popupHeight - yOffset);
        } else {
            PopupWindowCompat.showAsDropDown(window, anchor, xOffset, yOffset, gravity);
        }
    }
}
