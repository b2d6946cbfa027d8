/*
 * Serves a set of fragments to a pager by index. The constructor's list replaces the initial empty
 * list and is held by reference, so the page count follows that list's current size.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DropboxPagerAdapter extends FragmentPagerAdapter {
	List<Fragment> fragments= new ArrayList<Fragment>();

	public DropboxPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		fragments = list;
	}

	@Override
	public Fragment getItem(int index) {
		return fragments.get(index);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
