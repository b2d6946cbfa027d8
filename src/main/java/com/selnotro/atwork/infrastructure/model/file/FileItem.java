package com.selnotro.atwork.infrastructure.model.file;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

/**
 * A file picked for sending (from the SD card, the media store or the dropbox), passed between
 * screens as a Serializable.
 */
public class FileItem implements Serializable {

    /**
     * Kind of a file, told by its extension; getString is the name the file servers use.
     */
    public enum FileType {
        File_Image("image"),
        File_Gif("gif"),
        File_Audio("audio"),
        File_Video("video"),
        File_Word("word"),
        File_Excel("excel"),
        File_Ppt("ppt"),
        File_Pdf("pdf"),
        File_Txt("txt"),
        File_HTML("html"),
        File_RAR("rar"),
        File_APK("apk"),
        File_Unknown("unknown");

        private final String mValue;

        FileType(String value) {
            mValue = value;
        }

        public String getString() {
            return mValue;
        }

        /**
         * The MIME type apps open files of this kind with.
         */
        public String getFileType() {
            switch (this) {
                case File_Image:
                    return "image/*";
                case File_Gif:
                    return "image/gif";
                case File_Audio:
                    return "audio/*";
                case File_Video:
                    return "video/*";
                case File_Word:
                    return "application/msword";
                case File_Excel:
                    return "application/vnd.ms-excel";
                case File_Ppt:
                    return "application/vnd.ms-powerpoint";
                case File_Pdf:
                    return "application/pdf";
                case File_Txt:
                    return "text/plain";
                case File_HTML:
                    return "text/html";
                case File_RAR:
                    return "application/zip";
                case File_APK:
                    return "application/vnd.android.package-archive";
                default:
                    return "*/*";
            }
        }

        /**
         * Inverse of getString, ignoring case; anything else is File_Unknown.
         */
        public static FileType fromString(String value) {
            for (FileType type : values()) {
                if (type.mValue.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return File_Unknown;
        }
    }

    public String title;

    public String filePath;

    public long size;

    /**
     * Last modified time in milliseconds.
     */
    public long date;

    public FileType fileType;

    public boolean isSelect;

    public String mediaId;

    public String from;

    public String to;

    /**
     * 1 once the file is downloaded to filePath.
     */
    public int isDownload;

    public String getMediaId() {
        return mediaId;
    }

    /**
     * A file item for a file on disk: its name, size, date and type.
     */
    public static FileItem fromPath(String path) {
        FileItem item = new FileItem();
        File file = new File(path);
        item.filePath = path;
        item.title = file.getName();
        item.size = file.length();
        item.date = file.lastModified();
        item.fileType = getFileType(path);
        return item;
    }

    /**
     * Type of a file name or path, from the text after its last dot.
     */
    public static FileType getFileType(String nameOrPath) {
        if (null == nameOrPath) {
            return FileType.File_Unknown;
        }
        int dot = nameOrPath.lastIndexOf('.');
        if (dot < 0 || dot == nameOrPath.length() - 1) {
            return FileType.File_Unknown;
        }
        return getFileTypeByExt(nameOrPath.substring(dot + 1));
    }

    /**
     * Type of a file extension such as "docx" or "PNG", without the dot.
     */
    public static FileType getFileTypeByExt(String ext) {
        if (null == ext) {
            return FileType.File_Unknown;
        }
        String e = ext.toLowerCase(Locale.ROOT);
        switch (e) {
            case "gif":
                return FileType.File_Gif;
            case "png":
            case "jpg":
            case "jpeg":
            case "bmp":
            case "webp":
                return FileType.File_Image;
            case "mp3":
            case "amr":
            case "wav":
            case "aac":
            case "m4a":
            case "ogg":
                return FileType.File_Audio;
            case "mp4":
            case "3gp":
            case "avi":
            case "mov":
            case "mkv":
            case "rmvb":
                return FileType.File_Video;
            case "doc":
            case "docx":
                return FileType.File_Word;
            case "xls":
            case "xlsx":
                return FileType.File_Excel;
            case "ppt":
            case "pptx":
                return FileType.File_Ppt;
            case "pdf":
                return FileType.File_Pdf;
            case "txt":
            case "log":
                return FileType.File_Txt;
            case "htm":
            case "html":
                return FileType.File_HTML;
            case "rar":
            case "zip":
            case "7z":
                return FileType.File_RAR;
            case "apk":
                return FileType.File_APK;
            default:
                return FileType.File_Unknown;
        }
    }
}
