/*
 * Builds the flat row list for one folder from a list of files. It keeps only non-null files whose
 * parent id matches the current folder id, ignoring case. In Time mode it inserts a header row
 * before the first file of each new month label. In Name mode the collected files are sorted
 * afterwards by their natural ordering, while in Time mode they keep the source order.
 */
package com.selnotro.atwork.modules.dropbox;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.dropbox.detail.DropboxFileFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DropboxFileList {
	public String folderId;
	public List<Dropbox> files = new ArrayList<Dropbox>();
	public int mIndex = 0;
	public int mTop = 0;
	
	private List<Dropbox> sourceFiles;
	private List<String> selectedNames;
	private List<String> seenNames = new ArrayList<String>();
	private DropboxFileFragment.SortMode sortMode;
	
	public DropboxFileList(List<Dropbox> sourceFiles, ArrayList<String> selectedNames, String currentFolderId, DropboxFileFragment.SortMode sortMode) {
		this.sortMode = sortMode;
		
		if (sourceFiles == null) { 
			this.sourceFiles = new ArrayList<Dropbox>();
		} else {
			this.sourceFiles = sourceFiles;
		}
		if (selectedNames == null) { 
			this.selectedNames = new ArrayList<String>();
		} else { 
			this.selectedNames = selectedNames;
		}
		if (currentFolderId == null) {
			this.folderId = "";
		} else {
			this.folderId = currentFolderId;
		}
		
		// Checks the parameter rather than the field, so a null source leaves files empty. Files
		// with a null parentId never match, because equalsIgnoreCase(null) is false.
		if (sourceFiles != null) {
			for (Dropbox file : sourceFiles) {
				if (file == null) { continue; }
				if (!folderId.equalsIgnoreCase(file.parentId)) { continue; }
				
				// In time mode, a header item is inserted before the first file of each new time label
				if (this.sortMode == DropboxFileFragment.SortMode.Time) {
					String time = DateUtils.formatTime(file.mLastModifyTime, DateUtils.getMonthYearPattern(AtworkApplication.appContext));
					String timeName = DateUtils.formatMonthLabel(AtworkApplication.appContext, DateUtils.getCurrentTimeWithOffset(), time);
					// seenNames limits each label to one header: three files from the same month
					// give one header followed by three files.
					if (!seenNames.contains(timeName)) {
						seenNames.add(timeName);
						Dropbox fileHeader = new Dropbox();
						fileHeader.header = true;
						fileHeader.mFileName = timeName;
						files.add(fileHeader);
					}
				}
				files.add(file);
			}
			
			if (this.sortMode == DropboxFileFragment.SortMode.Name) {
				Collections.sort(files);
			}
		}
	}
}
