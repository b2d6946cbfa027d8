/*
 * Backs an expandable timeline in which each key of an insertion-ordered map is a group header and
 * its list holds that group's files. In the Image display type each group has exactly one child, a
 * grid row showing the whole group. Otherwise each file is its own child row, drawn in Normal
 * mode, not editable, with an empty selection set. Each read of a group's files sorts that list in
 * place, newest first, which reorders the lists inside the caller's map.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.component.DropboxFileItem;
import com.selnotro.atwork.modules.dropbox.component.DropboxTimelineItemView;
import com.selnotro.atwork.modules.dropbox.component.SortedTypeItem;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class DropboxTimelineAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private LinkedHashMap<String, List<Dropbox>> groupedFiles = new LinkedHashMap<String, List<Dropbox>>();
	private Dropbox.DisplayType displayType;
	private Set<String> selectedFileIds = new HashSet<String>();
	private CloudDiskConfig voipInfo;
	
	private SortedTypeItem.OnDropboxSelectedListener sortedTypeListener;
	private DropboxFileItem.FileActionListener itemSelectedListener;
	
	public DropboxTimelineAdapter(Context context, LinkedHashMap<String, List<Dropbox>> list, Dropbox.DisplayType type, CloudDiskConfig voipInfo, SortedTypeItem.OnDropboxSelectedListener sortListener, DropboxFileItem.FileActionListener listener) {
		this.mContext = context;
		this.groupedFiles = list;
		this.displayType = type;
		this.voipInfo = voipInfo;
		this.sortedTypeListener = sortListener;
		this.itemSelectedListener = listener;
	}

	/**
	 * In Image mode this returns the newest file of the group for child 0, not the grid row that
	 * is shown.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return getFileAt(groupPosition, childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		// Image groups are shown as a single grid row
		if (Dropbox.DisplayType.Image.equals(displayType)) { return 1; }
		return getGroupFiles(groupPosition).size();
	}
	
	public Object getGroup(int groupPosition) {
		return getGroupName(groupPosition);
	}

	public int getGroupCount() {
		return groupedFiles.size();
	}
	
	public String getGroupName(int groupPosition) {
		return getGroupKeyAt(groupPosition);
	}
	
	public Dropbox getFileAt(int groupPosition, int childPosition) {
		return getGroupFiles(groupPosition).get(childPosition);
	}
	
	private List<Dropbox> getGroupFiles(int groupPosition) {
		String keyName = getGroupKeyAt(groupPosition);
		List<Dropbox> files = groupedFiles.get(keyName);
		// The sort runs on every call, including each getChildrenCount and each row bind, and it
		// mutates the list stored in the map.
		Collections.sort(files, DateComparator.getInstance());
		return files;
	}
	
	/**
	 * Walks every key without stopping early and returns the key at that position, or "" when the
	 * position is past the end.
	 */
	private String getGroupKeyAt(int groupPosition) {
		int index = 0;
		String keyName = "";
		for(String groupKey : groupedFiles.keySet()) {
			if (groupPosition == index) {
				keyName = groupKey;
			}
			index++;
		}
		
		return keyName;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		DropboxTimelineItemView v = null;
		if (convertView == null) {
			v = new DropboxTimelineItemView(mContext);
		} else {
			// The cast holds because this method only ever creates DropboxTimelineItemView group
			// rows.
			v = (DropboxTimelineItemView) convertView;
		}
		
		v.setTimeLine(getGroupName(groupPosition));
		v.setLineVisible(true);
		return v;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = null;
		if (Dropbox.DisplayType.Image.equals(displayType)) {
			if (convertView == null) {
				v = new SortedTypeItem(mContext, sortedTypeListener);
			} else {
				v = convertView;
			}
			
			((SortedTypeItem) v).setList(getGroupFiles(groupPosition));
			
			
			// Only the very last row hides its line. With 3 groups and 2 files in the last group,
			// only child (2,1) hides it; in Image mode the single child (2,0) does. File rows
			// below follow the same rule.
			if ((groupPosition == getGroupCount() - 1 && childPosition == getChildrenCount(groupPosition) - 1)) {
				((SortedTypeItem) v).setLineVisible(false);
			} else {
				((SortedTypeItem) v).setLineVisible(true);
			}
		} else {
			if (convertView == null) {
				v = new DropboxFileItem(mContext);
			} else {
				v = convertView;
			}
			
			((DropboxFileItem) v).setDropbox(getFileAt(groupPosition, childPosition), DropboxBaseActivity.Mode.Normal, selectedFileIds, false, voipInfo);
			((DropboxFileItem) v).setOnItemSelectedListener(itemSelectedListener);
			if ((groupPosition == getGroupCount() - 1 && childPosition == getChildrenCount(groupPosition) - 1)) {
				((DropboxFileItem) v).setLineVisible(false);
			} else {
				((DropboxFileItem) v).setLineVisible(true);
			}
		}
		
		return v;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
