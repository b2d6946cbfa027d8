/*
 * Loads, builds and rewrites saved chat records, each kept as a file whose path is the app root
 * path joined with the record's deliveryId. Loading reads that file, first downloading it by
 * mFileId when it is absent, then parses and sorts the messages on a pool thread and reports
 * through LoadCallback on the main thread. Saving first runs prepareChatRecord, which fills the
 * record in place from the session of its first message, then writes its messages as JSON to the
 * same path.
 */
package com.selnotro.atwork.modules.chat.messaging;

import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;

import com.selnotro.atwork.infrastructure.utils.chat.UserInfoResolver;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.net.FileTransferClient;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.ChatRecordFiles;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.file.Base64Bytes;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.utils.ShowListUtils;
import com.selnotro.atwork.utils.watermark.WatermarkHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ChatMessageHelper {

    /**
     * onStart runs at once on the calling thread, and the file work then runs on the shared pool.
     * A missing file with no mFileId, a failed download, or a null or empty parsed list all end in
     * onError. Otherwise the sorted list replaces chatRecord.mMsgList before onLoaded.
     */
    @SuppressLint("StaticFieldLeak")
    public static void loadMessages(final Context context, final MultipartChatMessage chatRecord, final LoadCallback loadCallback) {
        loadCallback.onStart();

        new AsyncTask<Void, Void, List<PostMessage>>() {
            @Override
            protected List<PostMessage> doInBackground(Void... params) {
                String filePath = ChatMessageHelper.getChatFilePath(context, chatRecord.deliveryId);

                if (!FileUtils.isFileExist(filePath)) {
                    if(StringUtils.isEmpty(chatRecord.mFileId)) {
                        return null;
                    }

                    // Triggers onProgressUpdate, and so onProgress, on the main thread before the
                    // blocking download starts; a file already on disk never reaches this.
                    publishProgress();
                    // The record file is a media upload: the URL template takes its id first, then the access token.
                    String fileUrl = String.format(ApiConfig.getInstance().getMediaDownloadUrl(), chatRecord.mFileId, AccountManager.getInstance().getAccessToken(context));
                    if (!FileTransferClient.getInstance().downloadFile(UUID.randomUUID().toString(), fileUrl, null, filePath, AppConfig.DOWNLOAD_OPTION).isSuccess()) {
                        return null;
                    }
                }

                // new String(bytes) decodes with the platform default charset, the same charset
                // getBytes() uses in the save paths below.
                String fileContent = new String(Base64Bytes.readBytes(filePath));
                List<PostMessage> messageList = ChatRecordFiles.readMessages(context, fileContent);
                // Sorts by PostMessage's natural order, the same order fillSenderInfo applies
                // before a save.
                Collections.sort(messageList);

                return messageList;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                loadCallback.onProgress();
            }

            @Override
            protected void onPostExecute(List<PostMessage> messageList) {
                if (!CollectionUtils.isEmpty(messageList)) {
                    chatRecord.mMsgList = messageList;

                    loadCallback.onLoaded(messageList);
                } else {
                    loadCallback.onError();
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Uses the first and last entries in list order and formats each with the short date pattern.
     * A null or empty list gives an empty string. One entry, or first and last on the same
     * formatted day, gives one date; different days give "first ~ last".
     */
    public static String getDeliveryTimeRange(List<PostMessage> messageList) {
        String dataRange = "";
        if (!CollectionUtils.isEmpty(messageList)) {
            dataRange = DateUtils.formatTime(messageList.get(0).deliveryTime, DateUtils.getShortDatePattern(AtworkApplication.appContext));
            if (1 != messageList.size()) {
                String lastTimeStr = DateUtils.formatTime(messageList.get(messageList.size() -1).deliveryTime, DateUtils.getShortDatePattern(AtworkApplication.appContext));
                if (!dataRange.equalsIgnoreCase(lastTimeStr)) {
                    dataRange = dataRange + " ~ " + lastTimeStr;
                }
            }
        }

        return dataRange;
    }

    /**
     * On a pool thread prepareChatRecord fills the passed record in place. Its mMsgList is then
     * serialized to JSON and written through Base64Bytes to the deliveryId path. onSaved receives
     * that same record object on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public static void saveChatRecord(final Context context, final MultipartChatMessage chatRecord, final SaveCallback saveCallback){
        new AsyncTask<Void, Void, MultipartChatMessage>(){
            @Override
            protected MultipartChatMessage doInBackground(Void... params) {
                MultipartChatMessage savedRecord = prepareChatRecord(context, chatRecord);
                String fileContent = ChatRecordFiles.messagesToJson(savedRecord.mMsgList);
                Base64Bytes.writeBytes(getChatFilePath(context, savedRecord.deliveryId), fileContent.getBytes());
                return savedRecord;
            }

            @Override
            protected void onPostExecute(MultipartChatMessage savedRecord) {
                saveCallback.onSaved(savedRecord);
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Copies fileStatus onto the first message in mMsgList that equals fileChatMessageNew, then
     * rewrites the whole record file; if nothing matches, the file is still rewritten from the
     * current list. SERIAL_EXECUTOR runs these updates one at a time in submission order, and
     * nothing reports completion.
     */
    @SuppressLint("StaticFieldLeak")
    public static void updateFileStatus(final Context context, final MultipartChatMessage chatRecord, final FileChatMessage fileChatMessageNew){
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                for(PostMessage postMessage : chatRecord.mMsgList){
                    // The cast below requires any message equal to a FileChatMessage to be a
                    // FileChatMessage itself.
                    if(postMessage.equals(fileChatMessageNew)){
                        ((FileChatMessage)postMessage).fileStatus = fileChatMessageNew.fileStatus;
                        break;
                    }
                }
                String fileContent = ChatRecordFiles.messagesToJson(chatRecord.mMsgList);
                Base64Bytes.writeBytes(getChatFilePath(context, chatRecord.deliveryId), fileContent.getBytes());
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Requires a non-empty mMsgList, because the first message chooses the session and the user id
     * passed to setWatermark. The order matters: fillSenderInfo reads mIsFromInternalDiscussion
     * and mSourceOrgCode set just above, and buildDiscussionContent reads the names and sort order
     * that fillSenderInfo leaves on the messages.
     */
    public static MultipartChatMessage prepareChatRecord(Context context, MultipartChatMessage chatRecord) {
        List<PostMessage> messageList = chatRecord.mMsgList;
        PostMessage sampleMessage = messageList.get(0);
        String userId = UserInfoResolver.resolveChatUser(sampleMessage).mUserId;

        ChatSession session = ChatDataStore.getInstance().getSession(userId, null);

        // Only a discussion that loads and is internal marks the record as internal and copies its
        // org id; other sessions leave both fields as they were.
        if (SessionType.Discussion == session.type) {
            Discussion discussion = DiscussionManager.getInstance().getDiscussion(AtworkApplication.appContext, session.identifier);
            if(null != discussion) {
                if(discussion.isInternalDiscussion()) {
                    chatRecord.mSourceOrgCode = discussion.mOrgId;
                    chatRecord.mIsFromInternalDiscussion = true;
                }
            }
        }

        fillParticipators(context, session, chatRecord);

        fillSenderInfo(chatRecord, messageList);

        buildDiscussionContent(chatRecord, messageList);

        setWatermark(chatRecord, userId, session);

        return chatRecord;
    }


    private static void setWatermark(MultipartChatMessage chatRecord, String myUserId, ChatSession session) {
       boolean enable =  WatermarkHelper.isWatermarkEnabled(myUserId, session.type);
       chatRecord.mWatermarkEnable = enable;
    }

    /**
     * 查找与会话相关的人员
     */
    private static void fillParticipators(Context context, ChatSession session, MultipartChatMessage chatRecord) {
        // A discussion lists only its own name, which gives the one-name title. Any other session
        // lists the logged-in user's name and then the session name, which gives the two-name
        // title.
        if(SessionType.Discussion == session.type) {
            chatRecord.mParticipators = new ArrayList<>();
            chatRecord.mParticipators.add(session.name);
        } else {
            chatRecord.mParticipators = new ArrayList<>();
            chatRecord.mParticipators.add(AccountManager.getInstance().getLoginUserName(context));
            chatRecord.mParticipators.add(session.name);
        }
        chatRecord.mTitle = buildTitle(chatRecord);
    }

    /**
     * 向每条消息上填入发送方信息(姓名、头像等）
     */
    private static void fillSenderInfo(MultipartChatMessage chatRecord, List<PostMessage> messageList) {
        // Sorts the record's own list in place, so mMsgList and the preview built later share this
        // order.
        Collections.sort(messageList);

        // 若是内部群，聊天记录用内群的新名字做staff name
        String internalGroupOrgCode = chatRecord.mIsFromInternalDiscussion ? chatRecord.mSourceOrgCode : null;

        // One id per message, duplicates included, all resolved in a single search scoped to the
        // internal group's org code, or to null otherwise.
        List<String> senderIdsList = new ArrayList<>();
        for (int i = 0; i < messageList.size(); i++) {
            senderIdsList.add(messageList.get(i).from);
        }
        List<? extends ShowListItem> colleagueInfoList = ShowListUtils.searchShowList(internalGroupOrgCode, senderIdsList);

        for (PostMessage messageForReview : messageList) {
            // A sender with no match keeps its existing name and avatar.
            ShowListItem matchItem = findShowListItem(colleagueInfoList, messageForReview.from);
            if(null != matchItem) {
                String participantTitle = matchItem.getParticipantTitle();
                if(!StringUtils.isEmpty(participantTitle)) {
                    messageForReview.mMyName = participantTitle;
                }

                // The avatar comes from any match, even when that match's participant title was
                // empty.
                messageForReview.mMyAvatar = matchItem.getAvatar();

                // Only internal discussions set a per-discussion name; buildDiscussionContent
                // prefers it over mMyName.
                if(chatRecord.mIsFromInternalDiscussion) {
                    String discussionName = matchItem.getTitle();
                    if(!StringUtils.isEmpty(discussionName)) {
                        messageForReview.mMyNameInDiscussion = discussionName;
                    }
                }
            }

            // Text messages get their text replaced by getTextWithTranslation whether or not the
            // sender matched, so the saved copy holds that text.
            if(messageForReview instanceof TextChatMessage){
                final TextChatMessage textMessage = (TextChatMessage) messageForReview;

                textMessage.text = TextMessageHelper.getTextWithTranslation(textMessage);
            }
        }
    }

    /**
     * 遍历所有消息，生成聊天的内容概述
     */
    private static void buildDiscussionContent(MultipartChatMessage chatRecord, List<PostMessage> messageList) {
        StringBuilder outBuffer = new StringBuilder();

        for (int i = 0; i < messageList.size(); i++) {
            String myName = messageList.get(i).mMyNameInDiscussion;
            if(StringUtils.isEmpty(myName)) {
                myName = messageList.get(i).mMyName;
            }

            outBuffer.append(myName).append(":").append(messageList.get(i).getPreviewText());

            // Stops after the fourth message, before its newline, so the preview has at most four
            // lines and no trailing newline. With six messages it holds messages 0 to 3 joined by
            // three newlines; with two it is "A:x\nB:y".
            if (3 == i) {
                break;
            }

            if (i != (messageList.size() - 1)) {
                outBuffer.append("\n");
            }
        }

        chatRecord.mContent = outBuffer.toString();
    }

    /**
     * Returns the first item whose id equals userId, or null when none does. Each call scans the
     * whole list.
     */
    public static ShowListItem findShowListItem(List<? extends ShowListItem> showListItemList, String userId) {
        for (ShowListItem showListItem : showListItemList) {
            if (showListItem.getId().equals(userId)) {
                return showListItem;
            }
        }

        return null;
    }

    /**
     * Starts from the current mTitle and returns it unchanged when there are no participators. One
     * participator fills the one-name string; two or more fill the two-name string with only the
     * first two names.
     */
    public static String buildTitle(MultipartChatMessage chatRecord) {
        String title = chatRecord.mTitle;
        if (!CollectionUtils.isEmpty(chatRecord.mParticipators)) {

            if(1 == chatRecord.mParticipators.size()){
                title = AtworkApplication.getResourceString(R.string.multipart_title_show_one, chatRecord.mParticipators.get(0));

            }else{
                title = AtworkApplication.getResourceString(R.string.multipart_title_show_two, chatRecord.mParticipators.get(0),
                        chatRecord.mParticipators.get(1));
            }
        }
        return title;
    }

    /**
     * A message someone else sent, shown on the left.
     */
    public static boolean isLeftMessage(PostMessage postMessage) {
        // Calling equals on the constant makes a null chatSendType give false rather than throw,
        // here and in isRightMessage.
        return ChatSendType.RECEIVER.equals(postMessage.chatSendType);
    }

    /**
     * A message of the logged-in user, shown on the right.
     */
    public static boolean isRightMessage(PostMessage postMessage) {
        return ChatSendType.SENDER.equals(postMessage.chatSendType);
    }

    /**
     * The context argument is unused. The path is the root path followed directly by deliveryId,
     * so loading, saving and status updates of one record all use the same file.
     */
    public static String getChatFilePath(Context context, String deliveryId) {
        return FilePaths.getInstance().getRootPath() + deliveryId;
    }

    /**
     * onStart comes first on the caller's thread. onProgress comes at most once, only before a
     * download. Then onLoaded with the sorted messages or onError follows on the main thread.
     */
    public interface LoadCallback {
        void onStart();
        void onProgress();
        void onLoaded(List<PostMessage> postMessage);
        void onError();
    }

    /**
     * onSaved gets the same record that was passed to saveChatRecord, after prepareChatRecord has
     * filled it.
     */
    public interface SaveCallback {
        void onSaved(MultipartChatMessage saveChatRecord);
    }
}
