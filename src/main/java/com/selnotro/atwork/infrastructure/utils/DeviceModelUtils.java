/*
 * Checks case-insensitively whether Build.MODEL contains the model string, logging the model
 * first; a null model gives false.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.os.Build;

public class DeviceModelUtils {

    public static boolean isGtN7100Device(){
        String board = Build.MODEL;
        LogUtil.e("board   ----->   " + board);
        if(board != null && board.toLowerCase().contains("gt-n7100")){
            return true;
        }
        return false;
    }
}
