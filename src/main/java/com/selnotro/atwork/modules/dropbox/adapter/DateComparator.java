/*
 * Compares two files by last-modified time in reverse and is shared as a single instance;
 * non-Dropbox arguments fail the casts.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import com.selnotro.atwork.infrastructure.model.Dropbox;

import java.util.Comparator;
import java.util.Date;

// Orders files newest first
final class DateComparator implements Comparator {
	private static final DateComparator instance = new DateComparator();
	private DateComparator() {}
	public static Comparator getInstance() { return instance; }

	public int compare(Object o1, Object o2) {
		Dropbox f1 = (Dropbox) o1;
		Dropbox f2 = (Dropbox) o2;
		Date d1 = new Date(f1.mLastModifyTime);
		Date d2 = new Date(f2.mLastModifyTime);
		
		// The operands are reversed: compare(f100, f200) returns d200.compareTo(d100), which is
		// positive, so f200 sorts first; equal times give 0.
		return d2.compareTo(d1);
	}

}
