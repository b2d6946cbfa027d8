/*
 * Lists file types as rows, each pairing a name with the icon at the same index in two parallel
 * lists. The count comes from the names list, so the icons list must hold at least as many
 * entries.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.modules.dropbox.component.SortedFileTypeItem;

import java.util.List;

public class SortedFileTypeAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> typeNames;
	private List<Integer> typeIcons;
	
	public SortedFileTypeAdapter(Context context, List<String> names, List<Integer> icons) {
		this.mContext = context;
		this.typeNames = names;
		this.typeIcons = icons;
	}
	
	public int getCount() {
		return typeNames.size();
	}

	public Object getItem(int position) {
		return typeNames.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (convertView == null) {
			// A recycled view is cast as a SortedFileTypeItem, the only row type this adapter
			// creates.
			v = new SortedFileTypeItem(mContext);
		} else {
			v = convertView;
		}
		
		SortedFileTypeItem item = (SortedFileTypeItem) v;
		item.setTypeName(typeNames.get(position));
		item.setTypeIcon(typeIcons.get(position));
		
		return v;
	}

}
