/*
 * Schedules broadcasts through AlarmManager on the elapsed-realtime clock: a five-minute
 * AlarmReceiver alarm, a heart-beat broadcast and per-org out-field punch alarms, all passed
 * through scheduleAlarm, with cancelAlarm undoing one. A pending intent is identified by its
 * request code plus the intent's action and component, so scheduling again with the same pair
 * replaces the earlier alarm. From API 19 each alarm fires once, so any repetition needs a fresh
 * call.
 */
package com.selnotro.atwork.services.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.services.receivers.AlarmReceiver;
import com.selnotro.atwork.services.receivers.OutFieldPunchReceiver;

public class AlarmScheduler {
    /**
     * Shared by startRepeatingAlarm and startAlarm; both target AlarmReceiver, so whichever runs
     * last replaces the other's alarm.
     */
    private static int alarmRequestCode = 0;
    private static int heartBeatRequestCode = 1;

    public static void startRepeatingAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // 300000 ms is five minutes.
        scheduleAlarm(context, true, intent, alarmRequestCode, 300000);
    }

    public static void startAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        scheduleAlarm(context, false, intent, alarmRequestCode, 300000);
    }

    public static void startHeartBeat(Context context) {
        Intent intent = new Intent("ACTION_HEART_BEAT");
        scheduleAlarm(context, false, intent, heartBeatRequestCode, AppConfig.HEART_BEAT_INTERVAL);
    }

    /**
     * Extras are not part of pending-intent identity, so each org needs its own requestCode or a
     * later org's alarm replaces an earlier one's.
     */
    public static void scheduleOutFieldPunch(Context context, String orgId, int requestCode, int intervalMin) {
        Intent intent = new Intent(context, OutFieldPunchReceiver.class);
        intent.putExtra("out_field_org_id", orgId);
        OrgManager.getInstance().setOutFieldIntervalMinutes(context, orgId, intervalMin);
        // Minutes to milliseconds: 15 gives 15 × 60 × 1000 = 900000.
        scheduleAlarm(context, false, intent, requestCode, intervalMin * 60 * 1000);
    }

    /**
     * The interval is in milliseconds. From API 19 every alarm is a one-shot alarm (exact where the
     * app may set exact ones) and setRepeat is ignored. Only below 19 does it select setRepeating.
     */
    public static void scheduleAlarm(Context context, boolean setRepeat, Intent intent, int requestCode, int interval) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT drops any matching pending intent first, so the new one carries the
        // current extras such as the org id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // elapsedRealtime keeps counting while the device sleeps and ignores wall-clock changes,
        // matching ELAPSED_REALTIME_WAKEUP, which wakes the device when the alarm is due.
        long nextTime = SystemClock.elapsedRealtime() + interval;
        if (Build.VERSION.SDK_INT >= 31 && !manager.canScheduleExactAlarms()) {
            // From API 31 exact alarms need the user's consent; without it the alarm may come a
            // little late.
            manager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 23) {
            manager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTime, pendingIntent);
        } else if (setRepeat) {
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTime, interval, pendingIntent);
        } else {
            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTime, pendingIntent);
        }
    }

    /**
     * Hits only an alarm scheduled with the same requestCode and an intent of the same action and
     * component; extras are ignored in the match.
     */
    public static void cancelAlarm(Context context, Intent intent, int requestCode) {
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
