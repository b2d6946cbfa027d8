/*
 * On each broadcast it receives, creates a WeChat open SDK API for the context and registers
 * AppConfig.WX_APP_ID with it.
 */
package com.selnotro.atwork.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXRegister extends BroadcastReceiver {

    public WXRegister() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WXAPIFactory.createWXAPI(context, null).registerApp(AppConfig.WX_APP_ID);
    }
}
