/*
 * Describes one cloud-disk entry as Gson reads it from the server and as it moves between screens
 * in a Parcel. DisplayType maps file kinds onto the positions of the sorted-by-type list.
 * convertFromMessage builds an entry from a chat file message, and compareTo orders folders before
 * files by name. Upload and download fields start in their not-started states. writeToParcel and
 * the Parcel constructor must list the same fields in the same order.
 */
package com.selnotro.atwork.infrastructure.model;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.google.gson.annotations.SerializedName;

/**
 * A file or folder of a cloud disk (dropbox JSON: id, name, size, extension, media_id, is_dir,
 * parent_id, source_id, source_type, domain_id, owner_name, operator_id, operator_name,
 * last_modify_time). The disk belongs to a user, a discussion or an organization (source).
 * Transfer state and the local copy are kept on this device only.
 */
public class Dropbox implements Parcelable, Comparable<Dropbox> {

    public enum SourceType {
        User,
        Discussion,
        Organization
    }

    /**
     * Kind of file, as the sorted-by-type screens group them; value() is the position in that
     * list (counted from 1: file, archive, image, video, audio, application, other).
     */
    public enum DisplayType {
        /**
         * Constants are declared in an order that differs from their values, and the Parcel stores
         * ordinal(), not value(), so reordering or inserting constants changes what an already
         * written Parcel reads back as.
         */
        Image(3),
        Audio(5),
        Video(4),
        File(1),
        Archive(2),
        Application(6),
        Other(7);

        private final int mValue;

        DisplayType(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }

        /**
         * The type at a position of the sorted-by-type list; Other for any other number.
         */
        public static DisplayType valueOf(int value) {
            // Walks every constant and compares mValue: 3 gives Image, while 0 or 8 gives Other.
            // This overload takes an int, unlike the built-in valueOf(String), which looks
            // constants up by name.
            for (DisplayType type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return Other;
        }

        public static DisplayType covertFromFileType(FileItem.FileType fileType) {
            // A null type gives Other here, because a switch on a null enum would throw.
            if (null == fileType) {
                return Other;
            }
            switch (fileType) {
                // File_Gif falls under Image, and the six document types from File_Word to
                // File_HTML fall under File; File_RAR and File_APK get their own kinds.
                case File_Image:
                case File_Gif:
                    return Image;
                case File_Audio:
                    return Audio;
                case File_Video:
                    return Video;
                case File_Word:
                case File_Excel:
                case File_Ppt:
                case File_Pdf:
                case File_Txt:
                case File_HTML:
                    return File;
                case File_RAR:
                    return Archive;
                case File_APK:
                    return Application;
                default:
                    return Other;
            }
        }
    }

    public enum UploadStatus {
        Not_Upload,
        Uploading,
        Uploaded,
        Fail
    }

    public enum DownloadStatus {
        Not_Download,
        Downloading,
        Pause,
        Downloaded,
        Fail
    }

    @SerializedName("id")
    public String mFileId;

    @SerializedName("name")
    public String mFileName;

    @SerializedName("size")
    public long mFileSize;

    @SerializedName("extension")
    public String fileExtension;

    @SerializedName("media_id")
    public String mMediaId;

    @SerializedName("is_dir")
    public boolean mIsDir;

    @SerializedName("parent_id")
    public String parentId;

    @SerializedName("source_id")
    public String mSourceId;

    @SerializedName("source_type")
    public SourceType sourceType;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("owner_name")
    public String mOwnerName;

    @SerializedName("operator_id")
    public String mOperatorId;

    @SerializedName("operator_name")
    public String mOperatorName;

    @SerializedName("last_modify_time")
    public long mLastModifyTime;

    public DisplayType displayType;

    public String localPath;

    public UploadStatus mUploadStatus = UploadStatus.Not_Upload;

    public long mUploadedSize;

    public DownloadStatus downloadStatus = DownloadStatus.Not_Download;

    public long downloadedSize;

    /**
     * A label row of the time-sorted list rather than a file; only mFileName is set.
     */
    public boolean header;

    /**
     * Leaves every field at its declared default, including Not_Upload and Not_Download.
     */
    public Dropbox() {
    }

    /**
     * The file a chat message carries, as a file of the logged-in user's own disk.
     */
    public static Dropbox convertFromMessage(Activity activity, FileChatMessage message) {
        // Only the name, size, media id and local path are copied from the message; mFileId and
        // parentId stay null.
        Dropbox dropbox = new Dropbox();
        dropbox.mFileName = message.name;
        dropbox.mFileSize = message.size;
        dropbox.mMediaId = message.mediaId;
        dropbox.localPath = message.filePath;
        // The extension is the text after the last dot: "report.v2.pdf" gives "pdf", and a null
        // name, a name without a dot, or "notes." each give "".
        int dot = null == message.name ? -1 : message.name.lastIndexOf('.');
        dropbox.fileExtension = dot < 0 ? "" : message.name.substring(dot + 1);
        // The message's own file type wins; only when it is null is the type worked out from the
        // name.
        dropbox.displayType = DisplayType.covertFromFileType(
                null != message.fileType ? message.fileType : FileItem.getFileType(message.name));
        dropbox.sourceType = SourceType.User;
        dropbox.mSourceId = AccountManager.getInstance().getLoginUserId(activity);
        dropbox.mDomainId = AccountManager.getInstance().getLoginUserDomainId(activity);
        return dropbox;
    }

    /**
     * Folders first, then by name ignoring case.
     */
    @Override
    public int compareTo(@NonNull Dropbox another) {
        if (mIsDir != another.mIsDir) {
            return mIsDir ? -1 : 1;
        }
        // A null name compares as "", so it sorts first among entries of the same kind. For "b"
        // against "A", compareToIgnoreCase gives a positive value, so "A" comes first.
        String mine = null == mFileName ? "" : mFileName;
        String theirs = null == another.mFileName ? "" : another.mFileName;
        return mine.compareToIgnoreCase(theirs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mFileId);
        dest.writeString(this.mFileName);
        dest.writeLong(this.mFileSize);
        dest.writeString(this.fileExtension);
        dest.writeString(this.mMediaId);
        // Booleans go out as one byte, 1 or 0, and come back as true for any non-zero byte.
        dest.writeByte(this.mIsDir ? (byte) 1 : (byte) 0);
        dest.writeString(this.parentId);
        dest.writeString(this.mSourceId);
        // Enums are written as their ordinal, with -1 for null; the constructor maps -1 back to
        // null and any other number through values().
        dest.writeInt(null == this.sourceType ? -1 : this.sourceType.ordinal());
        dest.writeString(this.mDomainId);
        dest.writeString(this.mOwnerName);
        dest.writeString(this.mOperatorId);
        dest.writeString(this.mOperatorName);
        dest.writeLong(this.mLastModifyTime);
        dest.writeInt(null == this.displayType ? -1 : this.displayType.ordinal());
        dest.writeString(this.localPath);
        dest.writeInt(null == this.mUploadStatus ? -1 : this.mUploadStatus.ordinal());
        dest.writeLong(this.mUploadedSize);
        dest.writeInt(null == this.downloadStatus ? -1 : this.downloadStatus.ordinal());
        dest.writeLong(this.downloadedSize);
        // header is written last; a new field must go at the same place here and in the
        // constructor.
        dest.writeByte(this.header ? (byte) 1 : (byte) 0);
    }

    /**
     * Fields are read in exactly the order writeToParcel wrote them; a mismatch shifts every later
     * field.
     */
    protected Dropbox(Parcel in) {
        this.mFileId = in.readString();
        this.mFileName = in.readString();
        this.mFileSize = in.readLong();
        this.fileExtension = in.readString();
        this.mMediaId = in.readString();
        this.mIsDir = in.readByte() != 0;
        this.parentId = in.readString();
        this.mSourceId = in.readString();
        int tmpSourceType = in.readInt();
        this.sourceType = tmpSourceType == -1 ? null : SourceType.values()[tmpSourceType];
        this.mDomainId = in.readString();
        this.mOwnerName = in.readString();
        this.mOperatorId = in.readString();
        this.mOperatorName = in.readString();
        this.mLastModifyTime = in.readLong();
        int tmpDisplayType = in.readInt();
        this.displayType = tmpDisplayType == -1 ? null : DisplayType.values()[tmpDisplayType];
        this.localPath = in.readString();
        int tmpUploadStatus = in.readInt();
        this.mUploadStatus = tmpUploadStatus == -1 ? null : UploadStatus.values()[tmpUploadStatus];
        this.mUploadedSize = in.readLong();
        int tmpDownloadStatus = in.readInt();
        this.downloadStatus = tmpDownloadStatus == -1 ? null : DownloadStatus.values()[tmpDownloadStatus];
        this.downloadedSize = in.readLong();
        this.header = in.readByte() != 0;
    }

    public static final Creator<Dropbox> CREATOR = new Creator<Dropbox>() {
        @Override
        public Dropbox createFromParcel(Parcel source) {
            return new Dropbox(source);
        }

        @Override
        public Dropbox[] newArray(int size) {
            return new Dropbox[size];
        }
    };
}
