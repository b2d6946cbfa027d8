/*
 * Shows a list of BingItem entries, hyperlinks and file attachments, and lets the user open,
 * delete, cancel or re-send each one. onCreateViewHolder attaches four small listener classes to
 * every holder, and each forwards its click to a package-private on...Click method here. That
 * method resolves the holder's current adapter position and then either changes the items list or
 * calls one of the two listeners set from outside. onBindViewHolder chooses one of three
 * visibility states from an attachment's mDownloadStatus, and hyperlinks always get the sent
 * state.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.modules.bing.listener.BingAttachmentActionListener;
import com.selnotro.atwork.modules.bing.listener.BingAttachmentListener;
import com.selnotro.atwork.modules.file.util.FileIconUtils;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.utils.ImageLoader;

import java.util.List;

public class BingNewMediaAttachAdapter extends RecyclerView.Adapter {


    /**
     * Used to build the inflater and, on each cancel click, a new UploadManager.
     */
    public Context mContext;

    private final LayoutInflater mInflater;

    /**
     * Stored by reference, not copied. Removals in onDeleteClick and onCancelClick therefore
     * change the caller's list, and a caller that changes the list itself must notify this
     * adapter.
     */
    private List<BingItem> items;

    /**
     * Called from onOpenClick without a null check, so it must be set through
     * setItemActionListener before any row can be tapped.
     */
    private BingAttachmentListener itemActionListener;

    /**
     * Called from onSendClick without a null check, so it must be set through setSendListener
     * before the re-upload text can be tapped.
     */
    private BingAttachmentActionListener sendListener;


    public BingNewMediaAttachAdapter(Context context, List<BingItem> items) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_new_bing_media_attach, parent, false);
        MediaAttachViewHolder holder = new MediaAttachViewHolder(view);

        // Listeners are attached once per created holder, not on every bind. They read the
        // position only when clicked, so a recycled holder acts on whatever item it currently
        // shows. The delete icon leads to onDeleteClick, the failure/cancel text to onCancelClick,
        // the whole row to onOpenClick and the re-upload text to onSendClick.
        holder.deleteButton.setOnClickListener(MediaAttachDeleteListener.create(this, holder));
        holder.failedUploadText.setOnClickListener(MediaAttachCancelListener.create(this, holder));
        holder.rootLayout.setOnClickListener(MediaAttachOpenListener.create(this, holder));
        holder.reuploadText.setOnClickListener(MediaAttachSendListener.create(this, holder));
        return holder;
    }


    void onDeleteClick(MediaAttachViewHolder holder, View view) {
        // getAdapterPosition returns NO_POSITION while a removal or data change is still pending
        // layout; returning early keeps -1 from being used as a list index.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Removes by index, so a tap on the third row removes items.get(2). notifyDataSetChanged
        // then rebinds every visible row, because positions after the removed one all shift down
        // by one.
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Bound to failedUploadText, which only the sending and failed states make visible, and only
     * BingAttachment items reach those states, so the cast below holds for any click that gets
     * here. The text reads cancel while sending and fail_upload after a failure, yet both run this
     * same cancel-and-remove path.
     */
    void onCancelClick(MediaAttachViewHolder holder, View view) {
        UploadManager uploadManager = new UploadManager(mContext);
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        BingItem bingItem = items.get(position);
        BingAttachment attachment = (BingAttachment)bingItem;
        // Status and progress are written on the attachment object itself before cancelUpload is
        // called with its mLocalMediaId, so the object keeps these values after it leaves this
        // list.
        attachment.mDownloadStatus = FileStatus.SEND_FAIL;
        attachment.mProgress = 0;
        uploadManager.cancelUpload(attachment.mLocalMediaId);
        // Removes by object rather than by index: List.remove(Object) drops the first element
        // equal to bingItem.
        items.remove(bingItem);
        notifyDataSetChanged();
    }

    /**
     * A tapped hyperlink goes to onHyperlinkClick. An attachment is split by isImageFile between
     * the image and file callbacks, and any other BingItem subtype is ignored.
     */
    void onOpenClick(MediaAttachViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        BingItem bingItem = items.get(position);
        if (bingItem instanceof BingHyperlink) {
            BingHyperlink hyperlink = (BingHyperlink)bingItem;
            itemActionListener.onHyperlinkClick(hyperlink);
        } else if (bingItem instanceof BingAttachment) {
            BingAttachment attachment = (BingAttachment)bingItem;
            if (attachment.isImageFile()) {
                itemActionListener.onImageAttachmentClick(attachment);
            } else {
                itemActionListener.onFileAttachmentClick(attachment);
            }
        }
    }

    /**
     * Only BingAttachment items reach sendListener. The item stays in the list with its status
     * unchanged here, so the row keeps its current state until the status changes elsewhere and
     * the adapter rebinds.
     */
    void onSendClick(MediaAttachViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        BingItem bingItem = items.get(position);
        if (bingItem instanceof BingAttachment) {
            BingAttachment attachment = (BingAttachment)bingItem;
            sendListener.onAttachmentSend(attachment);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MediaAttachViewHolder.
        MediaAttachViewHolder viewHolder = (MediaAttachViewHolder)holder;

        BingItem bingItem = items.get(position);
        // The title is set for every item type; cover, content text and visibility state depend on
        // the subtype below.
        viewHolder.titleView.setText(bingItem.getTitle());

        if (bingItem instanceof BingHyperlink) {
            BingHyperlink hyperlink = (BingHyperlink)bingItem;
            // The cover is loaded from mCoverUrl, with icon_copy_chat passed for both image
            // options. Hyperlinks always use the sent state, so they never show progress, cancel
            // or re-upload controls.
            ImageLoader.displayImage(hyperlink.mCoverUrl, viewHolder.coverImage, ImageLoader.placeholderOptions(R.mipmap.icon_copy_chat, R.mipmap.icon_copy_chat));
            showSentState(viewHolder);
            viewHolder.contentText.setText(bingItem.getContent());
        } else if (bingItem instanceof BingAttachment) {
            BingAttachment attachment = (BingAttachment)bingItem;
            // Attachments show an icon picked by file type and a formatted size, not a remote
            // cover.
            viewHolder.coverImage.setImageResource(FileIconUtils.getIconForFileType(attachment.getFileType()));
            viewHolder.contentText.setText(ChatFileUtils.formatFileSize(attachment.mSize));

            if (FileStatus.SENDED == attachment.mDownloadStatus) {
                showSentState(viewHolder);
            } else if (FileStatus.SENDING == attachment.mDownloadStatus) {
                showSendingState(viewHolder);
                // While sending, failedUploadText acts as the cancel control, so its text is
                // switched to cancel; its click still goes to onCancelClick.
                viewHolder.failedUploadText.setText(R.string.cancel);

                viewHolder.progressBar.setProgress(attachment.mProgress);
                // The progress value feeds both views, so mProgress 42 puts the bar at 42 and the
                // text at "42%".
                viewHolder.progressText.setText(attachment.mProgress + "%");
            } else if (FileStatus.SEND_FAIL == attachment.mDownloadStatus) {
                showFailedState(viewHolder);
                // After a failure the same view shows fail_upload, beside the re-upload text made
                // visible by showFailedState.
                viewHolder.failedUploadText.setText(R.string.fail_upload);
            }
        }

    }

    public void setItemActionListener(BingAttachmentListener listener) {
        this.itemActionListener = listener;
    }

    public void setSendListener(BingAttachmentActionListener listener) {
        this.sendListener = listener;
    }

    /**
     * Holds the views of one item_new_bing_media_attach row. They are found by id once, in the
     * constructor, so binds do not repeat the lookups.
     */
    static class MediaAttachViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootLayout;

        public ImageView coverImage;
        public TextView titleView;
        public TextView contentText;

        public ProgressBar progressBar;
        public TextView failedUploadText;
        public ImageView deleteButton;

        public TextView progressText;
        public TextView reuploadText;

        public MediaAttachViewHolder(final View view) {
            super(view);

            rootLayout = view.findViewById(R.id.rl_root);
            coverImage = view.findViewById(R.id.iv_cover);
            titleView = view.findViewById(R.id.tv_title);
            contentText = view.findViewById(R.id.tv_content);

            progressBar = view.findViewById(R.id.pb_progress);
            failedUploadText = view.findViewById(R.id.tv_failed_upload_info);
            deleteButton = view.findViewById(R.id.iv_delete);

            progressText = view.findViewById(R.id.tv_progress);
            reuploadText = view.findViewById(R.id.tv_re_upload);

        }
    }


    /**
     * The three state helpers each set the visibility of the same five views, so a recycled holder
     * never keeps controls from its previous state. In the sent state the delete icon is the only
     * one of the five that is shown.
     */
    private void showSentState(MediaAttachViewHolder holder) {
        holder.progressBar.setVisibility(View.GONE);
        holder.progressText.setVisibility(View.GONE);

        holder.failedUploadText.setVisibility(View.GONE);
        holder.reuploadText.setVisibility(View.GONE);

        holder.deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sending shows the progress bar, the percent text and the cancel text, and hides delete and
     * re-upload, so the delete icon is not offered during an upload.
     */
    private void showSendingState(MediaAttachViewHolder holder) {
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressText.setVisibility(View.VISIBLE);

        holder.failedUploadText.setVisibility(View.VISIBLE);
        holder.reuploadText.setVisibility(View.GONE);

        holder.deleteButton.setVisibility(View.GONE);
    }

    /**
     * Failed shows the failure text and re-upload, and hides delete and both progress views.
     */
    private void showFailedState(MediaAttachViewHolder holder) {
        holder.failedUploadText.setVisibility(View.VISIBLE);
        holder.reuploadText.setVisibility(View.VISIBLE);

        holder.deleteButton.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.progressText.setVisibility(View.GONE);

    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
