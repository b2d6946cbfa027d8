/*
 * Mirrors a list of mail calendar events into the Android calendar provider under a given account.
 * syncEvents first deletes every calendar matching that account name and type, together with their
 * events, attendees and reminders, then inserts the events one at a time. insertCalendar reuses or
 * creates the account's calendar as a sync adapter. insertEvent writes the event row, then its
 * optional reminder and attendee rows. The calendar query needs READ_CALENDAR and insertEvent
 * needs WRITE_CALENDAR; without them the query returns an empty list and insertEvent returns -1
 * without writing anything.
 */
package com.selnotro.atwork.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;

import b.a.a.a.c.b.d.a.c;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarHelper {

    /**
     * 同步邮箱日程到本地系统
     */
    public static void syncEvents(Activity activity, String accountName, String accountType, List<b.a.a.a.c.e.b.f> events) {
        // 删除掉所有之前插入的日历信息
        List<Long> calIds = queryCalendarIds(activity, accountName, accountType);
        // Clearing first stops repeated syncs from duplicating events. Because the calendars
        // themselves are removed too, the first insertCalendar call below creates a fresh calendar
        // and later calls reuse it.
        for (long calId : calIds) {
            deleteCalendarEntries(activity, calId);
        }
        for (b.a.a.a.c.e.b.f event : events) {
            // Each element is cast to a_2, so every element must be of that type. A
            // ClassCastException here would stop the loop after the old entries had already been
            // deleted.
            insertCalendar(activity, accountName, accountType, (b.a.a.a.c.e.b.a_2) event);
        }
    }

    /**
     * 添加日历及事件
     */
    private static void insertCalendar(Activity activity, String accountName, String accountType, b.a.a.a.c.e.b.a_2 event) {
        // Reuses the account's calendar if one exists, else creates it. The event itself is added
        // only if that calendar is found or its insert returns a uri.
        ContentValues calValues = new ContentValues();
        // 对日历创建账号
        try {
            // When several calendars match, only the first id is used.
            List<Long> existingIds = queryCalendarIds(activity, accountName, accountType);
            if (!existingIds.isEmpty()) {
                // The id is appended to the uri so that insertEvent can read it back from the last
                // path segment.
                insertEvent(activity, ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, existingIds.get(0)), event);
                return;
            }
            calValues.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
            calValues.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
            // 日历的名称
            calValues.put(CalendarContract.Calendars.NAME, accountName);
            // 日历在账户中显示的名称
            calValues.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, accountName);
            calValues.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_ROOT);
            calValues.put(CalendarContract.Calendars.SYNC_EVENTS, 1);// 进行同步
            // 账户在日历中与日历账号一致
            calValues.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);

            // Only sync adapters may insert Calendars rows, so the uri carries
            // CALLER_IS_SYNCADAPTER along with the account name and type.
            Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build();
            // insert returns the new calendar's uri, which ends in its id, or null. On null the
            // event is dropped.
            Uri result = activity.getContentResolver().insert(uri, calValues);
            // 添加事件
            if(result != null){
                insertEvent(activity, result, event);
            }
        } catch (c e) {
            // Only exceptions of type c, which insertEvent declares, are caught here; other
            // runtime exceptions propagate to syncEvents.
            e.printStackTrace();
        }
    }

    /**
     * 查询指定账户下的日历 id
     */
    private static List<Long> queryCalendarIds(Activity context, String accountName, String accountType) {
        // Matches rows on both account name and type; the two ? placeholders are bound from args
        // in that order.
        String CALENDARS_SELECTION = "((" + CalendarContract.Calendars.ACCOUNT_NAME + " = ?) AND ("
                + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?))";
        String[] args = new String[]{accountName, accountType};
        List<Long> calIds = new ArrayList<Long>();
        Cursor calCursor = null;
        // Without READ_CALENDAR an empty list comes back, and callers treat that as "no calendar
        // exists".
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return calIds;
        }
        calCursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, CALENDARS_SELECTION, args, null);
        if (calCursor != null) {
            while (calCursor.moveToNext()) {
                // The projection is null, so every column is returned and _ID can be found by
                // name.
                long calId = calCursor.getLong(calCursor.getColumnIndex(CalendarContract.Calendars._ID));
                calIds.add(calId);
            }
            calCursor.close();
        }
        return calIds;
    }

    /**
     * 添加日历事件
     */
    private static long insertEvent(Activity activity, Uri uri, b.a.a.a.c.e.b.a_2 event) throws c {
        // Returns -1 when the permission is missing or the event insert fails, and 1 otherwise;
        // the result is not the event id. Reminder and attendee rows are written after the event
        // because they need its id.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        ContentValues eventValues = new ContentValues();
        // The value from awe() is stored as the event's UID_2445.
        eventValues.put(CalendarContract.Events.UID_2445, event.awe());
        // 事件所在的地点
        eventValues.put(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
        // 事件标题，即摘要
        eventValues.put(CalendarContract.Events.TITLE, event.getSubject());
        // 该事件是全天候事件，则设置为1
        boolean allDay = event.awa();
        // All-day events have their start and end moved one day later by shiftDateByDay before
        // being converted to epoch milliseconds.
        eventValues.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        // 设置事件的起始时间
        eventValues.put(CalendarContract.Events.DTSTART, shiftDateByDay(event.getStart(), allDay).getTime());
        eventValues.put(CalendarContract.Events.DTEND, shiftDateByDay(event.getEnd(), allDay).getTime());
        // 设置事件所在的日历
        eventValues.put(CalendarContract.Events.CALENDAR_ID, Long.parseLong(uri.getLastPathSegment()));

        eventValues.put(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
        eventValues.put(CalendarContract.Events.TITLE, event.getSubject());
        eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, event.getTimeZone());

        // 插入数据
        Uri newEvent = activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, eventValues);
        if (newEvent == null) {
            return -1;
        }

        // 事件提醒的设定
        if (event.awy()) {
            // When awy() is true, one reminder row is added, using the minutes from awz() and the
            // alert method, keyed by the id parsed from the new event uri.
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
            values.put(CalendarContract.Reminders.MINUTES, event.awz());
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            activity.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
        }

        // 邀请用户
        if (event.awc() != null) {
            // Items from awc() are inserted with optional=true and items from awb() with
            // optional=false; this flag decides between TYPE_OPTIONAL and TYPE_REQUIRED.
            insertAttendees(activity, newEvent, event.awc().getItems(), true);
        }

        if (event.awb() != null) {
            insertAttendees(activity, newEvent, event.awb().getItems(), false);
        }
        return 1;
    }

    /**
     * For all-day events, returns a new Date one calendar day later in the default time zone.
     * Example: day N at 00:00 becomes day N+1 at 00:00, and Calendar rolls over month ends. Other
     * dates come back as the same object.
     */
    private static Date shiftDateByDay(Date origin, boolean allDay) {
        if (allDay) {
            Calendar instance = Calendar.getInstance();
            instance.setTime(origin);
            instance.add(Calendar.DATE, 1);
            return instance.getTime();
        }
        return origin;
    }

    /**
     * 插入与会人员信息
     */
    @SuppressLint("MissingPermission")
    private static void insertAttendees(Activity activity, Uri newEvent, List<b.a.a.a.g.a.c> addressList, boolean optional) {
        // This method has no permission check of its own; it is reached only after insertEvent has
        // confirmed WRITE_CALENDAR. Every attendee gets the attendee relationship.
        ContentValues values;
        // An empty list inserts nothing; each address becomes one Attendees row.
        for (b.a.a.a.g.a.c address : addressList) {
            // 添加与会人员
            values = new ContentValues();
            values.put(CalendarContract.Attendees.ATTENDEE_NAME, address.getName());
            values.put(CalendarContract.Attendees.ATTENDEE_EMAIL, address.getAddress());
            values.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, CalendarContract.Attendees.RELATIONSHIP_ATTENDEE);
            values.put(CalendarContract.Attendees.ATTENDEE_TYPE, optional ? CalendarContract.Attendees.TYPE_OPTIONAL : CalendarContract.Attendees.TYPE_REQUIRED);
            values.put(CalendarContract.Attendees.ATTENDEE_STATUS, toAttendeeStatus(address.axG()));
            values.put(CalendarContract.Attendees.EVENT_ID, ContentUris.parseId(newEvent));

            activity.getContentResolver().insert(CalendarContract.Attendees.CONTENT_URI, values);
        }
    }

    /**
     * Accept, Decline and Tentative map to the matching provider constants; every other value maps
     * to ATTENDEE_STATUS_NONE. Switching on a null status would throw NullPointerException.
     */
    private static int toAttendeeStatus(b.a.a.a.c.a.d.j status) {
        switch (status) {
            case Accept:
                return CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED;
            case Decline:
                return CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED;
            case Tentative:
                return CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE;
            default:
                return CalendarContract.Attendees.ATTENDEE_STATUS_NONE;
        }
    }

    /**
     * 删除指定日历中的事件、参与人信息及提醒信息
     */
    private static void deleteCalendarEntries(Context context, long calId) {
        // Rows are removed child-first: for each event its attendees and reminders, then the event
        // itself, and finally the calendar row after the cursor is closed.
        Uri calUri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calId);
        ContentResolver cr = context.getContentResolver();
        Cursor eventCursor = cr.query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.CALENDAR_ID + " = ?", new String[]{String.valueOf(calId)}, null);
        if (eventCursor != null) {
            while (eventCursor.moveToNext()) {
                Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventCursor.getLong(0));
                // The id read back from eventUri equals the cursor's _ID and is bound as the
                // EVENT_ID selection argument.
                String[] eventArgs = new String[]{String.valueOf(ContentUris.parseId(eventUri))};
                // 删除指定event的参与者和提醒信息
                cr.delete(CalendarContract.Attendees.CONTENT_URI, CalendarContract.Attendees.EVENT_ID + " = ?", eventArgs);
                cr.delete(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID + " = ?", eventArgs);
                // The uri carries the event id, so only that one event is deleted.
                cr.delete(eventUri, null, null);
            }
            eventCursor.close();
        }
        cr.delete(calUri, null, null);
    }
}
