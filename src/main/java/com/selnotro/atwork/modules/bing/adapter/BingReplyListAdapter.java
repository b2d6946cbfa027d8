/*
 * Lists the replies to a bing as chat messages, using BaseQuickAdapter with one row layout whose
 * content areas are shown or hidden per message kind. The base adapter's convert hook calls
 * bindItem, which fills sender name, avatar, time and the divider, then dispatches by message
 * class to a bind method that calls ReplyItemViewHolder.bindMessage with a MessageViewType to pick
 * the visible area and fill progress. onAvatarClick opens the sender's profile, onContentClick
 * sends image and file taps to BingMediaListener or toggles voice playback, and the four
 * long-click handlers all pass the row position to ReplyOperationListener. Voice state lives in
 * each VoiceMessage's playing flag, and each playback gets its own ReplyVoiceListener that posts
 * icon work to the row.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.component.recyclerview.BaseViewHolder;
import com.selnotro.atwork.listener.ReSendListener;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.model.bing.BingConfirmMessage;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MediaIdentifiable;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.modules.bing.listener.BingMediaListener;
import com.selnotro.atwork.modules.bing.listener.VoicePlaybackListener;
import com.selnotro.atwork.modules.bing.fragment.BingDetailFragment;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.modules.chat.messaging.VoiceRecordPlayer;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.file.util.FileIconUtils;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ChatImageLoader;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.TimeUtils;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class BingReplyListAdapter extends BaseQuickAdapter {

    private Context mContext;

    /**
     * Passed with every message to BingManager.showSenderName when the sender name is shown.
     */
    private String currentDomain;

    /**
     * Receives image and file taps from onContentClick without a null check, so it must be set
     * before content can be clicked.
     */
    private BingMediaListener mediaListener;

    /**
     * Copied into each holder in onCreateViewHolder, so it must be set before holders are created;
     * holders made earlier keep the old value.
     */
    private ReSendListener reSendListener;

    /**
     * The same list handed to the base adapter; positions from getRealPosition index into it in
     * the click handlers.
     */
    public List<PostMessage> messages;


    /**
     * One value per content area of the shared row layout; bindMessage shows the matching area and
     * hides the others.
     */
    private enum MessageViewType {IMAGE, GIF, TEXT, MEDIA, VOICE, BING_CONFIRM};

    /**
     * Called by each of the four long-click handlers with the pressed row's position.
     */
    private ReplyOperationListener operationListener;

    public interface ReplyOperationListener {
        void onItemOperated(int position);
    }

    public static class ReplyItemViewHolder extends BaseViewHolder {

        /**
         * Forwarded to the send status view, and only for messages sent by the logged-in user.
         */
        private ReSendListener reSendListener;

        private RelativeLayout rlItemRoot;
        private ImageView avatarImage;
        private TextView nameText;
        private TextView timeText;
        private FrameLayout contentLayout;
        private FrameLayout gifMessageLayout;
        private ImageView gifTagImage;
        private GifImageView gifImage;
        private ImageView imageMessage;
        private TextView textMessage;
        private RelativeLayout otherMessageLayout;
        private ImageView iconFlag;
        private TextView titleText;
        private TextView contentText;
        private RelativeLayout fileProgressLayout;
        private ProgressBar progressBar;
        private TextView progressText;
        private TextView infoText;
        private TextView confirmText;
        private TextView voiceText;
        private ChatSendStatusView sendStatusView;

        /**
         * Divider under the row, hidden on the last row by bindItem.
         */
        private View bottomLine;

        public ReplyItemViewHolder(View root) {
            super(root);

            rlItemRoot = (RelativeLayout) root.findViewById(R.id.rl_item_root);
            avatarImage = (ImageView) root.findViewById(R.id.chat_left_multipart_avatar);
            nameText = (TextView) root.findViewById(R.id.tv_name);
            timeText = (TextView) root.findViewById(R.id.tv_time);
            contentLayout = (FrameLayout) root.findViewById(R.id.fl_content);
            gifMessageLayout = (FrameLayout) root.findViewById(R.id.fl_gif_message);
            confirmText = (TextView) root.findViewById(R.id.tv_confirm);
            voiceText = (TextView) root.findViewById(R.id.tv_bing_voice);
            gifImage = (GifImageView) root.findViewById(R.id.iv_gif);
            gifTagImage = (ImageView) root.findViewById(R.id.iv_tag_gif);
            imageMessage = (ImageView) root.findViewById(R.id.iv_image_message);
            textMessage = (TextView) root.findViewById(R.id.tv_text_message);
            otherMessageLayout = (RelativeLayout) root.findViewById(R.id.rl_other_message);
            iconFlag = (ImageView) root.findViewById(R.id.tv_icon_flag);
            titleText = (TextView) root.findViewById(R.id.tv_title);
            contentText = (TextView) root.findViewById(R.id.tv_content);
            fileProgressLayout = (RelativeLayout) root.findViewById(R.id.rl_file_progress);
            progressBar = (ProgressBar) root.findViewById(R.id.pb_progress);
            progressText = (TextView) root.findViewById(R.id.tv_progress);
            infoText = (TextView) root.findViewById(R.id.tv_info);
            sendStatusView = (ChatSendStatusView) root.findViewById(R.id.chat_send_status);

            bottomLine = root.findViewById(R.id.v_bottom_line);
        }

        public void setReSendListener(ReSendListener reSendListener) {
            this.reSendListener = reSendListener;
        }

        /**
         * Every row uses the same layout and may be recycled from another message type, so each
         * branch sets the visibility of every content area it can touch.
         */
        public void bindMessage(MessageViewType type, PostMessage message) {

            // Only the logged-in user's own messages show a send status with resend; replies from
            // others hide it.
            if (User.isLoginUser(AtworkApplication.appContext, message.from)) {
                sendStatusView.setVisibility(View.VISIBLE);
                sendStatusView.setChatPostMessage(message);
                sendStatusView.setReSendListener(reSendListener);

            } else {
                sendStatusView.hideStatus();
            }

            // IMAGE and GIF leave the file progress layout and info text to bindImageProgress,
            // which makes both visible.
            if (MessageViewType.IMAGE == type) {
                imageMessage.setVisibility(View.VISIBLE);
                textMessage.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                gifMessageLayout.setVisibility(View.GONE);
                confirmText.setVisibility(View.GONE);
                voiceText.setVisibility(View.GONE);
                bindImageProgress((ImageChatMessage) message);

            } else if (MessageViewType.TEXT == type) {
                textMessage.setVisibility(View.VISIBLE);
                imageMessage.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                gifMessageLayout.setVisibility(View.GONE);
                confirmText.setVisibility(View.GONE);
                voiceText.setVisibility(View.GONE);
                fileProgressLayout.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);

            } else if (MessageViewType.GIF == type){
                gifMessageLayout.setVisibility(View.VISIBLE);
                textMessage.setVisibility(View.GONE);
                imageMessage.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                confirmText.setVisibility(View.GONE);
                voiceText.setVisibility(View.GONE);
                bindImageProgress((ImageChatMessage) message);

            } else if (MessageViewType.VOICE == type) {
                voiceText.setVisibility(View.VISIBLE);
                gifMessageLayout.setVisibility(View.GONE);
                textMessage.setVisibility(View.GONE);
                imageMessage.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                confirmText.setVisibility(View.GONE);
                fileProgressLayout.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);

            } else if (MessageViewType.BING_CONFIRM == type) {
                confirmText.setVisibility(View.VISIBLE);
                voiceText.setVisibility(View.GONE);
                gifMessageLayout.setVisibility(View.GONE);
                textMessage.setVisibility(View.GONE);
                imageMessage.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                fileProgressLayout.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);

            } else if (MessageViewType.MEDIA == type) {

                otherMessageLayout.setVisibility(View.VISIBLE);
                imageMessage.setVisibility(View.GONE);
                textMessage.setVisibility(View.GONE);
                gifMessageLayout.setVisibility(View.GONE);
                confirmText.setVisibility(View.GONE);
                voiceText.setVisibility(View.GONE);

                if (message instanceof FileChatMessage) {
                    bindFileProgress((FileChatMessage) message);

                } else {
                    fileProgressLayout.setVisibility(View.GONE);
                    infoText.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The bar and percentage show while an image is uploading in a message still being sent,
         * or while it downloads. For example, SENDING with chatStatus Sending and progress 30
         * shows "30%", while SENDING after chatStatus has left Sending hides them and keeps only
         * the layout and info text.
         */
        public void bindImageProgress(ImageChatMessage imageChatMessage) {
            fileProgressLayout.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.VISIBLE);
            if ((imageChatMessage.fileStatus.equals(FileStatus.SENDING) && imageChatMessage.chatStatus.equals(MessageStatus.Sending)) || imageChatMessage.fileStatus.equals(FileStatus.DOWNLOADING)) {
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                progressBar.setProgress(imageChatMessage.progress);
                progressText.setText(imageChatMessage.progress + "%");
            } else {
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            }
        }

        /**
         * Same rule as bindImageProgress, read from the file message's status and progress fields.
         */
        public void bindFileProgress(FileChatMessage fileChatMessage) {
            fileProgressLayout.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.VISIBLE);
            if ((fileChatMessage.fileStatus.equals(FileStatus.SENDING) && fileChatMessage.chatStatus.equals(MessageStatus.Sending)) || fileChatMessage.fileStatus.equals(FileStatus.DOWNLOADING)) {
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                progressBar.setProgress(fileChatMessage.progress);
                progressText.setText(fileChatMessage.progress + "%");
            } else {
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            }
        }
    }

    public BingReplyListAdapter(Context context, List<PostMessage> postMessages, String currentDomain, ReplyOperationListener listener) {
        // The base adapter inflates item_bing_msg_list for every row and binds items from this
        // list through convert.
        super(R.layout.item_bing_msg_list, postMessages);
        this.mContext = context;
        this.currentDomain = currentDomain;
        this.messages = postMessages;
        this.operationListener = listener;

    }

    public void setReSendListener(ReSendListener reSendListener) {
        this.reSendListener = reSendListener;
    }

    public void setMediaListener(BingMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    @Override
    public ReplyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast relies on the base adapter producing a ReplyItemViewHolder for this adapter.
        ReplyItemViewHolder holder = (ReplyItemViewHolder) super.onCreateViewHolder(parent, viewType);

        // Listeners are wired only when the row view has rl_item_root; holders without it are
        // returned with no click, long-click or resend wiring.
        if (holder.rlItemRoot != null) {
            holder.setReSendListener(reSendListener);
            setLongClickListeners(holder);
            holder.avatarImage.setOnClickListener(ReplyItemClickListener.create(this, holder));
            holder.contentLayout.setOnClickListener(ReplyItemContentClickListener.create(this, holder));
        }

        return holder;
    }

    /**
     * Reads the message at click time, fetches its sender by id and domain asynchronously, then
     * opens PersonalInfoActivity on success or passes the error code and text to ErrorHandler.
     */
    void onAvatarClick(ReplyItemViewHolder holder, View view) {
        PostMessage message = messages.get(holder.getRealPosition());

        UserManager.getInstance().fetchUserById(mContext, message.from, message.mFromDomain, new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                mContext.startActivity(PersonalInfoActivity.newIntent(mContext, user));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    void onContentClick(ReplyItemViewHolder holder, View view) {
        // When KeyboardUtil.isFastClick(500) reports true the tap is ignored entirely.
        if (!KeyboardUtil.isFastClick(500)) {
            PostMessage message = messages.get(holder.getRealPosition());

            // Images and files go to mediaListener, voice toggles playback, and any other message
            // type does nothing on tap.
            if (message instanceof ImageChatMessage) {
                mediaListener.onImageClick((ImageChatMessage) message);
            } else if (message instanceof FileChatMessage) {
                mediaListener.onFileClick((FileChatMessage) message);
            } else if (message instanceof VoiceMessage) {
                VoiceMessage voiceMessage = (VoiceMessage)message;
                // Stopping clears the flag right away, so the next bind of this row draws the play
                // icon.
                if (voiceMessage.playing) {
                    VoiceRecordPlayer.stopPlaying();
                    voiceMessage.playing = false;
                } else {
                    playVoice(holder, voiceMessage);
                }
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        // The base adapter's bind hook; the casts assume this adapter's holders and PostMessage
        // items.
        bindItem((ReplyItemViewHolder) baseViewHolder, (PostMessage) o);
    }

    protected void bindItem(ReplyItemViewHolder holder, PostMessage message) {
        // A null item leaves the row showing whatever it was last bound to.
        if (null == message) {
            return;
        }

        int position = holder.getRealPosition();

        // 显示用户名称
        BingManager.getInstance().showSenderName(holder.nameText, message, currentDomain);
        AvatarLoader.showUserAvatar(holder.avatarImage, message.from, message.mFromDomain,false, true);

        // deliveryTime is shown as a detailed relative time rather than a fixed timestamp.
        holder.timeText.setText(TimeUtils.getDetailedRelativeTime(AtworkApplication.appContext, message.deliveryTime));

        // The last row hides its divider; with 5 items the row at position 4 has none and
        // positions 0 to 3 show it.
        if (position == getItemCount() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        // Dispatch is by class, and anything not matched here falls through to the media layout.
        if (message instanceof ImageChatMessage) {
            bindImageMessage((ImageChatMessage) message, holder);

        } else if (message instanceof TextChatMessage) {
            bindTextMessage((TextChatMessage) message, holder);

        } else if (message instanceof BingConfirmMessage) {
            bindConfirmMessage((BingConfirmMessage) message, holder);

        } else if (message instanceof VoiceMessage) {
            bindVoiceMessage((VoiceMessage)message, holder);

        } else {

            // Any other type shows the media layout; only file messages and business cards with a
            // Link body fill its icon and texts.
            holder.bindMessage(MessageViewType.MEDIA, message);

            if (message instanceof FileChatMessage) {
                bindFileMessage((FileChatMessage) message, holder);

            } else if (message instanceof BusinessCardChatMessage) {
                BusinessCardChatMessage businessCardChatMessage = (BusinessCardChatMessage) message;
                // The body type string is compared, ignoring case, with the name of the Link enum
                // constant.
                if (BusinessCardChatMessage.ChatBodyType.Link.toString().equalsIgnoreCase(businessCardChatMessage.getBodyType())) {
                    bindLinkMessage(holder, businessCardChatMessage);
                }
            }
        }
    }

    /**
     * Four views of the row each get a long-click handler, and every one ends in
     * operationListener.onItemOperated with the same position.
     */
    private void setLongClickListeners(ReplyItemViewHolder holder) {
        holder.contentText.setOnLongClickListener(ReplyItemContentLongClickListener.create(this, holder));
        holder.rlItemRoot.setOnLongClickListener(ReplyItemRootLongClickListener.create(this, holder));
        holder.contentLayout.setOnLongClickListener(ReplyItemFrameLongClickListener.create(this, holder));
        holder.textMessage.setOnLongClickListener(ReplyItemLongClickListener.create(this, holder));
    }

    /**
     * Returning true consumes the long press, so no ordinary click follows it.
     */
    boolean onTextLongClick(ReplyItemViewHolder holder, View view) {
        operationListener.onItemOperated(holder.getRealPosition());
        return true;
    }

    /**
     * Same effect as onTextLongClick, for long presses on the content frame.
     */
    boolean onFrameLongClick(ReplyItemViewHolder holder, View view) {
        operationListener.onItemOperated(holder.getRealPosition());
        return true;
    }

    /**
     * Same effect as onTextLongClick, for long presses on the row root.
     */
    boolean onRootLongClick(ReplyItemViewHolder holder, View view) {
        operationListener.onItemOperated(holder.getRealPosition());
        return true;
    }

    /**
     * Same effect as onTextLongClick, for long presses on the media content text.
     */
    boolean onContentLongClick(ReplyItemViewHolder holder, View view) {
        operationListener.onItemOperated(holder.getRealPosition());
        return true;
    }

    private void playVoice(ReplyItemViewHolder holder, VoiceMessage voiceMessage) {
        // While a VoIP meeting is being handled, playback is refused and a toast explains why.
        if (VoipCallUtils.isHandlingVoipMeeting()) {
            ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }

        // A voice whose media id is still uploading is skipped silently, and its flag stays false.
        if (!UploadManager.isUploading(voiceMessage.getMediaId())) {

            // The flag is set before playback starts, so a rebind during playback draws the stop
            // icon.
            voiceMessage.playing = true;

            // A new listener is made for each playback and bound to this holder, so its callbacks
            // update this row's voice view.
            VoiceRecordPlayer.playBingMessage(mContext, voiceMessage, new ReplyVoiceListener(holder));
        }
    }

    /**
     * Follows the playback of one reply's voice and switches the row's icon.
     */
    class ReplyVoiceListener implements VoicePlaybackListener {

        /**
         * The row whose voice icon this playback switches.
         */
        private final ReplyItemViewHolder holder;

        ReplyVoiceListener(ReplyItemViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void start() {
            // Posted through the view so the work runs on the UI thread, whichever thread the
            // player calls from.
            holder.voiceText.post(ReplyLoadTask.create(this, holder));
        }

        @Override
        public void onPlaybackEnd(MediaIdentifiable voiceMessage) {
            // The refresh is posted the same way; afterwards a VoiceMessage end is also broadcast
            // through BingDetailFragment, while other MediaIdentifiable types get only the
            // refresh.
            holder.voiceText.post(ReplyRefreshTask.create(this, holder));

            if (voiceMessage instanceof VoiceMessage) {
                BingDetailFragment.broadcastStopVoice((VoiceMessage)voiceMessage);
            }
        }

        /**
         * Puts the stop drawable on the left of the voice text, leaving the other sides empty.
         */
        void showStopIcon(ReplyItemViewHolder holder) {
            holder.voiceText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.icon_bing_voice_stop),
                    null, null, null);
        }

        /**
         * Puts the play drawable on the left of the voice text, leaving the other sides empty.
         */
        void showPlayIcon(ReplyItemViewHolder holder) {
            holder.voiceText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.icon_bing_voice_play),
                    null, null, null);
        }
    }

    /**
     * Fills the media layout with the icon for this message, the file name and the formatted size.
     */
    private void bindFileMessage(FileChatMessage fileChatMessage, ReplyItemViewHolder holder) {
        holder.iconFlag.setImageResource(FileIconUtils.getMessageIcon(fileChatMessage));
        holder.titleText.setText(fileChatMessage.name);
        holder.contentText.setText(ChatFileUtils.formatFileSize(fileChatMessage.size));
    }

    private void bindLinkMessage(ReplyItemViewHolder holder, BusinessCardChatMessage businessCardChatMessage) {
        // A non-empty cover URL is loaded directly; otherwise the cover media id is loaded through
        // displayFormatted, with the same placeholder either way.
        if (!TextUtils.isEmpty(businessCardChatMessage.getChatBody().mCoverUrl)) {
            ImageLoader.displayImage(businessCardChatMessage.getChatBody().mCoverUrl, holder.iconFlag, ImageLoader.placeholderOptions(R.mipmap.icon_copy_chat, R.mipmap.icon_copy_chat));
        } else {
            ImageLoader.displayFormatted(businessCardChatMessage.getChatBody().coverMediaId, holder.iconFlag, ImageLoader.placeholderOptions(R.mipmap.icon_copy_chat, R.mipmap.icon_copy_chat));
        }

        // With a title, the title goes on top and the URL below; without one, the URL moves to the
        // title line and the content is cleared so recycled text does not remain.
        if (!TextUtils.isEmpty(businessCardChatMessage.getChatBody().title)) {
            holder.titleText.setText(businessCardChatMessage.getChatBody().title);
            holder.contentText.setText(businessCardChatMessage.getChatBody().url);

        } else {
            holder.titleText.setText(businessCardChatMessage.getChatBody().url);
            holder.contentText.setText("");
        }
    }

    private void bindTextMessage(TextChatMessage textChatMessage, ReplyItemViewHolder holder) {

        holder.bindMessage(MessageViewType.TEXT, textChatMessage);

        // The message text is turned into a SpannableString by BurnStateManager, which also
        // receives the target view.
        SpannableString text = BurnStateManager.getInstance().buildSpannableText(mContext, holder.textMessage, textChatMessage.text);

        holder.textMessage.setText(text);
    }

    private void bindImageMessage(ImageChatMessage imageChatMessage, ReplyItemViewHolder holder) {

        // GIFs use their own layout, and the view is tagged with the delivery id so it carries the
        // message it was bound for while the GIF loads with progress.
        if (imageChatMessage.isGif){
            holder.bindMessage(MessageViewType.GIF, imageChatMessage);
            holder.gifImage.setTag(imageChatMessage.deliveryId);
            ChatImageLoader.loadWithProgress(mContext, holder.gifImage, holder.gifTagImage, imageChatMessage);
        }else {
            holder.bindMessage(MessageViewType.IMAGE, imageChatMessage);
            ChatImageLoader.loadMessageImage(imageChatMessage, holder.imageMessage);
        }

    }

    private void bindConfirmMessage(BingConfirmMessage confirmMessage, ReplyItemViewHolder holder) {
        // Only switches to the confirm area; this method sets no text on it.
        holder.bindMessage(MessageViewType.BING_CONFIRM, confirmMessage);
    }

    private void bindVoiceMessage(VoiceMessage voiceMessage, ReplyItemViewHolder holder) {

        holder.bindMessage(MessageViewType.VOICE, voiceMessage);

        // The duration is followed by a double quote; a duration of 12 shows 12".
        holder.voiceText.setText(voiceMessage.duration + "\"");
        // The icon follows the playing flag, so after onContentClick stops playback, the next bind
        // shows play again.
        if (voiceMessage.playing) {
            holder.voiceText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.icon_bing_voice_stop),
                    null, null, null);
        } else {
            holder.voiceText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.mipmap.icon_bing_voice_play),
                    null, null, null);
        }
    }
}
