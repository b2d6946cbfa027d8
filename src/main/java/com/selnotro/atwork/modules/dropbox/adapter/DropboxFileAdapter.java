/*
 * Feeds a ListView from the files list of a DropboxFileList, drawing header entries as timeline
 * rows and all other entries as file rows. Every file row receives the display mode, selected ids,
 * editable flag and config. Setters that change the list, mode or selection call
 * notifyDataSetChanged so the rows redraw. updateItem patches one visible row in place and needs
 * setListView to have been called first.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;
import com.selnotro.atwork.modules.dropbox.DropboxFileList;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.component.DropboxFileItem;
import com.selnotro.atwork.modules.dropbox.component.DropboxTimelineItemView;
import com.selnotro.theme.view.ThemeManager;

import java.util.HashSet;
import java.util.Set;

public class DropboxFileAdapter extends BaseAdapter{
	private DropboxFileList fileList;
	private Activity activity = null;
	private ListView mListView;
	private DropboxBaseActivity.Mode displayMode;
	/**
	 * The constructor and setSelectedFileIds both assign the caller's set by reference, so rows
	 * read that same set.
	 */
	private Set<String> selectedFileIds = new HashSet<String>();
	private boolean editable;
	
	private DropboxFileItem.FileActionListener itemSelectedListener;
	private CloudDiskConfig voipInfo;
	
	public DropboxFileAdapter(Activity activity, DropboxFileList files, Set<String> selectedFileIds, boolean editable, CloudDiskConfig voipInfo) {
		super();
		this.activity = activity;
		this.fileList = files;
		this.selectedFileIds = selectedFileIds;
		this.editable = editable;
		this.voipInfo = voipInfo;
	}
	
	public void setListView(ListView listView) {
		this.mListView = listView;
	}
	public void setItemSelectedListener(DropboxFileItem.FileActionListener listener) {
		this.itemSelectedListener = listener;
	}
	public void setFileList(DropboxFileList newList) {
		this.fileList = newList;
		notifyDataSetChanged();
	}
	
	/**
	 * Drops the list without notifying. getCount reads fileList.files, so setFileList must supply
	 * a new list before the ListView asks for rows again.
	 */
	public void clear() {
		fileList = null;
	}
	
	public void setDisplayMode(DropboxBaseActivity.Mode mode) {
		this.displayMode = mode;
		notifyDataSetChanged();
	}
	
	public void setSelectedFileIds(Set<String> files) {
		this.selectedFileIds = files;
		notifyDataSetChanged();
	}
	
	/**
	 * Any exception from the refresh, including one caused by a ListView that was never set, is
	 * printed and not rethrown.
	 */
	public void updateItem(Dropbox file) {
		try {
			refreshVisibleItem(file);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isEnabled(int pos) {
		return true;
	}
	
	public boolean areAllItemsEnabled() {
		return true;
	}
	
	public int getCount() {
		return fileList.files.size();
	}
	
	public Object getItem(int position) {
		return getFileAt(position);
	}
	
	public Dropbox getFileAt(int position) {
		return fileList.files.get(position);
	}
	

	/**
	 * Ids are row positions, so an item's id changes whenever rows before it are inserted or
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		
		if (fileList.files.get(position).header) {
			// A recycled view is reused only if it is already the right kind. A file row offered
			// for a header position, or a header offered for a file position, is discarded and a
			// new view is built.
			if (convertView == null || convertView instanceof DropboxFileItem) {
				v = new DropboxTimelineItemView(activity);
			} else {
				v = convertView;
			}
		} else {
			if (convertView == null || convertView instanceof DropboxTimelineItemView) {
				v = new DropboxFileItem(activity);
			} else {
				v = convertView;
			}
		}
		
		if (v instanceof DropboxFileItem) {
			((DropboxFileItem) v).setOnItemSelectedListener(itemSelectedListener);
			((DropboxFileItem) v).setDropbox(fileList.files.get(position), displayMode, selectedFileIds, editable, voipInfo);
		}
		if (v instanceof DropboxTimelineItemView) {
			((DropboxTimelineItemView) v).setTimeLine(fileList.files.get(position).mFileName);
		}
		
		// The cast requires both row classes to be ViewGroups.
		ThemeManager.getInstance().applyThemeToViews((ViewGroup) v);
		return v;
	}
	
	// Replaces the matching visible item and refreshes only its row
	private void refreshVisibleItem(Dropbox file) throws IndexOutOfBoundsException {
		if (file == null) {
			return;
		}
		// Only on-screen positions are scanned, so an update for an off-screen file changes
		// nothing. The child index is the position minus the first visible one: if the first
		// visible position is 5 and the match is at 7, the child is 2.
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		int lastVisiblePosition = mListView.getLastVisiblePosition();
		for(int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
			Dropbox existedFile = (Dropbox) mListView.getItemAtPosition(i);
			if(existedFile != null && file.mFileId.equalsIgnoreCase(existedFile.mFileId)) {
				// The entry is replaced before the row is rebound, so the getView call below reads
				// the new file.
				fileList.files.set(i, file);
				final View v = mListView.getChildAt(i - firstVisiblePosition);
				((DropboxFileItem)v).updateStatusView(file);
				getView(i, v, mListView);
				// Stops at the first id match, so a later row with the same id keeps its old
				// entry.
				break;
			}
		}
	}
}
