/*
 * Stand-in for the EWS Java client (Exchange Web Services), which the app calls under obfuscated
 * names (b.a.a.a.*). Only the members the app calls; see b.a.a.a.c.i.
 */
package b.a.a.a.h;

import java.util.Date;

/** CalendarView: the appointments that overlap a time window. */
public class a_2 {
    public final Date start;
    public final Date end;
    public final int max;

    public a_2(Date startDate, Date endDate, int maxItemsReturned) {
        this.start = startDate;
        this.end = endDate;
        this.max = maxItemsReturned;
    }
}
