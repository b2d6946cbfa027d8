/*
 * Represents one file attached to a bing message and carries it between server payloads, locally
 * sent files and Android parcels. Server data arrives as Gson's untyped maps, which parseList
 * turns into a list by calling fromMap for each entry. fromLocalPath builds an entry for a file
 * being sent from disk. During a transfer, the download status, path and progress are changed
 * through the FileStatusInfo setters. The BingItem getters expose the name and size for display.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.file.FileStatusInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class BingAttachment implements Parcelable, FileStatusInfo, BingItem {
    /***
     * media_id : xxxxxxxxxxxxxxxxxxxxxxxx
     * name : nnnnn
     * digest : 1111111111
     * size : 491712
     * file_type : text
     */

    @SerializedName("media_id")
    @Expose
    public String mMediaId;
    /**
     * A local id; when non-empty it takes precedence over mMediaId in getUrl.
     */
    public String mLocalMediaId;
    @SerializedName("name")
    @Expose
    public String mName;
    @SerializedName("digest")
    @Expose
    public String mDigest;
    @SerializedName("size")
    @Expose
    public long mSize;
    @SerializedName("file_type")
    @Expose
    public String mFileType;

    @Expose
    public FileStatus mDownloadStatus = FileStatus.NOT_DOWNLOAD;
    @Expose
    public String mPath;
    @Expose
    public int mProgress;


    public BingAttachment() {

    }

    @Override
    public FileItem.FileType getFileType() {
        // The type is derived from mName through FileItem, not from mFileType, so the two can
        // disagree.
        return FileItem.getFileType(mName);
    }


    public boolean isImageFile() {
        FileItem.FileType fileType = getFileType();
        // GIFs count as images here; isGifFile narrows the check to GIF only.
        return (FileItem.FileType.File_Image == fileType) ||  FileItem.FileType.File_Gif == fileType;
    }

    public boolean isGifFile() {
        FileItem.FileType fileType = getFileType();
        return FileItem.FileType.File_Gif == fileType;
    }

    /**
     * A null argument yields an empty list rather than null, so callers can iterate the result
     * directly. A non-null value must be a list of Gson maps, or a ClassCastException follows.
     */
    public static List<BingAttachment> parseList(Object attachmentListObj) {
        List<BingAttachment> attachmentList = new ArrayList<>();
        if (null != attachmentListObj) {
            List<LinkedTreeMap<String, Object>> list = (List<LinkedTreeMap<String, Object>>) attachmentListObj;
            for (LinkedTreeMap<String, Object> attachmentObject : list) {
                attachmentList.add(fromMap(attachmentObject));
            }
        }
        return attachmentList;
    }

    /**
     * Keys missing from the map leave the matching string fields null; size goes through
     * PostMessage.getLong rather than a direct cast.
     */
    public static BingAttachment fromMap(Object payload) {
        LinkedTreeMap<String, Object> attachmentMap = (LinkedTreeMap<String, Object>) payload;

        BingAttachment bingAttachment = new BingAttachment();
        bingAttachment.mMediaId = (String) attachmentMap.get("media_id");
        bingAttachment.mName = (String) attachmentMap.get("name");
        bingAttachment.mDigest = (String) attachmentMap.get("digest");
        bingAttachment.mSize = PostMessage.getLong(attachmentMap, "size");
        bingAttachment.mFileType = (String) attachmentMap.get("file_type");

        return bingAttachment;
    }

    /**
     * The entry starts as SENDING with progress 0, and no media id is set. Name, size and type are
     * all read from the path.
     */
    public static BingAttachment fromLocalPath(String path){
        BingAttachment bingAttachment = new BingAttachment();
        bingAttachment.mDownloadStatus = FileStatus.SENDING;
        bingAttachment.mProgress = 0;
        bingAttachment.mName = FileUtils.getName(path);
        bingAttachment.mSize = FileUtils.getFileSize(path);
        // Stores the string form of the FileItem enum rather than a server-supplied file_type
        // value.
        bingAttachment.mFileType = FileItem.getFileType(bingAttachment.mName).toString();
        bingAttachment.mPath = path;

        return bingAttachment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mMediaId);
        dest.writeString(this.mName);
        dest.writeString(this.mDigest);
        dest.writeLong(this.mSize);
        dest.writeString(this.mFileType);
        // A null status is encoded as -1, otherwise as its ordinal. Reordering FileStatus
        // constants would therefore change how parcelled values are read back.
        dest.writeInt(this.mDownloadStatus == null ? -1 : this.mDownloadStatus.ordinal());
        dest.writeInt(this.mProgress);
    }


    protected BingAttachment(Parcel in) {
        this.mMediaId = in.readString();
        this.mName = in.readString();
        this.mDigest = in.readString();
        this.mSize = in.readLong();
        this.mFileType = in.readString();
        int tmpMDownloadStatus = in.readInt();
        // Reverses the encoding: -1 becomes null, and any other value indexes FileStatus.values().
        this.mDownloadStatus = tmpMDownloadStatus == -1 ? null : FileStatus.values()[tmpMDownloadStatus];
        this.mProgress = in.readInt();
    }

    public static final Creator<BingAttachment> CREATOR = new Creator<BingAttachment>() {
        @Override
        public BingAttachment createFromParcel(Parcel source) {
            return new BingAttachment(source);
        }

        @Override
        public BingAttachment[] newArray(int size) {
            return new BingAttachment[size];
        }
    };

    @Override
    public String getTitle() {
        return mName;
    }

    @Override
    public String getContent() {
        // The size is rendered as a decimal string, e.g. 491712 becomes "491712".
        return mSize + "";
    }

    @Override
    public String getUrl() {
        return StringUtils.isEmpty(mLocalMediaId) ? mMediaId : mLocalMediaId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public void setPath(String path) {
        mPath = path;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public FileStatus getStatus() {
        return mDownloadStatus;
    }

    @Override
    public void setTransferListener(FileStatus status) {
        mDownloadStatus = status;
    }

    @Override
    public String getMediaId() {
        return mMediaId;
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    @Override
    public void setProgress(int progress) {
        mProgress = progress;
    }
}
