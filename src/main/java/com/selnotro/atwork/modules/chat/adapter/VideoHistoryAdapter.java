/*
 * Backs a list of recorded videos in the micro-video history dialog, where each entry is a key
 * string and the "plus_button" entry draws an add tile that dismisses the dialog. getView loads
 * each cover from a thumbnail path; if that load fails, a thumbnail is built from the video file
 * on a background thread and stored at that path. Two flags drive every row: selectionMode shows
 * delete buttons and hides the add tile, and selectedPosition shows a send tip on one row. Tapping
 * the tip passes the file path to the listener set by setListener, then clears the selection.
 */
package com.selnotro.atwork.modules.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.BitmapUtils;
import com.selnotro.atwork.infrastructure.utils.FileBytesStore;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.encryption.FileCache;
import com.selnotro.atwork.infrastructure.utils.file.Base64Bytes;
import com.selnotro.atwork.modules.chat.component.chat.MicroVideoHistoryDialog;
import com.selnotro.atwork.modules.chat.component.chat.MicroVideoRecordingDialog;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoHistoryAdapter extends BaseAdapter {

    /**
     * Keys, not full paths. Each is joined with a directory by FilePaths or ChatFileUtils, and
     * "plus_button" marks the add tile.
     */
    private List<String> videoPaths;

    private MicroVideoRecordingDialog.VideoRecordedListener listener;
    private Context mContext;
    private MicroVideoHistoryDialog dialog;

    /**
     * Both flags are only read in getView, so changing them shows on screen only after
     * notifyDataSetChanged.
     */
    private boolean selectionMode = false;
    private int selectedPosition = -1;

    @Override
    public Object getItem(int position) {
        return getVideoPath(position);
    }

    public VideoHistoryAdapter(Context context, MicroVideoHistoryDialog dialog, List<String> videoPaths) {
        this.dialog = dialog;
        this.videoPaths = videoPaths;
        mContext = context;
    }

    @Override
    public int getCount() {
        return videoPaths.size();
    }

    public String getVideoPath(int position) {
        return videoPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // View-holder pattern: a new row is inflated and its views looked up once, then recycled
        // rows get their holder back from the view tag.
        VideoItemHolder wraper = null;
        if (convertView == null) {
            // Uses the dialog's context and a null parent, so the row keeps its own root size
            // instead of layout params from the list.
            LayoutInflater mInflater = (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_video_select, null);
            wraper = new VideoItemHolder();

            wraper.videoContainer = (FrameLayout) convertView.findViewById(R.id.fl_item_video);
            wraper.coverView = (ImageView)convertView.findViewById(R.id.iv_cover);
            wraper.deleteButton = (ImageView) convertView.findViewById(R.id.iv_del);
            wraper.tipView = (TextView) convertView.findViewById(R.id.tv_tip_send);

            convertView.setTag(wraper);
        } else {
            wraper = (VideoItemHolder) convertView.getTag();
        }

        // Rebound on every call because the lambdas capture this call's position, which changes
        // when a row is recycled.
        setClickListeners(position, wraper);

        String videoCoverPath = FileBytesStore.getThumbnailPath(mContext, getVideoPath(position));
        // Remembers which cover this holder should show, so a late background thumbnail can tell
        // if the row was rebound meanwhile.
        wraper.coverPath = videoCoverPath;

        if(selectionMode){
            wraper.deleteButton.setVisibility(View.VISIBLE);
        }else{
            wraper.deleteButton.setVisibility(View.GONE);
        }

        // Only the row equal to selectedPosition shows the send tip; -1 matches no row.
        if(selectedPosition == position){
            wraper.tipView.setVisibility(View.VISIBLE);
        }else{
            wraper.tipView.setVisibility(View.GONE);
        }

        if (!"plus_button".equalsIgnoreCase(getVideoPath(position))) {
            wraper.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            final VideoItemHolder holderRef = wraper;

            ImageLoader.displayImage(videoCoverPath, wraper.coverView, ImageLoader.placeholderOptions(R.mipmap.loading_chat_size, -1), new ImageLoader.BitmapLoadCallback() {
                @Override
                public void onLoadFailed() {
                    // no cached cover yet, build one from the video file
                    String videoFilePath = FilePaths.getInstance().getVideoDir(mContext) + getVideoPath(position) + ".mp4";
                    generateThumbnail(videoFilePath, videoCoverPath, holderRef);
                }

                @Override
                public void onLoadComplete(Bitmap bitmap) {

                }
            });

        } else {
            wraper.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The add tile uses a fixed resource stretched with FIT_XY, and it loads no cover.
            wraper.coverView.setImageResource(R.mipmap.video_add);
        }

        // Runs last so the add tile is hidden whenever selection mode is on.
        updateVisibility(getVideoPath(position), wraper);

        return convertView;
    }

    /**
     * Does nothing when the video file is absent. Otherwise it grabs a MINI_KIND frame off the UI
     * thread on ImageLoader's thread pool and writes it as JPEG to the cover path. It then shows
     * the result only if the holder still expects that cover.
     */
    private void generateThumbnail(final String videoFilePath, final String videoCoverPath, final VideoItemHolder holder) {
        if (FileUtils.isFileExist(videoFilePath)) {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    // thread tracing for the monitoring agent
                    MobileDispatcher.IxnodorThreadStart();
                    // The frame is read from the path that FileCache resolves for the video, not
                    // from videoFilePath directly.
                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(FileCache.getInstance().getFilePath(videoFilePath, false), MediaStore.Video.Thumbnails.MINI_KIND);

                    // A null frame means nothing is written, and onPostExecute returns early.
                    if (thumb != null) {
                        byte[] raw = BitmapUtils.bitmapToJpegBytes(thumb, AppConfig.IMAGE_COMPRESS_SIZE);
                        Base64Bytes.writeBytes(videoCoverPath, raw);
                    }

                    MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                    return thumb;
                }

                @Override
                protected void onPostExecute(Bitmap thumb) {
                    // Rows are recycled, so a holder whose coverPath has changed belongs to
                    // another video and must not be given this cover.
                    if (null == thumb || !videoCoverPath.equals(holder.coverPath)) {
                        return;
                    }

                    // Loads from the cover file just written, not from the in-memory bitmap, so it
                    // goes through the same loader as a cached cover.
                    ImageLoader.displayImage(videoCoverPath, holder.coverView, ImageLoader.placeholderOptions(R.mipmap.loading_chat_size, -1));
                }
            }.executeOnExecutor(ImageLoader.threadPool);
        }
    }

    private void setClickListeners(final int position, VideoItemHolder wraper) {
        wraper.deleteButton.setOnClickListener(view -> {
            List<Object> args = new ArrayList<>();
            args.add(view);
            MobileDispatcher.monitorListener(args,
                    "com/selnotro/atwork/modules/chat/adapter/VideoHistoryAdapter$$Lambda$1", "onClick",
                    "onClick(Landroid/view/View;)V");
            deleteVideo(position, view);
        });
        wraper.coverView.setOnClickListener(view -> {
            List<Object> args = new ArrayList<>();
            args.add(view);
            MobileDispatcher.monitorListener(args,
                    "com/selnotro/atwork/modules/chat/adapter/VideoHistoryAdapter$$Lambda$2", "onClick",
                    "onClick(Landroid/view/View;)V");
            onItemSelected(position, view);
        });
        wraper.tipView.setOnClickListener(view -> {
            List<Object> args = new ArrayList<>();
            args.add(view);
            MobileDispatcher.monitorListener(args,
                    "com/selnotro/atwork/modules/chat/adapter/VideoHistoryAdapter$$Lambda$3", "onClick",
                    "onClick(Landroid/view/View;)V");
            sendVideo(position, view);
        });
    }

    /**
     * The list entry is removed only after the file is actually deleted. If the file is missing or
     * the delete fails, the row stays.
     */
    void deleteVideo(int position, View v) {
        File videoFile = ChatFileUtils.getDeliveryVideoFile(mContext, getVideoPath(position));
        if (videoFile.exists()) {
            if (videoFile.delete()) {
                // Removes by value, so if the same key appears twice, the first occurrence goes,
                // not necessarily this position.
                videoPaths.remove(getVideoPath(position));
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Tapping the add tile closes the dialog. Tapping a video outside selection mode selects it
     * and redraws to show its send tip. In selection mode a tap changes nothing.
     */
    void onItemSelected(int position, View v) {
        if ("plus_button".equalsIgnoreCase(getVideoPath(position))) {
            dialog.dismiss();
        }else{
            if(!selectionMode){
                selectedPosition = position;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Without a listener, nothing is sent and the selection stays. After sending, selectedPosition
     * goes back to -1 so no tip remains.
     */
    void sendVideo(int position, View v) {
        if(listener != null){
            listener.onVideoRecorded(false, ChatFileUtils.getMediaVideoFilePath(mContext, getVideoPath(position)));

            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Setters only store the value; the caller must call notifyDataSetChanged for rows to redraw.
     */
    public void setSelectionMode(boolean selectionMode){
        this.selectionMode = selectionMode;
    }

    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }

    public boolean isSelectionMode(){
        return selectionMode;
    }

    public void setListener(MicroVideoRecordingDialog.VideoRecordedListener listener) {
        this.listener = listener;
    }

    /**
     * The add tile's container is hidden only when it is the add entry and selection mode is on;
     * every other case makes the container visible again, which resets recycled rows.
     */
    private void updateVisibility(String videopath, VideoItemHolder holder) {
        if ("plus_button".equalsIgnoreCase(videopath) && selectionMode) {
            holder.videoContainer.setVisibility(View.GONE);
        } else {
            holder.videoContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Per-row view references kept in the row's tag, plus the cover path last bound to the row.
     */
    public static class VideoItemHolder {
        FrameLayout videoContainer;
        ImageView coverView;
        ImageView deleteButton;
        TextView tipView;
        String coverPath;
    }
}
