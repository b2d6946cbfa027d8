/*
 * Formats message timestamps for display. formatMessageTime picks one of three fixed patterns by
 * whether the time is today, this year or earlier. The relative formatters try a chain of helpers
 * from the narrowest range to the widest: today with a period of the day, yesterday, this week,
 * this year, then a full date. Each helper returns null when the time falls before its range
 * start, and the first non-null result wins. The detailed variant adds the clock time to the
 * yesterday and weekday forms and picks DateUtils patterns that include time.
 */
package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.locale.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtils {
    private static final String TAG = TimeUtils.class.getSimpleName();

    /**
     * 获取星期名字
     */
    public static String getWeekDayName(int day){
        // Day indices 0 to 6 mean Sunday to Saturday; any other value returns the empty string.
        String des = "";

        switch(day){
            case 0:
                des = AtworkApplication.appContext.getResources().getString(R.string.Sun);
                break;
            case 1:
                des = AtworkApplication.appContext.getResources().getString(R.string.Mon);
                break;
            case 2:
                des = AtworkApplication.appContext.getResources().getString(R.string.Tues);
                break;
            case 3:
                des = AtworkApplication.appContext.getResources().getString(R.string.Wed);
                break;
            case 4:
                des = AtworkApplication.appContext.getResources().getString(R.string.Thur);
                break;
            case 5:
                des = AtworkApplication.appContext.getResources().getString(R.string.Fri);
                break;
            case 6:
                des = AtworkApplication.appContext.getResources().getString(R.string.Sat);
                break;
        }

        return des;
    }

    public static String formatMessageTime(Context context, long millisecond){

        SimpleDateFormat sdf;
        Calendar calendarUnread = Calendar.getInstance();

        calendarUnread.setTimeInMillis(millisecond);

        // Checks go from today's start back to the year's start, so each branch only needs a lower
        // bound: today gives hours and minutes only, an earlier day this year adds month and day,
        // and anything older adds the year too.
        if (millisecond >= DateUtils.getTodayStartMillis()) {
            sdf = new SimpleDateFormat("HH:mm");
        } else if (millisecond >= DateUtils.getYearStartMillis()) {
            sdf = new SimpleDateFormat("MM-dd HH:mm");
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }

        return sdf.format(calendarUnread.getTime());
    }

    /**
     * 获取日期的简短描述，比如：凌晨 02:00, 昨天, 星期一.
     */
    public static String getSimpleRelativeTime(Context context, long millisecond) {
        // Order matters because each helper tests only a lower bound: calling formatYesterday
        // first would label today's times as yesterday, since today also lies after yesterday's
        // start.
        String timeStr = formatTimeOfDay(millisecond);

        if (null == timeStr) {
            timeStr = formatYesterday(context, millisecond, false);
        }

        if (null == timeStr) {
            timeStr = formatThisWeek(context, millisecond, false);
        }

        if (null == timeStr) {
            timeStr = formatThisYear(context, millisecond, false);
        }

        if (null == timeStr) {
            timeStr = formatFullDate(context, millisecond, false);
        }

        return timeStr;
    }

    /**
     * 获取日期的详细描述， 比如：凌晨 02:00, 昨天 13:29, 星期一 13:29.
     */
    public static String getDetailedRelativeTime(Context context, long millisecond) {
        // Same chain as the short form; only the detail flag differs, adding clock times to the
        // yesterday, weekday, month-day and full-date results.
        String timeStr = formatTimeOfDay(millisecond);

        if (null == timeStr) {
            timeStr = formatYesterday(context, millisecond, true);
        }

        if (null == timeStr) {
            timeStr = formatThisWeek(context, millisecond, true);
        }

        if (null == timeStr) {
            timeStr = formatThisYear(context, millisecond, true);
        }

        if (null == timeStr) {
            timeStr = formatFullDate(context, millisecond, true);
        }

        return timeStr;
    }

    /**
     * 今年内的时间按月日格式显示.
     *
     * @param context 上下文
     * @param millisecond 需要格式化显示的时间
     */
    private static String formatThisYear(Context context, long millisecond, boolean detail) {
        String timeStr = null;
        // Returns null for times before the year's start, so the caller falls through to
        // formatFullDate; the patterns come from DateUtils and depend on the context.
        if (millisecond >= DateUtils.getYearStartMillis()) {
            Calendar calendarUnread = Calendar.getInstance();

            calendarUnread.setTimeInMillis(millisecond);

            SimpleDateFormat sdf;
            if (detail) {
                sdf = new SimpleDateFormat(DateUtils.getMonthDayTimePattern(context));
            } else {
                sdf = new SimpleDateFormat(DateUtils.getMonthDayPattern(context));
            }

            timeStr = sdf.format(calendarUnread.getTime());
        }

        return timeStr;
    }

    /**
     * 按完整日期格式显示.
     *
     * @param context 上下文
     * @param millisecond 需要格式化显示的时间
     */
    private static String formatFullDate(Context context, long millisecond, boolean detail) {
        // The last step of the chain has no range check and never returns null, so the relative
        // formatters always end with a string.
        Calendar calendarUnread = Calendar.getInstance();

        calendarUnread.setTimeInMillis(millisecond);

        SimpleDateFormat sdf;
        if (detail) {
            sdf = new SimpleDateFormat(DateUtils.getDateTimePattern(context));
        } else {
            sdf = new SimpleDateFormat(DateUtils.getLongDatePattern(context));
        }
        String timeStr = sdf.format(calendarUnread.getTime());

        return timeStr;
    }

    /**
     * 格式显示：星期几 HH:mm.
     *
     * @param context 上下文
     * @param millisecond 需要格式化显示的时间
     */
    private static String formatThisWeek(Context context, long millisecond, boolean detail) {
        String timeStr = null;
        if (millisecond >= DateUtils.getWeekStartMillis()) {
            Calendar calendarUnread = Calendar.getInstance();

            calendarUnread.setTimeInMillis(millisecond);

            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 fits
            // getWeekDayName's 0 to 6 indices; a Wednesday gives 4 - 1 = 3.
            int day = calendarUnread.get(Calendar.DAY_OF_WEEK);

            timeStr = getWeekDayName(day - 1);

            if (detail) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                // Chinese locales put the weekday name before the time, others put the time first.
                if (LocaleUtils.isChineseLocale(context)) {
                    timeStr = timeStr + " " + sdf.format(calendarUnread.getTime());
                } else {
                    timeStr = sdf.format(calendarUnread.getTime()) + " " + timeStr;
                }
            }
        }
        return timeStr;
    }

    /**
     * 显示格式：昨天 HH:mm.
     *
     * @param context 上下文
     * @param millisecond 需要格式化显示的时间
     */
    private static String formatYesterday(Context context, long millisecond, boolean detail) {
        String timeStr = null;
        // Only a lower bound is checked; times from today never reach here because formatTimeOfDay
        // handles them first in both chains.
        if (millisecond >= DateUtils.getYesterdayStartMillis()) {
            Calendar calendarUnread = Calendar.getInstance();

            calendarUnread.setTimeInMillis(millisecond);

            timeStr = AtworkApplication.appContext.getResources().getString(R.string.yesterday);

            if (detail) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (LocaleUtils.isChineseLocale(context)) {
                    timeStr = timeStr + " " + sdf.format(calendarUnread.getTime());
                } else {
                    timeStr = sdf.format(calendarUnread.getTime()) + " " + timeStr;
                }
            }
        }
        return timeStr;
    }

    /**
     * 当天的时间按时段加 HH:mm 显示.
     */
    private static String formatTimeOfDay(long millisecond) {
        String timeStr = null;
        Calendar calendarUnread = Calendar.getInstance();

        calendarUnread.setTimeInMillis(millisecond);

        // Any time from today's start on, future times included, is handled here; earlier times
        // return null so the chain moves on.
        if (millisecond >= DateUtils.getTodayStartMillis()) {
            // Hours map to five periods: 0–5 early morning, 6–8 morning, 9–12 later morning, 13–18
            // afternoon and 19–23 evening, so 14:05 becomes the afternoon string plus " 14:05".
            int hour = calendarUnread.get(Calendar.HOUR_OF_DAY);

            // 是否是凌晨
            if (hour >= 0 && hour <= 5) {
                timeStr = AtworkApplication.appContext.getResources().getString(R.string.early_morning);
            } else if (hour > 5 && hour <= 8) {
                timeStr = AtworkApplication.appContext.getResources().getString(R.string.morning);
            } else if (hour > 8 && hour <= 12) {
                timeStr = AtworkApplication.appContext.getResources().getString(R.string.later_morning);
            } else if (hour > 12 && hour <= 18) {
                timeStr = AtworkApplication.appContext.getResources().getString(R.string.afternoon);
            } else if (hour > 18 && hour < 24) {
                timeStr = AtworkApplication.appContext.getResources().getString(R.string.evening);
            }

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            timeStr += " " + sdf.format(calendarUnread.getTime());
        }
        return timeStr;
    }

}
