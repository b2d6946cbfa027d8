/*
 * Lists search result files, passing each row its file together with the keyword the search used.
 * The results start as an empty list and the keyword as null until setSearchResults supplies both.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.component.DropboxSearchResultItem;

import java.util.ArrayList;
import java.util.List;

public class DropboxSearchResultAdapter extends BaseAdapter {
	private List<Dropbox> results = new ArrayList<Dropbox>();
	private String keyword;
	private Context mContext;
	
	public DropboxSearchResultAdapter(Context mContext) {
		this.mContext = mContext;
	}
	
	public void setSearchResults(List<Dropbox> files, String keyword) {
		// The caller's list is kept by reference, because the field is simply assigned.
		this.results = files;
		this.keyword = keyword;
		notifyDataSetChanged();
	}
	
	public void clearResults() {
		// Empties the list last passed to setSearchResults, so the caller's own list is cleared as
		// well.
		results.clear();
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return results.size();
	}

	public Object getItem(int position) {
		return getFileAt(position);
	}
	
	public Dropbox getFileAt(int position) {
		return results.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (convertView == null) {
			v = new DropboxSearchResultItem(mContext);
		} else {
			v = convertView;
		}
		
		((DropboxSearchResultItem) v).setFile(results.get(position), keyword);
		return v;
	}
}
