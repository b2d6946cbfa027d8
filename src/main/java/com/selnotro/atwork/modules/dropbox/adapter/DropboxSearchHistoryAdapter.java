/*
 * Shows search history strings, one DropboxSearchHistoryItem per entry, and reuses recycled rows.
 * The caller's list is held by reference and must not be null, because getCount reads its size
 * directly.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.modules.dropbox.component.DropboxSearchHistoryItem;

import java.util.List;

public class DropboxSearchHistoryAdapter extends BaseAdapter {
	private List<String> searchHistory;
	private Context mContext;
	
	public DropboxSearchHistoryAdapter(Context context, List<String> history) {
		this.searchHistory = history;
		this.mContext = context;
	}
	
	public int getCount() {
		return searchHistory.size();
	}

	public Object getItem(int position) {
		return getHistoryAt(position);
	}
	
	public String getHistoryAt(int position) {
		return searchHistory.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (convertView == null) {
			// A recycled view is cast as a DropboxSearchHistoryItem, the only row type this
			// adapter creates.
			v = new DropboxSearchHistoryItem(mContext);
		} else {
			v = convertView;
		}
		
		((DropboxSearchHistoryItem) v).setData(searchHistory.get(position));
		return v;
	}
}
