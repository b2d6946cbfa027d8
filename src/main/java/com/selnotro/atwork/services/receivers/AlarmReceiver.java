package com.selnotro.atwork.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.services.support.AlarmScheduler;

/**
 * The five-minute alarm (AlarmScheduler): while a user is logged in it connects the IM link
 * again when it dropped, and arms the next alarm (exact alarms fire once).
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AccountManager.getInstance().isLogin(context)) {
            return;
        }
        if (!ImSocketService.isConnected()) {
            ImSocketService.reconnect(context);
        }
        AlarmScheduler.startAlarm(context);
    }
}
