package com.selnotro.atwork.infrastructure.model.file;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The entries of one folder on the device: made by listing the folder into the given list,
 * folders first, then files, each by name; hidden entries (starting with ".") are left out.
 */
public class DirectoryListing {

    /**
     * A file or folder of a listing, ticked when chosen for sending.
     */
    public static class FileEntry {
        public String name;
        public String path;
        public long size;
        public long lastModified;
        public FileItem.FileType fileType;
        public boolean directory;
        public boolean selected;

        /**
         * The entry of the file or folder at path.
         */
        public FileEntry(String path) {
            this.path = path;
            if (null == path) {
                return;
            }
            File file = new File(path);
            this.name = file.getName();
            this.directory = file.isDirectory();
            this.size = this.directory ? 0 : file.length();
            this.lastModified = file.lastModified();
            this.fileType = this.directory ? null : FileItem.getFileType(this.name);
        }

        public boolean isDirectory() {
            return directory;
        }

        /**
         * The file item for sending the entry's file; null when the entry names no existing file.
         */
        public static FileItem toFileItem(FileEntry entry) {
            if (null == entry.path || !new File(entry.path).exists()) {
                return null;
            }
            FileItem item = new FileItem();
            item.title = entry.name;
            item.filePath = entry.path;
            item.size = entry.size;
            item.date = entry.lastModified;
            item.fileType = entry.fileType;
            item.isSelect = entry.selected;
            return item;
        }
    }

    public String path;

    public List<FileEntry> files;

    /**
     * Lists the folder at path into files (which it keeps); filter, when given, picks the entries
     * to list. A missing or unreadable folder gives no entries.
     */
    public DirectoryListing(List<FileEntry> files, FileFilter filter, String path) {
        this.files = files;
        this.path = path;
        File[] children = null == path ? null : new File(path).listFiles(filter);
        if (null == children) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            files.add(new FileEntry(child.getAbsolutePath()));
        }
        Collections.sort(files, new Comparator<FileEntry>() {
            @Override
            public int compare(FileEntry lhs, FileEntry rhs) {
                if (lhs.directory != rhs.directory) {
                    return lhs.directory ? -1 : 1;
                }
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });
    }
}
