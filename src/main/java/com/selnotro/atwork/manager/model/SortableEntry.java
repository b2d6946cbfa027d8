/*
 * Holds organisation and member data and orders entries by sortKey, largest first.
 */
package com.selnotro.atwork.manager.model;

import java.util.List;

public class SortableEntry implements Comparable {

	public String mOrgCode;
	public String mOrgName;
	public String mContent;
	public String orgId;
	public List<String> memberIds;

	public long sortKey = -1;

	public SortableEntry() {
	}

	@Override
	public int compareTo(Object o) {
		return compareByKey((SortableEntry) o);
	}

	public int compareByKey(SortableEntry entry) {
		// Descending order: for this key 5 against another key 3, diff is -2, so the result is -1
		// and this entry sorts first.
		long diff = entry.sortKey - sortKey;
		return 0 < diff ? 1 : 0 == diff ? 0 : -1;
	}
}
