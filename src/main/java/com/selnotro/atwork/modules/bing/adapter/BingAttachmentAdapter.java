/*
 * Shows hyperlinks and file attachments of a bing in a RecyclerView, one row per entry of the list
 * handed to the constructor. Each row gets a click listener when its holder is created, and
 * onItemClick maps the clicked position back to its item and hands it to the
 * BingAttachmentListener as a hyperlink, an image attachment or another file attachment. Binding
 * sets the title for every item. Hyperlinks then get a cover image loaded from a URL plus their
 * content text, while attachments get a file-type icon, a formatted size and, unless the adapter
 * is read-only, a download status with progress while downloading.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.modules.bing.listener.BingAttachmentListener;
import com.selnotro.atwork.modules.file.util.FileIconUtils;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.utils.ImageLoader;

import java.util.List;

public class BingAttachmentAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflater;

    public Context mContext;

    /**
     * When true, attachment rows hide the progress bar, percentage and status text, so only the
     * icon, title and size remain.
     */
    private boolean readOnly;

    /**
     * Kept as given, not copied; getItemCount, onItemClick and onBindViewHolder all index it
     * directly, so changes to it need an adapter notify call to keep positions in step.
     */
    private List<BingItem> items;

    /**
     * Dereferenced without a null check in onItemClick, so it must be set before the first row can
     * be tapped.
     */
    private BingAttachmentListener attachmentListener;

    /**
     * Caches the six views of one attachment row so binding does not look them up again on each
     * bind.
     */
    static class AttachmentViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverImage;
        public TextView titleText;
        public TextView contentText;
        public ProgressBar progressBar;
        public TextView statusText;
        public TextView progressText;

        public AttachmentViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_progress);
            statusText = (TextView) itemView.findViewById(R.id.tv_download_status);
            progressText = (TextView) itemView.findViewById(R.id.tv_progress);
        }
    }

    public BingAttachmentAdapter(Context context, List<BingItem> items, boolean readOnly) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.items = items;
        this.readOnly = readOnly;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only for layout params.
        View view = mInflater.inflate(R.layout.item_detail_bing_media_attach, parent, false);
        AttachmentViewHolder holder = new AttachmentViewHolder(view);

        // The listener is made once per holder rather than per bind, so the position has to be
        // read at click time.
        view.setOnClickListener(BingDetailMediaClickListener.create(this, holder));

        return holder;
    }

    void onItemClick(AttachmentViewHolder holder, View view) {
        // NO_POSITION means the row is being removed or the data changed since the last layout, so
        // the click is dropped instead of indexing a stale slot.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        BingItem bingItem = items.get(position);

        // A BingItem that is neither a hyperlink nor an attachment is ignored on click.
        if (bingItem instanceof BingHyperlink) {

            BingHyperlink hyperlink = (BingHyperlink)bingItem;
            attachmentListener.onHyperlinkClick(hyperlink);

        } else if (bingItem instanceof BingAttachment) {

            BingAttachment file = (BingAttachment) bingItem;
            // Image files take the image callback; every other attachment takes the file callback.
            if (file.isImageFile()) {
                attachmentListener.onImageAttachmentClick(file);

            } else {
                attachmentListener.onFileAttachmentClick(file);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final AttachmentViewHolder viewHolder = (AttachmentViewHolder)holder;

        final BingItem bingItem = items.get(position);
        // The title is set for every item before the type-specific binding; the type branches
        // below then fill cover, content and status.
        viewHolder.titleText.setText(bingItem.getTitle());

        if (bingItem instanceof BingHyperlink) {
            bindHyperlink(viewHolder, (BingHyperlink) bingItem);

        } else if (bingItem instanceof BingAttachment) {
            bindAttachment(viewHolder, (BingAttachment)bingItem);
        }
    }

    public void setAttachmentListener(BingAttachmentListener attachmentListener) {
        this.attachmentListener = attachmentListener;
    }

    private void bindAttachment(AttachmentViewHolder holder, BingAttachment bingAttachment) {

        // The icon comes from the file type and the content line shows the formatted size instead
        // of a description.
        holder.coverImage.setImageResource(FileIconUtils.getIconForFileType(bingAttachment.getFileType()));
        holder.contentText.setText(ChatFileUtils.formatFileSize(bingAttachment.mSize));

        if (readOnly) {
            setStatusVisibility(holder, View.GONE);

        } else {

            // Downloaded, not downloaded and failed show only the status text; hideProgress also
            // makes the status text visible again after a recycled row had it hidden.
            if (FileStatus.DOWNLOADED == bingAttachment.mDownloadStatus) {
                hideProgress(holder);
                holder.statusText.setText(R.string.file_transfer_status_downloaded);

            } else if (FileStatus.NOT_DOWNLOAD == bingAttachment.mDownloadStatus) {
                hideProgress(holder);
                holder.statusText.setText(R.string.file_transfer_status_not_download);

            } else if (FileStatus.DOWNLOAD_FAIL == bingAttachment.mDownloadStatus) {
                hideProgress(holder);
                holder.statusText.setText(R.string.file_transfer_status_download_fail);

            } else if (FileStatus.DOWNLOADING == bingAttachment.mDownloadStatus) {
                // Downloading shows bar, percentage and status together; for example, progress 42
                // sets the bar to 42 and the text to "42%".
                setStatusVisibility(holder, View.VISIBLE);
                holder.progressBar.setProgress(bingAttachment.getProgress());
                holder.progressText.setText(bingAttachment.getProgress() + "%");
                holder.statusText.setText(R.string.file_transfer_status_downloading);
            }
        }
    }

    private void bindHyperlink(AttachmentViewHolder holder, BingHyperlink bingHyperlink) {
        // The same placeholder is used while the cover loads and when it fails.
        ImageLoader.displayImage(bingHyperlink.mCoverUrl, holder.coverImage, ImageLoader.placeholderOptions(R.mipmap.icon_copy_chat, R.mipmap.icon_copy_chat));
        holder.contentText.setText(bingHyperlink.getContent());

        // Hyperlinks have no download state, so all three status views are hidden.
        setStatusVisibility(holder, View.GONE);
    }

    private void setStatusVisibility(AttachmentViewHolder holder, int visibility) {
        holder.progressBar.setVisibility(visibility);
        holder.progressText.setVisibility(visibility);
        holder.statusText.setVisibility(visibility);
    }

    /**
     * Unlike setStatusVisibility(holder, View.GONE), this keeps the status text visible and hides
     * only the progress bar and percentage.
     */
    private void hideProgress(AttachmentViewHolder holder) {
        holder.progressBar.setVisibility(View.GONE);
        holder.progressText.setVisibility(View.GONE);
        holder.statusText.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
