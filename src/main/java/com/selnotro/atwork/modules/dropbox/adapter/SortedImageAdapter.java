/*
 * Feeds a grid of image files in which each SortedImageItem is given the mMediaId of its file.
 * Recycled cells are reused as they are.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.component.SortedImageItem;

import java.util.ArrayList;
import java.util.List;

public class SortedImageAdapter extends BaseAdapter {
	private List<Dropbox> images = new ArrayList<Dropbox>();
	private Context mContext;
	
	public SortedImageAdapter(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Swaps in the new list by reference without calling notifyDataSetChanged, so the owning view
	 * shows the new images only when it next reads the adapter or is told to refresh.
	 */
	public void setList(List<Dropbox> imageItems) {
		this.images = imageItems;
	}
	
	public int getCount() {
		return images.size();
	}

	public Object getItem(int position) {
		return getFileAt(position);
	}
	
	public Dropbox getFileAt(int position) {
		return images.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (convertView == null) {
			v = new SortedImageItem(mContext);
		} else {
			v = convertView;
		}
		
		((SortedImageItem) v).setImage(images.get(position).mMediaId);
		return v;
	}

}
