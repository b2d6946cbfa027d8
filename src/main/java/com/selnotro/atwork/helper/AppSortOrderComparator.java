/*
 * Orders AppListItems by ascending mSortOrder for groupAppsByOrder, through one shared stateless
 * instance.
 */
package com.selnotro.atwork.helper;

import com.selnotro.atwork.infrastructure.model.app.AppListItem;

import java.util.Comparator;

final class AppSortOrderComparator implements Comparator {

	private static final AppSortOrderComparator INSTANCE = new AppSortOrderComparator();

	private AppSortOrderComparator() {

	}

	public static Comparator getInstance() {
		return INSTANCE;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		// A negative result puts lhs first: sort orders 3 and 5 give -2.
		return ((AppListItem) lhs).mSortOrder - ((AppListItem) rhs).mSortOrder;
	}
}
