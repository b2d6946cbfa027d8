/*
 * Builds localized tip strings about forwarding and permissions. The forwarding tip follows
 * AppConfig's file-read mode, the camera and record tips follow its voipEnabled flag, and the
 * function list also checks AppSettings' VPN permission setting.
 */
package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class AuthTipUtils {

    /**
     * 消息转发时出现的 tip 信息
     */
    public static String getForwardTipText(Context context, boolean isSingleItem) {
        // Four strings are possible: single or multiple items, each in file-read or unread mode as
        // AppConfig reports it.
        if (isSingleItem) {
            String tip = AppConfig.getInstance().isFileReadMode() ? context.getString(R.string.msg_not_forward_item_by_item_file_read_mode) : context.getString(R.string.msg_not_forward_item_by_item_file_unread_mode);

            return tip;

        } else {
            String tip = AppConfig.getInstance().isFileReadMode() ? context.getString(R.string.msg_not_forward_multipart_file_read_mode) : context.getString(R.string.msg_not_forward_multipart_file_unread_mode);

            return tip;
        }

    }

    public static String getCameraAuthTip(Context context){
        // The format argument is either the VoIP meeting name prefixed with the 、 separator or an
        // empty string, so the sentence reads the same when VoIP is off, just without that item.
        return AppConfig.voipEnabled ? context.getString(R.string.auth_camera_function, "、" + context.getString(R.string.voip_voice_meeting)) : context.getString(R.string.auth_camera_function, "");
    }

    public static String getRecordAuthTip(Context context){
        return AppConfig.voipEnabled ? context.getString(R.string.auth_record_function, "、" + context.getString(R.string.voip_voice_meeting)) : context.getString(R.string.auth_record_function, "");
    }

    public static String getAuthFunctionsText(Context context){
        List<String> functionList = new ArrayList();
        StringBuilder multiPorts = new StringBuilder();

        if (AppConfig.voipEnabled){
            functionList.add(context.getString(R.string.voip_voice_meeting));
        }
        if (AppSettings.isVpnPermissionShown(context)){
            functionList.add(context.getString(R.string.auth_function_vpn));
        }

        // The separator goes only between items: with VoIP and VPN both on the result is the
        // meeting name, 、, then the VPN name; with one on it is just that name; with none it is an
        // empty string.
        for (int i = 0; i < functionList.size(); i++){
            if (i != 0){
                multiPorts.append("、");
            }
            multiPorts.append(functionList.get(i));
        }

        return multiPorts.toString();
    }

}
