/*
 * Backs an expandable list of discussions grouped under keys. Each key of the supplied map is a
 * group, drawn by looking up an organization with that key, and the key's list gives the child
 * rows. Group positions are turned into keys by walking the map's key set, so group order is the
 * map's iteration order and each lookup walks up to that position. Until setDiscussionGroups is
 * given a non-null map, the adapter reports no groups and null children.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.dropbox.component.DropboxOrgChileItemView;
import com.selnotro.atwork.modules.dropbox.component.DropboxOrgGroupItemView;
import com.selnotro.theme.view.ThemeManager;

import java.util.List;
import java.util.Map;

public class DropboxOrgExpandableAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private Map<String, List<Discussion>> groupedDiscussions;
	private boolean selectionMode;

	public DropboxOrgExpandableAdapter(Context context, boolean selection) {
		mContext = context;
		selectionMode = selection;
	}
	
	public void setDiscussionGroups(Map<String, List<Discussion>> list) {
		groupedDiscussions = list;
		notifyDataSetChanged();
	}
	
	public Object getChild(int groupPosition, int childPosition) {
		return getDiscussionAt(groupPosition, childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return groupedDiscussions == null ? 0 : groupedDiscussions.get(getGroupKey(groupPosition)).size();
	}

	public Object getGroup(int groupPosition) {
		return getGroupName(groupPosition);
	}

	public int getGroupCount() {
		return groupedDiscussions == null ? 0 : groupedDiscussions.size();
	}
	
	/**
	 * Returns the key at the given position in iteration order, or "" when the position is past
	 * the last key.
	 */
	private String getGroupKey(int groupPosition) {
		int index = 0;
		for(String groupKey : groupedDiscussions.keySet()) {
			if (groupPosition == index) {
				return groupKey;
			}
			index++;
		}
		
		return "";
	}
	
	public String getGroupName(int groupPosition) {
		return groupedDiscussions == null ? "" : getGroupKey(groupPosition);
	}
	
	public Discussion getDiscussionAt(int groupPosition, int childPosition) {
		return groupedDiscussions == null ? null : groupedDiscussions.get(getGroupKey(groupPosition)).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = null;
		if (convertView == null) {
			v = new DropboxOrgGroupItemView(mContext);
		} else {
			v = convertView;
		}
		
		((DropboxOrgGroupItemView) v).setOrganization(OrganizationManager.getInstance().getOrganization(mContext, getGroupName(groupPosition)), isExpanded);
		return v;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = null;
		if (convertView == null) {
			v = new DropboxOrgChileItemView(mContext);
		} else {
			v = convertView;
		}
		
		((DropboxOrgChileItemView) v).setDiscussion(
				getDiscussionAt(groupPosition, childPosition),
				selectionMode,
				childPosition == getChildrenCount(groupPosition) - 1);
		// The row above is bound with selectionMode and a last-child flag computed from
		// getChildrenCount rather than taken from isLastChild: in a group of 4, child 3 is last.
		// Theming is applied here to child rows but not in getGroupView.
		ThemeManager.getInstance().applyThemeToViews((ViewGroup) v);
		return v;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
