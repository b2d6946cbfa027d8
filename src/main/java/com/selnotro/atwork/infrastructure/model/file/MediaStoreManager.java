/*
 * Reads the device's shared media store through a ContentResolver and turns its rows into app
 * model objects: audio entries, video files with thumbnail paths, and images grouped into buckets.
 * A single lazily created instance must get a Context through init before any query method runs,
 * except the static getLatestImageValues, because the others use the stored resolver. Image
 * loading shares one list field: getBuckets clears it and loadImageBuckets refills it while it
 * builds per-folder lists. getImageCount and getAllImages both go through getBuckets, so every one
 * of these calls reloads the full image set.
 */
package com.selnotro.atwork.infrastructure.model.file;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.selnotro.atwork.infrastructure.utils.NumberUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MediaStoreManager {
    /**
     * Log tag, taken from the simple name of the runtime class.
     */
    final String TAG = getClass().getSimpleName();

    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    private static MediaStoreManager instance;
    /**
     * Set by the first init call only; later calls leave the context and resolver unchanged.
     */
    private Context context;

    private ContentResolver contentResolver;

    /**
     * Flat list of every image kept by the latest loadImageBuckets run, newest first; the merged
     * bucket and the list returned by getAllImages are this same object.
     */
    private List<ImageFile> images = new ArrayList<>();

    private MediaStoreManager() {
    }

    public static MediaStoreManager getInstance() {
        if (instance == null) {
            instance = new MediaStoreManager();
        }

        return instance;
    }

    /**
     * Only the first call has effect, because the check is on the stored context and not on the
     * argument.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            contentResolver = context.getContentResolver();
        }
    }

    /**
     * Queries all external audio rows, oldest added first, and copies each row's columns into a
     * new AudioInfo. A null cursor or no rows gives an empty list, and the cursor is closed after
     * the loop. Requires init, since it uses the stored resolver.
     */
    public ArrayList<AudioInfo> getAudioList() {
        ArrayList<AudioInfo> audios = new ArrayList<AudioInfo>();
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null,
                MediaStore.Audio.Media.DATE_ADDED + " ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    AudioInfo audio = new AudioInfo();
                    audio.audioId = cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));//音频ID
                    audio.title = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));//歌曲名字
                    audio.album = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));//专辑
                    audio.artist = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));//歌曲演唱者
                    audio.path = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));//文件路径
                    // The title read above is replaced by the file name after the last slash:
                    // "/sdcard/Music/song.mp3" gives "song.mp3". A path with no slash gives
                    // lastIndexOf -1, so substring starts at 0 and keeps the whole path.
                    int start = audio.path.lastIndexOf("/");
                    int end = audio.path.length();
                    audio.title = audio.path.substring(start + 1, end);
                    audio.display_name = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));//文件名字
                    audio.year = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR));//发行年份
                    audio.duration = cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));//歌曲时长
                    audio.size = cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));//歌曲大小
                    audio.addDate = cursor
                            .getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));//添加时间
                    audios.add(audio);
                } while (cursor.moveToNext());

            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return audios;
    }

    /**
     * Returns the size of the list getAudioList builds; each evaluation of getAudioList runs a
     * fresh media store query.
     */
    public int getAudioCount() {
        return null != getAudioList() ? getAudioList().size() : 0;
    }


    /**
     * Builds video entries in two passes. The first maps each video id, as a decimal string, to a
     * thumbnail path from the thumbnails table. The second creates one VideoFile per video row and
     * looks up its thumbnail in that map. No sort order is passed, so rows come in the provider's
     * order.
     */
    public ArrayList<VideoFile> getVideoList() {
        // 视频缩略图显示
        HashMap<String, String> thumbNailpath = new HashMap<String, String>();
        ArrayList<VideoFile> videos = new ArrayList<VideoFile>();

        // 查询视频Video表获得thumbnails
        String[] thumbnailColumn = {
                MediaStore.Video.Thumbnails.DATA,
                MediaStore.Video.Thumbnails.VIDEO_ID
        };

        // 指定需要查询的列
        String[] projection = {
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.MIME_TYPE,
                MediaStore.Video.VideoColumns.DATE_ADDED,
                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.DATE_TAKEN,
                MediaStore.Video.VideoColumns.SIZE
        };
        // First pass. If several thumbnail rows share a video id, the last one read replaces the
        // others in the map.
        Cursor cur = contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                thumbnailColumn, null, null, null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                String data;
                int video_id;
                int dataColumn = cur.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
                int video_idColumn = cur.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID);
                do {
                    data = cur.getString(dataColumn);
                    video_id = cur.getInt(video_idColumn);
                    // Keys are strings such as "57", so the lookup below must build the same form
                    // from the int id.
                    thumbNailpath.put(video_id + "", data);
                } while (cur.moveToNext());
            }
        }
        if (cur != null) {
            cur.close();
        }

        //取出视频资料
        Cursor c = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                int pathColumn, idColumn, titleColumn,
                        typeColumn, sizeColumn, DateTakenColumn,
                        dateAddedColumn, dateModifiedColumn;

                pathColumn = c.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                idColumn = c.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                titleColumn = c.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
                typeColumn = c.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
                DateTakenColumn = c.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
                dateAddedColumn = c.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED);
                dateModifiedColumn = c.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED);
                sizeColumn = c.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);

                do {
                    VideoFile video = new VideoFile();

                    // id
                    video.videoId = c.getInt(idColumn);
                    // path
                    video.videoPath = c.getString(pathColumn);
                    // As for audio, the title is the file name after the last slash of the path.
                    int start = video.videoPath.lastIndexOf("/");
                    int end = video.videoPath.length();
                    video.videoTitle = video.videoPath.substring(start + 1, end);
                    // mime_type
                    video.videoType = c.getString(typeColumn);
                    // taken
                    video.takenTimeStamp = c.getLong(DateTakenColumn);
                    //last modify
                    video.modifyTimeStamp = c.getLong(dateModifiedColumn);
                    video.addedTimeStamp = c.getLong(dateAddedColumn);
                    // size
                    video.size = c.getInt(sizeColumn);
                    // 查询出指定视频对应的缩略图
                    String imagePath = thumbNailpath.get(video.videoId + "");
                    // A video with no thumbnail row gets null here, because HashMap.get returns
                    // null for an absent key.
                    video.thumbnailPath = imagePath;
                    videos.add(video);
                } while (c.moveToNext());
            }
        }

        if (c != null) {
            c.close();
        }

        return videos;
    }

    /**
     * Returns the size of the list getVideoList builds; each evaluation of getVideoList runs a
     * fresh query.
     */
    public int getVideoCount() {
        return null != getVideoList() ? getVideoList().size() : 0;
    }

    /**
     * Maps each image id, as a decimal string, to the path of its thumbnail file. A null cursor or
     * an empty table gives an empty map, and a later row for the same image id replaces an earlier
     * one.
     */
    private HashMap<String, String> queryThumbnailPaths() {
        String[] projection = new String[]{MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        final Cursor cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);

        HashMap<String, String> pathMap = new HashMap<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int _idColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
                int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                do {
                    int _id = cursor.getInt(_idColumn);
                    int imageId = cursor.getInt(imageIdColumn);
                    String data = cursor.getString(dataColumn);

                    pathMap.put(imageId + "", data);
                } while (cursor.moveToNext());
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return pathMap;
    }

    /**
     * Set to true at the end of each loadImageBuckets run.
     */
    boolean loaded = false;
    /**
     * Reads every external image, newest added first, and skips rows whose file is missing or
     * empty. It groups the remaining rows by BUCKET_ID into MediaBucket objects and also appends
     * each image to the shared images list. The caller must clear that list first, as getBuckets
     * does, or entries from an earlier run stay in it. No cursor or no rows gives an empty map.
     */
    HashMap<String, MediaBucket> loadImageBuckets() {
        long start = System.currentTimeMillis();

        // Thumbnail paths are fetched before the image query so that each row in the loop can pick
        // up its thumbnail by id.
        HashMap<String, String> thumbnailPaths = queryThumbnailPaths();
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.PICASA_ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT
        };

        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        HashMap<String, MediaBucket> buckets = new HashMap<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int _idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
                int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                int bucketDisplayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int picasaIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.PICASA_ID);
                int dateTakenColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);// -1 the column doesn't exist

                int widthColumn;
                int heightColumn;
                int bucketCount = cursor.getCount();

                // Width and height are read only on API 16 and later; on older releases both
                // column indexes stay -1 and every image gets -1 for both values.
                if (Build.VERSION.SDK_INT >= 16) { // Build.VERSION_CODES.JELLY_BEAN
                    widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                    heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                } else {
                    widthColumn = -1;
                    heightColumn = -1;
                }

                do {
                    int _id = cursor.getInt(_idColumn);
                    String name = cursor.getString(displayNameColumn);
                    String path = cursor.getString(dataColumn);
                    String title = cursor.getString(titleColumn);
                    int size = cursor.getInt(sizeColumn);

                    String bucketDisplayName = cursor.getString(bucketDisplayNameColumn);
                    String bucketId = cursor.getString(bucketIdColumn);
                    String picasaId = cursor.getString(picasaIdColumn);

                    int width = -1 != widthColumn ? cursor.getInt(widthColumn) : -1;
                    int height = -1 != heightColumn ? cursor.getInt(heightColumn) : -1;

                    File imageFile = new File(path);
                    // In a do-while, continue jumps to the moveToNext test, so a skipped row still
                    // moves the cursor on. The size check below drops a row only when both the
                    // stored size and the file length are 0, so a row with size 0 and a 2048-byte
                    // file is kept.
                    if (!imageFile.exists()) continue;

                    // 跳过大小为0的空文件
                    if (0 == size && 0 == imageFile.length()) continue;

                    String datetakenStr = cursor.getString(dateTakenColumn);
                    long datetakenMill = NumberUtils.parseLong(datetakenStr);

                    Log.i(TAG, _id + ", bucketId: " + bucketId + ", picasaId: " + picasaId + " name:" + name + " path:" + path + " title: " + title + " size: " + size + " bucket: " + bucketDisplayName + "taken_date:"+datetakenMill+"---");

                    // A bucket is created the first time its BUCKET_ID appears and takes its name
                    // from that row's display name. Later rows with the same id only add to it, so
                    // count ends equal to the size of the bucket's image list.
                    MediaBucket bucket = buckets.get(bucketId);
                    if (null == bucket) {
                        bucket = new MediaBucket();
                        buckets.put(bucketId, bucket);
                        bucket.images = new ArrayList<>();
                        bucket.name = bucketDisplayName;
                    }

                    bucket.count++;

                    // 将这张图片保存到MediaBucket中
                    ImageFile image = new ImageFile();
                    image.imageId = _id;
                    image.imagePath = path;
                    // Gets null when the thumbnail map has no entry for this id string.
                    image.thumbnailPath = thumbnailPaths.get(_id + "");
                    image.takenTimeStamp = datetakenMill;
                    image.title = title;

                    // As for audio and video, the stored title is replaced by the file name after
                    // the last slash.
                    int titleStart = image.imagePath.lastIndexOf("/");
                    int end = image.imagePath.length();
                    image.title = image.imagePath.substring(titleStart + 1, end);

                    image.size = size;
                    image.width = width;
                    image.height = height;

                    bucket.images.add(image);
                    // The same ImageFile object goes into its bucket and into the shared flat
                    // list, so the flat list keeps newest-first order across all buckets.
                    images.add(image);

                } while (cursor.moveToNext());
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        loaded = true;

        long end = System.currentTimeMillis();
        Log.d(TAG, "use time: " + (end - start) + " ms");
        return buckets;
    }

    /**
     * Static and independent of init: it queries through the given Context's resolver, newest
     * added first. It copies only the first row's id, name, path, title, size, bucket name, bucket
     * id and picasa id into ContentValues under their media store column names. With no cursor or
     * no images the ContentValues stays empty.
     */
    public static ContentValues getLatestImageValues(Context ctx) {
        ContentValues contentValues = new ContentValues();

        String[] projection = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.PICASA_ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN
        };
        Cursor cursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int _idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
                int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                int bucketDisplayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int picasaIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.PICASA_ID);
                int dateTakenColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);// -1 the column doesn't exist

                // 保存第一张图片的信息到ContentValues中
                int _id = cursor.getInt(_idColumn);
                String name = cursor.getString(displayNameColumn);
                String path = cursor.getString(dataColumn);
                String title = cursor.getString(titleColumn);
                int size = cursor.getInt(sizeColumn);

                contentValues.put(MediaStore.Images.ImageColumns._ID, _id);
                contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
                contentValues.put(MediaStore.Images.ImageColumns.DATA, path);
                contentValues.put(MediaStore.Images.ImageColumns.TITLE, title);
                contentValues.put(MediaStore.Images.ImageColumns.SIZE, size);

                contentValues.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, cursor.getString(bucketDisplayNameColumn));
                contentValues.put(MediaStore.Images.ImageColumns.BUCKET_ID, cursor.getString(bucketIdColumn));
                contentValues.put(MediaStore.Images.ImageColumns.PICASA_ID, cursor.getString(picasaIdColumn));
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return contentValues;
    }

    /**
     * Clears the shared list and reloads every bucket. When mergeAll is true, a synthetic
     * all-images bucket goes first, and its images field is the shared list itself. The per-folder
     * buckets follow in HashMap iteration order, which is not defined. The merged bucket gets a
     * new random identifier on each call, so it cannot be matched across calls by identifier.
     */
    public List<MediaBucket> getBuckets(boolean sortName, boolean mergeAll) {
        List<MediaBucket> bucketList = new ArrayList<>();
        images.clear();
        HashMap<String, MediaBucket> bucketHashMap = loadImageBuckets();

        MediaBucket allPhotos = new MediaBucket();                          // 将所有的图片合并在一个MediaBucket中显示
        allPhotos.name = "所有图片";
        // Read after loadImageBuckets has refilled the list, so it is the total of all kept
        // images: folders with 3 and 2 images give 5.
        allPhotos.count = images.size();
        allPhotos.identifier = UUID.randomUUID().toString();
        allPhotos.images = images;

        if (mergeAll) {
            bucketList.add(allPhotos);
        }

        if (null != bucketHashMap) {
            Iterator iterator = bucketHashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                MediaBucket bucket = (MediaBucket) entry.getValue();
                bucketList.add(bucket);
            }
        }
        return bucketList;
    }

    /**
     * Sums the per-bucket lists without the merged bucket, so images are not counted twice. Each
     * call also reloads the shared list.
     */
    public int getImageCount() {
        List<MediaBucket> buckets = getBuckets(true, false);

        int count = 0;
        for (MediaBucket bucket : buckets) {
            count += bucket.images.size();
        }

        return count;
    }

    /**
     * Reloads through getBuckets, with the merged bucket, and returns the shared list itself. A
     * later getBuckets, getImageCount or getAllImages call clears and refills the list the caller
     * holds.
     */
    public List<ImageFile> getAllImages() {
        if (null == images) {
            images = new ArrayList<>();
        }

        images.clear();
        getBuckets(true, true);
        return images;
    }
}
