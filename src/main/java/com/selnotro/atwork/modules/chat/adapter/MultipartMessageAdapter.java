/*
 * Shows a list of chat messages as detail rows, each with sender name, relative delivery time, an
 * avatar and one content area. onBindViewHolder fills the shared header fields, then picks a bind
 * method by the message's runtime type. Each bind method calls MessageViewHolder.setContentType so
 * only one content subview stays visible. Clicks on the content area go to the ItemClickListener
 * as the row's current adapter position. The message list is used directly, never copied, and is
 * read again on each bind and count.
 */
package com.selnotro.atwork.modules.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.EmployeeManager;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.modules.file.util.FileIconUtils;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ChatImageLoader;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class MultipartMessageAdapter extends RecyclerView.Adapter{

    private Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Read directly by getItemCount and every bind, so the owner must call the RecyclerView notify
     * methods after changing this list.
     */
    private List<PostMessage> messages;
    private MultipartMessageAdapter.ItemClickListener listener;

    public MultipartMessageAdapter(Context context, List<PostMessage> messages, MultipartMessageAdapter.ItemClickListener listener){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.messages = messages;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take layout params from the
        // RecyclerView without being added to it; RecyclerView attaches the row itself.
        final View view = mInflater.inflate(R.layout.item_msg_detail_list, parent, false);
        MultipartMessageAdapter.MessageViewHolder holder = new MultipartMessageAdapter.MessageViewHolder(view);

        // The click listener is set once per holder here rather than in onBindViewHolder. The
        // position is looked up when the click happens, so one listener serves every message the
        // recycled holder later shows.
        holder.contentLayout.setOnClickListener(v -> {
            // report the click to the monitoring agent
            List<Object> args = new ArrayList<>();
            args.add(v);
            MobileDispatcher.monitorListener(args,
                    "com/selnotro/atwork/modules/chat/adapter/MultipartMessageAdapter$$Lambda$1", "onClick",
                    "onClick(Landroid/view/View;)V");
            onHolderClick(holder, v);
        });

        return holder;
    }

    void onHolderClick(MultipartMessageAdapter.MessageViewHolder holder, View v) {
        // getAdapterPosition reflects moves and inserts since the last bind. It can be
        // RecyclerView.NO_POSITION (-1) while a change is pending, and that value goes to the
        // listener unchanged.
        listener.onItemClick(holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PostMessage message = messages.get(position);
        if (message != null) {
            MultipartMessageAdapter.MessageViewHolder messageHolder = (MultipartMessageAdapter.MessageViewHolder) holder;
            // The name used inside the discussion wins when it is non-empty; otherwise the plain
            // name is shown.
            if(!StringUtils.isEmpty(message.mMyNameInDiscussion)){
                messageHolder.nameView.setText(message.mMyNameInDiscussion);
            }else{
                messageHolder.nameView.setText(message.mMyName);
            }
            messageHolder.timeView.setText(TimeUtils.getDetailedRelativeTime(AtworkApplication.appContext, message.deliveryTime));

            // Runs before the content type is chosen because it reads the previous list entry, not
            // this row's content.
            bindAvatar(messageHolder, message, position);

            // Only the last row drops the divider and shows the end marker. Both views are set on
            // every bind so a recycled row doesn't keep the last-row state.
            if(position == getItemCount() - 1){
                messageHolder.bottomLine.setVisibility(View.GONE);
                messageHolder.endLine.setVisibility(View.VISIBLE);
            }else{
                messageHolder.bottomLine.setVisibility(View.VISIBLE);
                messageHolder.endLine.setVisibility(View.GONE);
            }

            // Order matters: image is tested before text, and any other ChatPostMessage falls to
            // the final video branch. A type matched by an earlier test never reaches the later
            // ones.
            if(message instanceof ImageChatMessage ){
                bindImageMessage((ImageChatMessage) message, messageHolder);

            }else if (message instanceof TextChatMessage) {
                bindTextMessage((TextChatMessage)message, messageHolder);

            }else{
                // Set once for the whole group, because file, link, org-invite and video rows all
                // fill the same icon, title and content views.
                messageHolder.setContentType(ContentType.MEDIA);
                if(message instanceof FileChatMessage){
                    bindFileMessage((FileChatMessage)message, messageHolder);
                }else if(message instanceof BusinessCardChatMessage){
                    BusinessCardChatMessage chatMessage = (BusinessCardChatMessage) message;
                    // Body type strings are compared case-insensitively with the enum constant
                    // names. A business card with any other body type leaves the three views as
                    // they are.
                    if (BusinessCardChatMessage.ChatBodyType.Link.toString().equalsIgnoreCase(chatMessage.getBodyType())) {
                        bindLinkMessage(messageHolder, chatMessage);
                    } else if (BusinessCardChatMessage.ChatBodyType.OrgInviteBody.toString().equalsIgnoreCase(chatMessage.getBodyType())) {
                        bindOrgInviteMessage(messageHolder, chatMessage);
                    }
                }else if(message instanceof ChatPostMessage){
                    bindVideoMessage((ChatPostMessage) message, messageHolder);
                }

            }

        }
    }

    /**
     * Hides the avatar when the previous entry has an equal 'from'. For example, with senders A,
     * A, B, row 1 becomes INVISIBLE and rows 0 and 2 load their avatars. INVISIBLE rather than
     * GONE keeps the space, so grouped rows stay aligned.
     */
    private void bindAvatar(MessageViewHolder holder, PostMessage message, int position) {
        boolean similarPre = false;
        if (position > 0) {
            if (messages.get(position - 1).from.equals(message.from)) {
                similarPre = true;
            }
        }

        if (similarPre) {
            //同上,隐藏
            holder.avatarView.setVisibility(View.INVISIBLE);
        } else {
            AvatarLoader.showUserAvatarUrl(message.mMyAvatar, holder.avatarView, true, true);
            holder.avatarView.setVisibility(View.VISIBLE);
        }

    }

    private void bindFileMessage(FileChatMessage message, MessageViewHolder holder) {

        // The icon is chosen from the message itself, and the size goes through
        // ChatFileUtils.formatFileSize to give readable text.
        holder.iconView.setImageResource(FileIconUtils.getMessageIcon(message));
        holder.titleView.setText(message.name);
        holder.contentView.setText(ChatFileUtils.formatFileSize(message.size));

    }

    private void bindVideoMessage(ChatPostMessage message, MessageViewHolder holder){
        holder.titleView.setText(R.string.video2);
        holder.iconView.setImageResource(R.mipmap.icon_b_video);
        // Cleared explicitly because a recycled holder may still show a file size or URL from an
        // earlier bind.
        holder.contentView.setText("");
    }

    /**
     * When mOrgName is non-empty, contentView ends up showing the invite_you string built around
     * that name. The first setText is overwritten. With an empty name it ends up blank. The title
     * text comes from EmployeeManager.
     */
    private void bindOrgInviteMessage(MessageViewHolder holder, BusinessCardChatMessage chatMessage) {
        AvatarLoader.showUserAvatarUrl(chatMessage.getChatBody().mOrgAvatar, holder.iconView, false, false);
        if (!TextUtils.isEmpty(chatMessage.getChatBody().mOrgName)) {
            holder.contentView.setText(chatMessage.getChatBody().mOrgName);
        } else {
            holder.contentView.setText("");
        }

        EmployeeManager.getInstance().bindInviteText(chatMessage, holder.titleView);
        if (!TextUtils.isEmpty(chatMessage.getChatBody().mOrgName)) {
            holder.contentView.setText(mContext.getString(R.string.invite_you, chatMessage.getChatBody().mOrgName));
        }
    }

    private void bindLinkMessage(MessageViewHolder holder, BusinessCardChatMessage chatMessage) {

        // A non-empty cover URL is loaded directly; otherwise coverMediaId is loaded. Both paths
        // use the same copy icon for placeholder and failure.
        if (!TextUtils.isEmpty(chatMessage.getChatBody().mCoverUrl)) {
            ImageLoader.displayImage(chatMessage.getChatBody().mCoverUrl, holder.iconView, ImageLoader.placeholderOptions(R.mipmap.icon_copy_chat, R.mipmap.icon_copy_chat));
        } else {
            ImageLoader.displayFormatted(chatMessage.getChatBody().coverMediaId, holder.iconView, ImageLoader.placeholderOptions(R.mipmap.icon_copy_chat, R.mipmap.icon_copy_chat));
        }

        // With a title, the URL moves to the second line. Without one, the URL becomes the title
        // and the second line is cleared.
        if (!TextUtils.isEmpty(chatMessage.getChatBody().title)) {
            holder.titleView.setText(chatMessage.getChatBody().title);
            holder.contentView.setText(chatMessage.getChatBody().url);
        }else {
            holder.titleView.setText(chatMessage.getChatBody().url);
            holder.contentView.setText("");
        }

    }

    private void bindTextMessage(TextChatMessage message, MessageViewHolder holder) {
        holder.setContentType(ContentType.TEXT);

        // BurnStateManager builds the styled text from the raw message text, and it is given the
        // target TextView as well as the string.
        SpannableString spannableString = BurnStateManager.getInstance().buildSpannableText(mContext, holder.textView, message.text);
        holder.textView.setText(spannableString);
    }

    private void bindImageMessage(ImageChatMessage message, MessageViewHolder holder) {
        if (message.isGif) {
            holder.setContentType(ContentType.GIF);
            // Tagging the GIF view with the delivery id marks which message it is currently bound
            // to before the progress-reporting load starts.
            holder.gifView.setTag(message.deliveryId);
            ChatImageLoader.loadWithProgress(mContext,holder.gifView, holder.gifTagView, message);

        } else {
            holder.setContentType(ContentType.IMAGE);
            ChatImageLoader.loadMessageImage(message, holder.imageView);

        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Selects which content subview a row shows. MEDIA and VOICE both fall to the generic
     * icon/title/content layout in setContentType.
     */
    private enum ContentType {
        IMAGE, GIF, TEXT, MEDIA, VOICE
    }

    /**
     * Looks up every subview once when the row is inflated. The click listener and bind code reuse
     * these references on every bind.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder{
        private ImageView avatarView;
        private TextView nameView;
        private TextView timeView;

        private FrameLayout contentLayout;
        private FrameLayout gifContainer;
        private GifImageView gifView;
        private ImageView gifTagView;
        private ImageView imageView;
        private TextView textView;
        private RelativeLayout otherMessageLayout;
        private ImageView iconView;
        private TextView titleView;
        private TextView contentView;


        private View bottomLine;
        private View endLine;


        public MessageViewHolder(View view){
            super(view);

            avatarView = (ImageView) view.findViewById(R.id.chat_left_multipart_avatar);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            contentLayout = (FrameLayout) view.findViewById(R.id.fl_content);
            gifContainer = (FrameLayout) view.findViewById(R.id.fl_gif_message);
            gifView = (GifImageView) view.findViewById(R.id.iv_gif);
            gifTagView = (ImageView) view.findViewById(R.id.iv_tag_gif);
            imageView = (ImageView) view.findViewById(R.id.iv_image_message);
            textView = (TextView) view.findViewById(R.id.tv_text_message);
            otherMessageLayout = (RelativeLayout) view.findViewById(R.id.rl_other_message);
            iconView = (ImageView) view.findViewById(R.id.tv_icon_flag);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            contentView = (TextView) view.findViewById(R.id.tv_content);

            bottomLine = view.findViewById(R.id.v_bottom_line);
            endLine  = view.findViewById(R.id.rl_end);

        }

        /**
         * Shows exactly one of the four content containers and hides the other three. Every branch
         * sets all four, so no visibility leaks from a previous bind of a recycled row.
         */
        public void setContentType(ContentType type) {
            if (ContentType.IMAGE == type) {
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                gifContainer.setVisibility(View.GONE);
            } else if (ContentType.TEXT == type) {
                textView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
                gifContainer.setVisibility(View.GONE);
            } else if (ContentType.GIF ==  type) {
                gifContainer.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                otherMessageLayout.setVisibility(View.GONE);
            } else {
                otherMessageLayout.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                gifContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives the adapter position of a clicked content area, which can be
     * RecyclerView.NO_POSITION.
     */
    public interface ItemClickListener{
        void onItemClick(int position);
    }
}
