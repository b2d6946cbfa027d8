/*
 * Supplies locale-dependent date format patterns, computes day, week and year boundary timestamps,
 * formats and compares millisecond times, and detects gaps between visits. LocaleUtils'
 * Chinese-locale check chooses between year-first patterns that use 年/月/日 and month-first slash
 * patterns. The public static timeOffset is shared by the current-time and boundary methods, which
 * subtract it from their results, so it must be set before those methods are called. lastVisitTime
 * is shared state that isNewVisitInterval both reads and overwrites on every call.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

import com.selnotro.atwork.infrastructure.utils.locale.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    private static final String TAG = DateUtils.class.getSimpleName();

    /**
     * Milliseconds subtracted from getCurrentTimeWithOffset, getDayMillisAfter and the today,
     * yesterday, week and year start results; 0 leaves them on the device clock, and a positive
     * value moves them earlier.
     */
    public static long timeOffset = 0;

    //上一次访问时间
    public static long lastVisitTime = -1;

    /**
     * Returns the same year-first pattern in every locale, unlike getDatePattern.
     */
    public static String getShortDatePattern(Context context) {
        return "yyyy-MM-dd";
    }

    /**
     * In a Chinese locale the pattern is year-first; in every other locale it is month-first with
     * slashes.
     */
    public static String getDatePattern(Context context) {
        if(LocaleUtils.isChineseLocale(context)){
            return "yyyy-MM-dd";
        }else{
            return "MM/dd/yyyy";
        }
    }

    public static String getDateTimePattern(Context context){
        if(LocaleUtils.isChineseLocale(context)){
            return "yyyy-MM-dd HH:mm:ss";
        }else{
            return "MM/dd/yyyy HH:mm:ss";
        }
    }


    /**
     * Only the Chinese form differs from getDatePattern; other locales get the same slash pattern.
     */
    public static String getLongDatePattern(Context context){
        if(LocaleUtils.isChineseLocale(context)){
            return "yyyy年MM月dd日";
        }else{
            return "MM/dd/yyyy";
        }
    }

    public static String getMonthYearPattern(Context context){
        if(LocaleUtils.isChineseLocale(context)){
            return "yyyy年MM月";
        }else{
            return "MM/yyyy";
        }
    }

    /**
     * The non-Chinese form puts the day before the month, and its single-letter Chinese form drops
     * leading zeros.
     */
    public static String getMonthDayPattern(Context context) {
        if (LocaleUtils.isChineseLocale(context)) {
            return "M月d日";
        } else {
            return "dd/MM";
        }
    }

    public static String getMonthDayTimePattern(Context context) {
        if (LocaleUtils.isChineseLocale(context)) {
            return "M月d日 HH:mm";
        } else {
            return "dd/MM HH:mm";
        }
    }

    /*获取当前时间，带时间戳*/
    public static long getCurrentTimeWithOffset(){
        // Offset-adjusted "now", which getDayMillisAfter uses as its starting point.
        return System.currentTimeMillis() - timeOffset;
    }

    /*今天开始时间*/
    public static long getTodayStartMillis(){
        // The fields are set on a local-time Calendar, so the result is midnight in the device's
        // default time zone before the offset is subtracted.
        final Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);//当前时
        today.set(Calendar.MINUTE, 0);//当前分
        today.set(Calendar.SECOND, 0);//当前秒
        today.set(Calendar.MILLISECOND, 0);//当前毫秒
        return today.getTimeInMillis() - timeOffset;
    }

    /*昨天开始时间*/
    public static long getYesterdayStartMillis(){
        final Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);//当前时
        today.set(Calendar.MINUTE, 0);//当前分
        today.set(Calendar.SECOND, 0);//当前秒
        today.set(Calendar.MILLISECOND, 0);//当前毫秒
        // The shift happens after truncating to midnight, and Calendar.add rolls over month and
        // year boundaries, so on the first of a month this gives midnight on the previous month's
        // last day.
        today.add(Calendar.DATE, -1);//昨天

        return today.getTimeInMillis() - timeOffset;
    }

    /*本周开始时间*/
    public static long getWeekStartMillis(){
        Calendar mCalendar= Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);//当前时
        mCalendar.set(Calendar.MINUTE, 0);//当前分
        mCalendar.set(Calendar.SECOND, 0);//当前秒
        mCalendar.set(Calendar.MILLISECOND, 0);//当前毫秒
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so moving back by mDay - 1 days always
        // lands on Sunday; on a Wednesday (4) the shift is -3.
        int mDay=mCalendar.get(Calendar.DAY_OF_WEEK);
        mCalendar.add(Calendar.DATE, 1-mDay);
        return mCalendar.getTimeInMillis() - timeOffset;
    }

    /*本年开始时间*/
    public static long getYearStartMillis(){
        final Calendar today = Calendar.getInstance();
        /*
         *把月份设置为0月，天设置为0号（上一年最后一天），再加一天即1月1号
         */
        today.set(Calendar.MONTH,0) ;
        today.set(Calendar.DAY_OF_MONTH, 0);//天
        today.set(Calendar.HOUR_OF_DAY, 0);//当前时
        today.set(Calendar.MINUTE, 0);//当前分
        today.set(Calendar.SECOND, 0);//当前秒
        today.set(Calendar.MILLISECOND, 0);//当前毫秒
        today.add(Calendar.DATE, 1);//加一天
        // The year start is computed in local time before the offset is subtracted, like the other
        // boundary methods.
        return today.getTimeInMillis() - timeOffset;
    }

    /*days天前的当前时间*/
    public static long getDayStartMillisBefore(int days){
        final Calendar today = Calendar.getInstance();
        // Calendar.add keeps the current time of day, and no timeOffset is applied here.
        today.add(Calendar.DATE, 0 - days);//days天前
        return today.getTimeInMillis();
    }


    /**
     * 获取几天前(后)的毫秒时间
     * @param days 正数为以后，负数为以前
     */
    public static long getDayMillisAfter(int days) {
        final Calendar today = Calendar.getInstance();
        // The calendar starts from offset-adjusted now, so the result keeps that time of day and
        // shifts only the date; negative days move backwards across month ends.
        today.setTimeInMillis(DateUtils.getCurrentTimeWithOffset());
        today.add(Calendar.DATE, days);//days天后
        return today.getTimeInMillis();
    }


    /*返回日期格式化值 */
    public static String formatTime(long value,String pattern){
        // A new formatter is built on each call, using the default locale and time zone; the value
        // is formatted as given, without timeOffset.
        SimpleDateFormat format= new SimpleDateFormat(pattern);
        Calendar mCalendar= Calendar.getInstance();
        mCalendar.setTimeInMillis(value);
        return format.format(mCalendar.getTime());
    }

    /*比较日期所属年月与指定年月，如果相同返回 本月*/
    public static String formatMonthLabel(Context context,long value,String current){
        // The value is formatted with the same month-year pattern that current must already use;
        // otherwise the comparison below never matches.
        SimpleDateFormat mFormat = new SimpleDateFormat(getMonthYearPattern(context));
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(value);
        String itemMonth=mFormat.format(mCalendar.getTime());
        // On a match the localized "this month" label replaces the text; otherwise current is
        // returned unchanged.
        if(itemMonth.equalsIgnoreCase(current)){
            if(LocaleUtils.isChineseLocale(context)){
                return "本月";
            }else {
                return "This Month";
            }
        }
        return current;
    }

    public static int compareTimeMillis(final long time1, final long time2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);
        calendar2.setTimeInMillis(time2);
        // Calendar.compareTo compares the millisecond instants, giving negative, zero or positive,
        // the same ordering as comparing time1 with time2 directly.
        return calendar1.compareTo(calendar2);
    }

    public static int compareTimeMillisDesc(final long time1, final long time2) {
        // Swapping the arguments reverses the sign, which gives newest-first order when used as a
        // comparator.
        return compareTimeMillis(time2, time1);
    }

    public static boolean isDifferentDay(long currentMills, long lastMills) {
        boolean result = false;
        // Formatting each time to its date and parsing it back truncates both values to local
        // midnight, so only the calendar day is compared.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        // A lastMills of -1 means no previous time, and the method then returns false.
        if (lastMills != -1) {
            try{
                Date dt1=sdf.parse(sdf.format(new Date(currentMills)));
                Date dt2=sdf.parse(sdf.format(new Date(lastMills)));
                // The result is true only when current falls on a later day than last; the same
                // day or an earlier day gives false, as does a parse failure caught below. For
                // example, 00:01 and 23:59 on the same day give false.
                if(dt1.getTime()>dt2.getTime()){
                    System.out.println("dt1 在dt2前");
                    result = true;
                }else if(dt1.getTime()<dt2.getTime()){
                    System.out.println("dt1在dt2后");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return result;
    }

    public static boolean isNewVisitInterval() {
        long nowMills = System.currentTimeMillis();
        boolean result = false;
        // The first call after startup only records the time and returns false; later calls return
        // true when more than 60 000 ms passed in either direction since the previous call.
        if (-1 != lastVisitTime && Math.abs(nowMills - lastVisitTime) > 60 * 1000) {
            result = true;
        }

        // Every call records the time, so each gap is measured from the immediately preceding
        // call, not from the last call that returned true.
        lastVisitTime = nowMills;

        return result;
    }
}
