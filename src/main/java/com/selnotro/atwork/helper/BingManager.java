/*
 * Keeps one process-wide, lazily loaded list of BingModel entries built from stored bing messages,
 * and routes bing traffic through it. Incoming bings are saved and may raise a notification and a
 * floating notice. Replies, undo envelopes and operations update the matching model's reply,
 * unread, at-me and unhandled-user data. Outgoing messages and commands are prepared on a
 * background executor and then sent over the socket or the API. The instance and the list share
 * sLock: getBingList fills the list once, and findBing, filterBings and the flag setters read or
 * change the shared models. A single current notice is tracked and cleared when its bing is
 * completed, acknowledged or undone, and NoticeHider hides the floating popup after a short delay
 * unless it is kept alive.
 */
package com.selnotro.atwork.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.cache.MessageSetCache;
import com.velbevan.db.service.dao.BingMessageFavorDao;
import com.velbevan.db.service.dao.BingMessageStore;
import com.velbevan.db.service.dao.BingReceiptStore;
import com.velbevan.db.service.dao.BingReplyStore;
import com.velbevan.db.service.dao.UnreadBingStore;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.RequestCallback;
import com.selnotro.atwork.api.sdk.bing.BingMessages;
import com.selnotro.atwork.api.sdk.bing2.BingOperation;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.manager.callback.ResultCallback;
import com.selnotro.atwork.manager.model.ContactRequest;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.ChatTargetType;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.bing.BingChoice;
import com.selnotro.atwork.infrastructure.model.bing.BingMessageState;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.bing.BingConfirmMessage;
import com.selnotro.atwork.infrastructure.model.user.LoginUser;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.AckPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage2;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingItem;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.operation.BingOperationMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoPost;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.MessageParser;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.fragment.BingDetailFragment;
import com.selnotro.atwork.modules.bing.model.BingFilterMode;
import com.selnotro.atwork.modules.bing.model.BingModel;
import com.selnotro.atwork.modules.bing.model.BingTab;
import com.selnotro.atwork.modules.bing.service.BingListCache;
import com.velbevan.cache.BingMessageCache;
import com.selnotro.atwork.modules.bing.service.BingStatusCache;
import com.selnotro.atwork.modules.bing.service.NewBingNoticeFloatPopService;
import com.selnotro.atwork.modules.bing.task.listener.BingVoiceUploadListener;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;
import com.selnotro.atwork.modules.bing.util.BingMessageUtils;
import com.selnotro.atwork.modules.chat.dispatch.ChatListManager;
import com.selnotro.atwork.modules.chat.listener.MessageReceiver;
import com.selnotro.atwork.modules.chat.messaging.MessageTextHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.chat.receipt.PendingSendManager;
import com.selnotro.atwork.modules.chat.receipt.ReadAckManager;
import com.selnotro.atwork.modules.chat.search.ChatSearchManager;
import com.selnotro.atwork.utils.DisplayNameUtils;
import com.selnotro.atwork.services.ImSocketService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Singleton reached through getInstance. clear() empties the cached data but keeps the instance,
 * so later calls reload everything from the stores.
 */
public class BingManager {
    /**
     * Guards creation of the instance and also the filling, scanning, prepending and clearing of
     * bingList.
     */
    private static final Object sLock = new Object();
    private static volatile BingManager instance = null;
    /**
     * Null means not loaded yet. Newest bings are prepended at index 0. Volatile lets the unlocked
     * null check in getBingList see a list that another thread published under the lock.
     */
    private volatile List<BingModel> bingList = null;
    /**
     * Message behind the last notification or floating notice, or null when there is none. It is a
     * BingMessage for a new bing and another PostMessage for a reply, and the clear methods branch
     * on that type to decide how to match it.
     */
    private PostMessage currentNotice = null;
    /**
     * Favor (starred) bing ids, read once from BingMessageFavorDao on first use by saveBing. Null
     * until then and again after clear().
     */
    private List<String> cachedIds = null;
    private BingManager.NoticeHider noticeHider = new BingManager.NoticeHider();

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
     * second check inside the lock stops two racing threads from each creating one.
     */
    public static BingManager getInstance() {
        if(instance == null) {
            synchronized(sLock) {
                if(instance == null) {
                    instance = new BingManager();
                }
            }
        }

        return instance;
    }

    public BingManager.NoticeHider getNoticeHider() {
        return this.noticeHider;
    }

    public boolean hasBings() {
        return !CollectionUtils.isEmpty(this.bingList);
    }

    /**
     * Nothing is shown while the detail screen for the same bing is open. For example, if
     * BingDetailActivity.sCurrentBingId is "b1" and a message for "b1" arrives, no notification
     * appears. A message for "b2" shows both the notification and the floating notice.
     */
    public void notifyBingMessage(PostMessage postMessage) {
        String bingId = BingMessageUtils.getBingId(postMessage);
        if(BingDetailActivity.sCurrentBingId == null || !BingDetailActivity.sCurrentBingId.equals(bingId)) {
            BingNotificationHelper.getInstance().showBingNotification(AtworkApplication.appContext, postMessage);
            this.showNoticePop(postMessage);
        }

    }

    private void showNoticePop(PostMessage postMessage) {
        // Recorded even while the app is in the foreground, so refreshNotice can show it later.
        this.currentNotice = postMessage;
        // The floating popup is only used while the app is in the background. An existing popup is
        // dismissed first so the new message replaces it.
        if(!BaseApplication.sIsInForeground) {
            if(NewBingNoticeFloatPopService.isShowing()) {
                NewBingNoticeFloatPopService.dismiss();
            }

            NewBingNoticeFloatPopService.show(postMessage);
        }

    }

    /**
     * Re-shows the remembered notice. It first cancels any pending auto-hide so the popup is not
     * hidden right after it reappears.
     */
    public void refreshNotice() {
        if(this.currentNotice != null) {
            getInstance().getNoticeHider().keepAlive();
            NewBingNoticeFloatPopService.show(this.currentNotice);
        }

    }

    /**
     * Only hides the popup and keeps currentNotice, unlike clearNotice.
     */
    public void hideNoticePop() {
        NewBingNoticeFloatPopService.dismiss();
    }

    public void clearNotice() {
        this.currentNotice = null;
        NewBingNoticeFloatPopService.dismiss();
    }

    /**
     * Compares the id with getNoticeBingId, which is derived from the current notice through
     * BingMessageUtils.getBingId. The argument must not be null because equals is called on it.
     */
    public void clearNoticeForMessageId(String bingMessageId) {
        String bingId = this.getNoticeBingId();
        if(bingMessageId.equals(bingId)) {
            getInstance().clearNotice();
        }

    }

    /**
     * Only applies when the notice is a new bing (a BingMessage), matched on its mBingId.
     */
    public void clearNoticeForBingId(String bingId) {
        if(this.currentNotice != null && this.currentNotice instanceof BingMessage) {
            BingMessage notice = (BingMessage)this.currentNotice;
            if(bingId.equals(notice.mBingId)) {
                getInstance().clearNotice();
            }
        }

    }

    /**
     * Wraps the single acknowledgement in a list and reuses the list matching.
     */
    public void clearNoticeForMessage(AckPostMessage message) {
        List list = CollectionUtils.toList(message);
        this.clearNoticeForMessages(list);
    }

    /**
     * Only applies to reply notices, meaning anything that is not a BingMessage. The loop stops at
     * the first ack whose bingFrom equals the notice's target and whose ackIds include the
     * notice's deliveryId. If the list runs out first, the method returns and leaves the notice in
     * place.
     */
    public void clearNoticeForMessages(List<AckPostMessage> list) {
        if(this.currentNotice != null && !(this.currentNotice instanceof BingMessage)) {
            PostMessage notice = this.currentNotice;
            Iterator iterator = list.iterator();

            AckPostMessage item;
            do {
                if(!iterator.hasNext()) {
                    return;
                }

                item = (AckPostMessage)iterator.next();
            } while(!item.bingFrom.equals(notice.to) || !item.ackIds.contains(notice.deliveryId));

            getInstance().clearNotice();
        }

    }

    /**
     * Same rule for an undo envelope: the envelope must target the notice's bing and list the
     * notice's deliveryId among its undone ids.
     */
    public void clearNoticeForEnvelope(BingUndoPost envelope) {
        if(this.currentNotice != null && !(this.currentNotice instanceof BingMessage)) {
            PostMessage notice = this.currentNotice;
            if(envelope.to.equals(notice.to) && envelope.mEnvIds.contains(notice.deliveryId)) {
                getInstance().clearNotice();
            }

        }
    }

    public String getNoticeBingId() {
        return this.currentNotice != null?BingMessageUtils.getBingId(this.currentNotice):"";
    }

    /**
     * Records a reply's delivery id on the in-memory model. findBing loads the list if needed, and
     * the call does nothing when the bing is not in it.
     */
    public void addAckIdToBing(String bingId, String aid) {
        BingModel model = this.findBing(AtworkApplication.appContext, bingId);
        if(model != null) {
            model.mReplyIds.add(aid);
        }

    }

    /**
     * Adds the delivery id to the model's unread ids. Like the other flag setters, it changes only
     * memory; updateBingState writes the store separately.
     */
    public void addEnvIdToBing(String bingId, String deliveryId) {
        BingModel model = this.findBing(AtworkApplication.appContext, bingId);
        if(model != null) {
            model.mUnreadIds.add(deliveryId);
        }

    }

    /**
     * Resets unread ids and the at-me marker together, so the bing shows no pending state
     * afterwards.
     */
    public void clearBingFlags(String bingId) {
        BingModel model = this.findBing(AtworkApplication.appContext, bingId);
        if(model != null) {
            model.mUnreadIds.clear();
            model.mAtMe = false;
            model.mAtMessageId = null;
        }

    }

    /**
     * Keeps the id of the message that mentioned the user, so clearCheckedFlag can drop the marker
     * if exactly that message is undone.
     */
    public void setBingFlag(String bingId, String envId) {
        BingModel model = this.findBing(AtworkApplication.appContext, bingId);
        if(model != null) {
            model.mAtMe = true;
            model.mAtMessageId = envId;
        }

    }

    /**
     * The model is built first. The store is written only after ensureLoaded, so a list loaded
     * here does not already contain the new message, and addBingToList prepends it exactly once.
     */
    public void saveBing(Context context, BingMessage message) {
        List cachedIds = this.getCachedIds();
        BingModel bingModel = this.toBingModel(context, cachedIds, message);
        this.ensureLoaded(context);
        this.addBingToList(bingModel);
        BingMessageStore.getInstance().saveMessage(context, message);
    }

    /**
     * Prepends so the newest bing comes first. It skips a model the list already contains (by
     * BingModel equality) and does nothing when the list is not loaded.
     */
    private void addBingToList(BingModel bingModel) {
        synchronized(sLock) {
            if(this.bingList != null && !this.bingList.contains(bingModel)) {
                this.bingList.add(0, bingModel);
            }
        }
    }

    /**
     * Prepares the message in the background through sendMessageTo and hands the result to the
     * receiver from OwnerMessageListener.create.
     */
    public void sendMessage(ChatMessage2 chatMessage) {
        sendMessageTo(AtworkApplication.appContext, chatMessage, OwnerMessageListener.create(this));
    }

    /**
     * Undo posts are queued as undo messages, while other post messages go to the pending-send
     * queue and the search index. The resend check is scheduled before the socket send, so it runs
     * even if that send fails.
     */
    void dispatchNewMessage(ChatMessage2 chatMessage) {
        if(chatMessage instanceof BingUndoPost) {
            PendingSendManager.getInstance().addUndoMessage((PostMessage2)chatMessage);
        } else if(chatMessage instanceof PostMessage) {
            PostMessage message = (PostMessage)chatMessage;
            PendingSendManager.getInstance().addSendMessage(message);
            ChatSearchManager.getInstance().saveMessage(AtworkApplication.appContext, message);
        }

        this.scheduleResend(chatMessage);
        ImSocketService.sendMessage(chatMessage);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one. The check runs 10000 ms, that is 10 s, later.
     */
    public void scheduleResend(ChatMessage2 message) {
        (new Handler()).postDelayed(() -> checkSendStatus(message), 10000L);
    }

    // Runs after the resend delay: asks for a reconnect while still sending, otherwise marks the message as sent.
    private static void checkSendStatus(ChatMessage2 message) {
        // A message still marked Sending after 10 s triggers a reconnect broadcast. Undo posts are
        // never promoted to Sended here.
        if(MessageStatus.Sending.equals(message.chatStatus)) {
            LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent("ACTION_IM_RECONNECT"));
        } else if(message instanceof PostMessage && !((PostMessage)message).isUndo()) {
            message.chatStatus = MessageStatus.Sended;
        }

        // Runs in every branch, so the reply view refreshes and the search record is saved with
        // whatever status the message now has.
        BingBroadcastSender.sendRefreshReplyLightly();
        if(message instanceof PostMessage) {
            ChatSearchManager.getInstance().saveMessage(AtworkApplication.appContext, (PostMessage)message);
        }
    }

    /**
     * Discussion name and avatar are blanked first. Only a message whose bing turns out to be an
     * org discussion gets a name back in the background step.
     */
    public static void sendMessageTo(Context context, ChatMessage2 message, MessageReceiver messageReceiver) {
        message.mMyNameInDiscussion = "";
        message.mMyAvatarInDiscussion = "";
        sendInBackground(context, message, messageReceiver);
    }

    @SuppressLint({"StaticFieldLeak"})
    private static void sendInBackground(final Context context, final ChatMessage2 chatMessage, final MessageReceiver messageReceiver) {
        (new AsyncTask<Void, Void, ChatMessage2>() {
            protected ChatMessage2 doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // The message's target is looked up as a bing id. Only discussion bings with a
                // non-empty org code get the org id and the login user's employee display name for
                // that org.
                BingModel bingModel = getInstance().findBing(context, chatMessage.to);
                if(bingModel != null && ChatTargetType.DISCUSSION == bingModel.mSourceType && !StringUtils.isEmpty(bingModel.mOrgCode)) {
                    Employee employee = EmployeeManager.getInstance().getEmployee(AtworkApplication.appContext, AccountManager.getInstance().getLoginUserId(AtworkApplication.appContext), bingModel.mOrgCode);
                    chatMessage.mOrgId = bingModel.mOrgCode;
                    chatMessage.mMyNameInDiscussion = employee.getShowName();
                }

                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return chatMessage;
            }

            // Runs on the main thread once the background fill is done.
            protected void onPostExecute(ChatMessage2 chatMessage2) {
                messageReceiver.onMessageReceived(chatMessage2);
            }
        }).executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    /**
     * Removes the undone envelope ids everywhere they are tracked: in-memory unread and reply ids,
     * the unread store, the search records and the message cache. It then updates the detail
     * screen, the notice and the at-me marker, and refreshes the list and the count. The model
     * changes come first so the refresh broadcasts see the reduced sets.
     */
    public void clearEnvelopes(BingUndoPost postMessage) {
        String bingId = postMessage.to;
        BingModel model = getInstance().findBing(AtworkApplication.appContext, bingId);
        if(model != null) {
            model.mUnreadIds.removeAll(postMessage.mEnvIds);
            model.mReplyIds.removeAll(postMessage.mEnvIds);
        }

        // The unread store takes a Set, so the envelope id list is copied into a HashSet.
        UnreadBingStore.getInstance().removeUnreadBatch(bingId, new HashSet(postMessage.mEnvIds));
        ChatSearchManager.getInstance().saveRecord(postMessage);
        MessageSetCache.getInstance().removeMatching(postMessage);
        BingDetailFragment.broadcastUndoReply(postMessage.mEnvIds);
        getInstance().clearNoticeForEnvelope(postMessage);
        getInstance().clearCheckedFlag(bingId, postMessage.mEnvIds);
        BingBroadcastSender.sendRefreshUiTotally();
        BingBroadcastSender.sendRefreshBingCount();
    }

    /**
     * The at-me marker is dropped only when its message is among the undone ids. For example, with
     * mAtMessageId "e2", envIds ["e1","e2"] clear it, while ["e1"] leaves it set.
     */
    private void clearCheckedFlag(String bingId, List<String> envIds) {
        BingModel model = this.findBing(AtworkApplication.appContext, bingId);
        if(model != null && model.mAtMe && envIds.contains(model.mAtMessageId)) {
            model.mAtMe = false;
            model.mAtMessageId = null;
        }

    }

    /**
     * When message.read is true, the command is posted straight away. Otherwise the file at
     * body.localPath is uploaded under a fresh UUID with a no-op callback, and a
     * BingVoiceUploadListener holding the message and the caller's callback is registered under
     * that UUID. The findCallback check keeps a second listener from being added for the same
     * UUID.
     */
    public void uploadAndSend(Context context, com.selnotro.atwork.api.sdk.bing2.BingMessage message, RequestCallback callback) {
        if(message.read) {
            this.sendCommand(context, message, callback);
        } else {
            String uuid = UUID.randomUUID().toString();
            (new UploadManager(AtworkApplication.appContext)).uploadFile(context, UploadManager.UPLOAD_MEDIA, uuid, message.body.localPath, false, NoopCallback.getInstance());
            if(UploadManager.findCallback(uuid, UploadManager.UploadType.VOICE) == null) {
                UploadManager.addCallback(new BingVoiceUploadListener(uuid, message, callback));
            }

        }
    }

    @SuppressLint({"StaticFieldLeak"})
    public void sendCommand(final Context context, final com.selnotro.atwork.api.sdk.bing2.BingMessage command, final RequestCallback callback) {
        (new AsyncTask<Void, Void, ApiResponse>() {
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // toType is compared as a string. Anything other than "DISCUSSION" is treated as a
                // user target and resolved with the target domain.
                if("DISCUSSION".equals(command.toType)) {
                    Discussion discussion = DiscussionManager.getInstance().resolveDiscussion(context, command.to, false);
                    if(discussion != null) {
                        command.body.setDisplayAvatar(discussion.mAvatar);
                        command.body.setDisplayName(discussion.mName);
                        if(discussion.isOrgDiscussion()) {
                            command.body.setOrgCode(discussion.mOrgId);
                            Employee employee = EmployeeManager.getInstance().getEmployee(AtworkApplication.appContext, AccountManager.getInstance().getLoginUserId(AtworkApplication.appContext), discussion.mOrgId);
                            command.body.setMyNameInDiscussion(employee.getShowName());
                        }
                    }
                } else {
                    User user = UserManager.getInstance().getUserById(context, command.to, command.toDomain);
                    if(user != null) {
                        command.body.setDisplayAvatar(user.mAvatar);
                        command.body.setDisplayName(user.getShowName());
                    }
                }

                // Network call on the background executor, so the main thread is not blocked.
                ApiResponse response = BingMessages.postBingRequest(context, command);
                if(response.hasValidResponse()) {
                    BingMessage bingMessage = (BingMessage)MessageParser.parse(response.result);
                    if(bingMessage != null) {
                        BingReplyStore.getInstance().insertReply(context, bingMessage);
                    }
                }

                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            // Success reaches callback.onSuccess. Any other response goes through ResultDispatcher
            // with the same callback.
            protected void onPostExecute(ApiResponse apiResponse) {
                if(apiResponse.hasValidResponse()) {
                    callback.onSuccess();
                } else {
                    ResultDispatcher.dispatchResult(apiResponse, callback);
                }
            }
        }).executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    @SuppressLint({"StaticFieldLeak"})
    public void loadMessages(final Context context, final String bingId, final ResultCallback<List<? extends PostMessage>> callback) {
        (new AsyncTask<Void, Void, List<? extends PostMessage>>() {
            protected List<? extends PostMessage> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                Set cachedReplies = MessageSetCache.getInstance().getOrCreateMessages(bingId);
                // -1 marks "no cached reply yet", and the loop keeps the smallest deliveryTime.
                // For example, cached times 500, 300 and 800 give 300, and an empty cache keeps
                // -1. That value is passed to getPendingReplies.
                long oldestTime = -1L;
                Iterator iterator = cachedReplies.iterator();

                while(iterator.hasNext()) {
                    PostMessage message = (PostMessage)iterator.next();
                    if(-1L == oldestTime) {
                        oldestTime = message.deliveryTime;
                    } else if(message.deliveryTime < oldestTime) {
                        oldestTime = message.deliveryTime;
                    }
                }

                List pendingReplies = BingReplyStore.getInstance().getPendingReplies(context, bingId, oldestTime);
                MessageSetCache.getInstance().addMessages(bingId, new HashSet(pendingReplies));
                cachedReplies.addAll(pendingReplies);
                // Copies the set into a list, so the order is the set's iteration order, not
                // sorted by time.
                ArrayList result = new ArrayList(cachedReplies);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            protected void onPostExecute(List<? extends PostMessage> bingMessages) {
                callback.onResult(bingMessages);
            }
        }).executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    @SuppressLint({"StaticFieldLeak"})
    public void loadBing(final Context context, final String bingId, final ResultCallback<BingModel> callback) {
        (new AsyncTask<Void, Void, BingModel>() {
            protected BingModel doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                BingModel bingModel = BingManager.this.findBing(context, bingId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return bingModel;
            }

            protected void onPostExecute(BingModel bingModel) {
                callback.onResult(bingModel);
            }
        }).executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    @Nullable
    public BingModel findBing(Context context, String bingId) {
        synchronized(sLock) {
            this.ensureLoaded(context);
            Iterator iterator = this.bingList.iterator();

            BingModel model;
            do {
                if(!iterator.hasNext()) {
                    model = null;
                    return model;
                }

                model = (BingModel)iterator.next();
            } while(!bingId.equals(model.mBingId));

            return model;
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    public void loadBings(final Context context, final BingTab tab, final BingFilterMode filterMode, final ResultCallback<List<BingModel>> callback) {
        (new AsyncTask<Void, Void, List<BingModel>>() {
            protected List<BingModel> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List list = BingManager.this.getBingList(context);
                if(!CollectionUtils.isEmpty(list)) {
                    list = BingManager.this.filterBings(context, list, tab, filterMode);
                }

                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return list;
            }

            protected void onPostExecute(List<BingModel> bingModels) {
                callback.onResult(bingModels);
            }
        }).executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    /**
     * Each model is dropped if any one rule excludes it. For example, tab STAR with mode SEND
     * keeps only stuck bings sent by the login user. With tab ALL and mode ALL, the input list is
     * returned unchanged.
     */
    private List<BingModel> filterBings(Context context, List<BingModel> list, BingTab bingTab, BingFilterMode mode) {
        if(BingTab.ALL != bingTab || BingFilterMode.ALL != mode) {
            List<BingModel> newList = new ArrayList<>();

            for(BingModel bingModel : list) {
                boolean skipByStar = BingTab.STAR == bingTab && !bingModel.mStick;
                // The NEW tab keeps a bing if it is still NOT_CONFIRMED or still has unread
                // replies. It is dropped only when both are false.
                boolean skipByNew = BingTab.NEW == bingTab && BingModel.ConfirmState.NOT_CONFIRMED != bingModel.getConfirmState(context) && !bingModel.hasUnread();
                boolean skipBySend = BingFilterMode.SEND == mode && !bingModel.isSentByMe(context);
                boolean skipByReceive = BingFilterMode.RECEIVE == mode && bingModel.isSentByMe(context);
                if(skipByStar || skipByNew || skipBySend || skipByReceive) {
                    continue;
                }

                newList.add(bingModel);
            }

            list = newList;
        }

        return list;
    }

    /**
     * Loads the list as a side effect; the returned list is ignored.
     */
    public void ensureLoaded(Context context) {
        this.getBingList(context);
    }

    /**
     * Double-checked loading: the volatile null check skips the lock once loaded, and the second
     * check inside sLock ensures only one thread builds the list. Favor ids are read fresh here
     * rather than from cachedIds.
     */
    public List<BingModel> getBingList(Context context) {
        if(this.bingList == null) {
            synchronized(sLock) {
                if(this.bingList == null) {
                    List list = BingMessageStore.getInstance().getMessages(context);
                    List cachedIds = BingMessageFavorDao.getInstance().queryFavorMessages();
                    ArrayList models = new ArrayList();
                    Iterator iterator = list.iterator();

                    while(iterator.hasNext()) {
                        BingMessage message = (BingMessage)iterator.next();
                        BingModel model = this.toBingModel(context, cachedIds, message);
                        models.add(model);
                    }

                    // Assigned only after every model is built, so other threads never see a
                    // half-filled list.
                    this.bingList = new ArrayList(models);
                }
            }
        }

        return this.bingList;
    }

    /**
     * Reads favor ids from the DAO once and keeps them until clear().
     */
    private List<String> getCachedIds() {
        if(this.cachedIds == null) {
            this.cachedIds = new ArrayList();
            List ids = BingMessageFavorDao.getInstance().queryFavorMessages();
            this.cachedIds.addAll(ids);
        }

        return this.cachedIds;
    }

    /**
     * Combines several stores into one model. Reply ids come from the sent-reply store. Unread ids
     * are the texts of the unread entries, and a checked entry sets at-me with its text as the
     * message id. Favor ids set mStick. Members without a receipt in BingReceiptStore become
     * unhandled users: with members u1, u2, u3 and a receipt only from u2, mUnhandledUserIds is u1
     * and u3.
     */
    private BingModel toBingModel(Context context, List<String> cachedIds, BingMessage message) {
        BingModel model = BingModel.fromBingMessage(message);
        model.mReplyIds.addAll(BingReplyStore.getInstance().getSentMessageIds(model.mBingId));
        List ids = UnreadBingStore.getInstance().getUnreadByBingId(model.mBingId);
        model.mUnreadIds.addAll(BingChoice.getTexts(ids));
        BingChoice checkedBing = BingChoice.findChecked(ids);
        if(checkedBing != null) {
            model.mAtMe = true;
            model.mAtMessageId = checkedBing.text;
        }

        if(cachedIds.contains(model.mBingId)) {
            model.mStick = true;
        }

        List userIds = BingReceiptStore.getInstance().getSenderList(model.mBingId);
        Iterator iterator = message.mMemberList.iterator();

        while(iterator.hasNext()) {
            BingMember member = (BingMember)iterator.next();
            if(!userIds.contains(member.mUserId)) {
                model.mUnhandledUserIds.add(member.mUserId);
            }
        }

        model.mMemberList = message.mMemberList;
        model.mLinkList = message.mLinkList;
        model.mAttachList = message.mAttachList;
        return model;
    }

    /**
     * selfPredicate is passed as the self text, with the self-check enabled, to DisplayNameUtils.
     */
    public void showSenderName(TextView v, PostMessage message, @Nullable String selfPredicate) {
        DisplayNameUtils.showName(ContactRequest.newRequest().setTextView(v).setUserId(message.from).setDomainId(message.mFromDomain).setSelfText(selfPredicate).setCheckSelf(true));
    }

    /**
     * A bing that cannot be found is reported as confirmed, so callers treat it like a finished
     * one.
     */
    @SuppressLint({"StaticFieldLeak"})
    public void isConfirmed(final String bingId, final ResultCallback<Boolean> callback) {
        (new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                Context context = AtworkApplication.appContext;
                BingModel bingModel = BingManager.this.findBing(context, bingId);
                Boolean confirmed;
                if(bingModel != null) {
                    confirmed = BingModel.ConfirmState.NOT_CONFIRMED != bingModel.getConfirmState(context);
                } else {
                    confirmed = true;
                }

                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return confirmed;
            }

            protected void onPostExecute(Boolean aBoolean) {
                callback.onResult(aBoolean);
            }
        }).executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    /**
     * For the login user, shows the "sent by" title with the "me" word highlighted by
     * applyBlueText. For anyone else, sets the blue colour on the request and resolves the name
     * through DisplayNameUtils.
     */
    @SuppressLint({"StaticFieldLeak"})
    public void bindSenderView(ContactRequest request) {
        Context context = request.mTextView.getContext();
        if(User.isLoginUser(context, request.mUserId)) {
            request.mTextView.setText(context.getString(R.string.bing_msg_send_title, new Object[]{context.getString(R.string.me)}));
            BingMessageUtils.applyBlueText(request.mTextView, context.getString(R.string.me));
        } else {
            request.setTextColor(R.color.common_blue_bg);
            DisplayNameUtils.showName(request);
        }

    }

    /**
     * Posts STICK or UN_STICK to the server. The local favor DAO is changed only after a valid
     * response, so a failed call leaves local favor state as it was.
     */
    @SuppressLint({"StaticFieldLeak"})
    public void setStick(final String bingId, final String bingDomainId, final boolean star, final SuccessCallback callback) {
        (new AsyncTask<Void, Void, ApiResponse>() {
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                BingOperation operation = BingOperation.create().setBingId(bingId).setBingDomainId(bingDomainId);
                if(star) {
                    operation.setOperation(BingOperation.BingOperationType.STICK);
                } else {
                    operation.setOperation(BingOperation.BingOperationType.UN_STICK);
                }

                ApiResponse response = BingMessages.postBingInfo(AtworkApplication.appContext, operation);
                if(response.hasValidResponse()) {
                    if(star) {
                        BingMessageFavorDao.getInstance().addFavor(bingId);
                    } else {
                        BingMessageFavorDao.getInstance().removeFavor(bingId);
                    }
                }

                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            protected void onPostExecute(ApiResponse apiResponse) {
                if(apiResponse.hasValidResponse()) {
                    callback.onSuccess();
                } else {
                    ResultDispatcher.dispatchResult(apiResponse, callback);
                }
            }
        }).executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    /**
     * Posts COMPLETED with the login user's avatar and name. For a bing with an org code, it also
     * adds the employee display name in that org.
     */
    @SuppressLint({"StaticFieldLeak"})
    public void completeBing(final BingModel bing, final RequestCallback callback) {
        (new AsyncTask<Void, Void, ApiResponse>() {
            protected ApiResponse doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                BingOperation operation = BingOperation.create().setBingId(bing.mBingId).setBingDomainId(bing.mBingDomainId).setOperation(BingOperation.BingOperationType.COMPLETED).setMyAvatar(AccountManager.getInstance().getLoginUserAvatar(AtworkApplication.appContext)).setMyName(AccountManager.getInstance().getLoginUserName(AtworkApplication.appContext));
                if(!StringUtils.isEmpty(bing.mOrgCode)) {
                    operation.setMyNameInDiscussion(EmployeeManager.getInstance().getEmployee(AtworkApplication.appContext, AccountManager.getInstance().getLoginUserId(AtworkApplication.appContext), bing.mOrgCode).getShowName());
                }

                ApiResponse response = BingMessages.postBingInfo(AtworkApplication.appContext, operation);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return response;
            }

            protected void onPostExecute(ApiResponse apiResponse) {
                if(apiResponse.hasValidResponse()) {
                    callback.onSuccess();
                } else {
                    ResultDispatcher.dispatchResult(apiResponse, callback);
                }
            }
        }).executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    /**
     * Only COMPLETED operations are handled. The operator leaves the unhandled set, and a receipt
     * is saved so the next rebuild in toBingModel also treats them as handled. If the operator is
     * the login user, the unread entries and the new-bing notice for that bing are cleared as
     * well.
     */
    public void onBingOperation(BingOperationMessage operation, boolean fromCurrentUser) {
        if(BingOperationMessage.Operation.COMPLETED == operation.mOperation) {
            String bingId = operation.mBingId;
            String bingDomainId = operation.mToDomain;
            BingModel bingModel = this.findBing(AtworkApplication.appContext, bingId);
            if(bingModel != null) {
                bingModel.mUnhandledUserIds.remove(operation.mOperator);
            }

            UserHandleInfo info = new UserHandleInfo();
            info.mUserId = operation.mOperator;
            info.mDomainId = bingDomainId;
            if(User.isLoginUser(AtworkApplication.appContext, operation.mOperator)) {
                UnreadBingStore.getInstance().removeUnreadById(bingId);
                getInstance().clearNoticeForBingId(bingId);
            }

            BingConfirmMessage message = BingConfirmMessage.create(AtworkApplication.appContext, operation, bingId, bingDomainId, info);
            // Stored like a sent reply. handleIncoming skips BingConfirmMessage, so this adds no
            // ack or unread ids and only writes the reply store and the cache.
            this.storeSentMessage(message, fromCurrentUser);
            ReceiptInfo receipt = new ReceiptInfo();
            receipt.msgId = bingId;
            receipt.timestamp = operation.deliveryTime;
            receipt.receiveFrom = operation.mOperator;
            BingReceiptStore.getInstance().saveReceipts(CollectionUtils.toList(receipt));
            BingDetailFragment.broadcastNewReply(CollectionUtils.toList(message));
            // An operation from the current user refreshes the list, the count and the detail
            // screen. Otherwise, when the operator is still the login user, the per-bing message,
            // status and list caches are dropped instead.
            if(fromCurrentUser) {
                BingBroadcastSender.sendRefreshUiTotally();
                BingBroadcastSender.sendRefreshBingCount();
                BingDetailFragment.broadcastRefreshUi();
            } else if(User.isLoginUser(AtworkApplication.appContext, operation.mOperator)) {
                BingMessageCache.getInstance().removeBing(operation.mBingId);
                BingStatusCache.getInstance().removeBing(operation.mBingId);
                BingListCache.getInstance().removeBing(operation.mBingId);
            }
        }

    }

    /**
     * A bing with an empty target is addressed to its sender. Notification runs before saving, so
     * notification handling happens before the model is prepended to the list.
     */
    public void sendBingMessage(BingMessage message, boolean unread, boolean needNotify) {
        MessageParser.prepare(AtworkApplication.appContext, message);
        if(StringUtils.isEmpty(message.to)) {
            message.to = message.from;
        }

        this.maybeNotify(message, unread, needNotify);
        getInstance().saveBing(AtworkApplication.appContext, message);
    }

    /**
     * Needs both the notice config flag and needNotify. A user-type bing notifies only when it has
     * exactly one member and is not addressed to its own sender; with two members, or from and to
     * equal, nothing is shown. A discussion bing always notifies once both flags pass.
     */
    private void maybeNotify(BingMessage message, boolean unread, boolean needNotify) {
        if(AppConfig.BING_NOTICE_ENABLED && needNotify) {
            if(ChatType.User == message.mToType) {
                if(message.mMemberList != null && 1 == message.mMemberList.size()) {
                    if(!message.from.equals(message.to)) {
                        this.notifyUser(message, unread);
                    }
                }
            } else if(ChatType.Discussion == message.mToType) {
                this.notifyUser(message, unread);
            }
        }

    }

    /**
     * The chat list entry and the session are always updated. The notification and the
     * session-list refresh happen only for unread bings.
     */
    private void notifyUser(BingMessage message, boolean unread) {
        ChatListManager.showMessage(message);
        ChatDataStore.getInstance().updateSession(message, unread);
        if(unread) {
            this.notifyBingMessage(message);
            MessageTextHelper.refreshSessionList();
        }

    }

    /**
     * The target of a bing reply is the bing id, used as the cache key. Incoming handling runs
     * before the status is forced to Sended and the reply is stored in the reply store and the
     * cache.
     */
    public void storeSentMessage(PostMessage msg, boolean needNotifyWhenBadgeCount) {
        String cid = msg.to;
        this.handleIncoming(msg, needNotifyWhenBadgeCount, cid);
        msg.chatStatus = MessageStatus.Sended;
        BingReplyStore.getInstance().insertReply(AtworkApplication.appContext, msg);
        MessageSetCache.getInstance().addMessage(cid, msg);
    }

    /**
     * Confirmation and undo messages change no flags. Other messages add their delivery id as a
     * reply id. The state update is skipped only when needNotifyWhenBadgeCount is false and the
     * message is not Unread; needNotify true, or false with an Unread message, both update.
     */
    private void handleIncoming(PostMessage message, boolean needNotifyWhenBadgeCount, String cid) {
        if(!(message instanceof BingConfirmMessage) && !message.isUndo()) {
            getInstance().addAckIdToBing(cid, message.deliveryId);
            boolean skipState = false;
            if(!needNotifyWhenBadgeCount && ReadStatus.Unread != message.read) {
                skipState = true;
            }

            if(!skipState) {
                this.updateBingState(message, cid, needNotifyWhenBadgeCount);
            }
        }

    }

    /**
     * The login user's own messages stay NOTHING and are never recorded as unread. Another user's
     * message is UNREAD, and it notifies when needNotify is set and the bing was sent by the login
     * user. If the text mentions the user, the state becomes AT and the at-me marker is set. The
     * notified flag keeps this to one notification: a mention in the user's own bing notifies once
     * and is stored as AT.
     */
    private void updateBingState(PostMessage msg, String cid, boolean needNotifyWhenBadgeCount) {
        BingMessageState bingMessageState = BingMessageState.NOTHING;
        Context context = AtworkApplication.appContext;
        if(!User.isLoginUser(context, msg.from)) {
            bingMessageState = BingMessageState.UNREAD;
            boolean notified = false;
            if(needNotifyWhenBadgeCount) {
                BingModel bingModel = getInstance().findBing(context, cid);
                if(bingModel != null && bingModel.isSentByMe(context)) {
                    getInstance().notifyBingMessage(msg);
                    notified = true;
                }
            }

            if(msg instanceof TextChatMessage) {
                TextChatMessage textChatMessage = (TextChatMessage)msg;
                if(textChatMessage.isAtMe(context)) {
                    getInstance().setBingFlag(cid, textChatMessage.deliveryId);
                    bingMessageState = BingMessageState.AT;
                    if(needNotifyWhenBadgeCount && !notified) {
                        getInstance().notifyBingMessage(msg);
                    }
                }
            }
        }

        // The unread entry goes to the store and to the in-memory model's unread ids, keeping both
        // in step.
        if(BingMessageState.NOTHING != bingMessageState) {
            UnreadBingStore.getInstance().insertUnread(cid, msg.deliveryId, bingMessageState);
            getInstance().addEnvIdToBing(cid, msg.deliveryId);
        }

    }

    /**
     * Keeps only hyperlink items, in their original order. An empty input gives an empty list.
     */
    public List<BingHyperlink> filterHyperlinks(List<BingItem> itemList) {
        ArrayList hyperlinks = new ArrayList();
        Iterator iterator = itemList.iterator();

        while(iterator.hasNext()) {
            BingItem item = (BingItem)iterator.next();
            if(item instanceof BingHyperlink) {
                hyperlinks.add((BingHyperlink)item);
            }
        }

        return hyperlinks;
    }

    /**
     * Keeps only attachment items, in their original order.
     */
    public List<BingAttachment> filterAttachments(List<BingItem> itemList) {
        ArrayList attachments = new ArrayList();
        Iterator iterator = itemList.iterator();

        while(iterator.hasNext()) {
            BingItem item = (BingItem)iterator.next();
            if(item instanceof BingAttachment) {
                attachments.add((BingAttachment)item);
            }
        }

        return attachments;
    }

    /**
     * Messages already AbsolutelyRead are skipped, and the rest are set to LocalRead. Ids and
     * messages are grouped by sender and one ack is sent per sender. For example, d1 and d2 from A
     * plus d3 from B give two acks, [d1,d2] to A and [d3] to B. An empty or null list sends
     * nothing.
     */
    public void markMessagesRead(Context context, BingModel bingModel, List<PostMessage> messageList) {
        if(!CollectionUtils.isEmpty(messageList)) {
            List chatMessages = new ArrayList();
            LoginUser loginUser = AccountManager.getInstance().getLoginUser(context);
            Map sendIdsMap = new HashMap();
            Map sendMsgMap = new HashMap();
            Iterator messageIterator = messageList.iterator();

            while(messageIterator.hasNext()) {
                PostMessage message = (PostMessage)messageIterator.next();
                if(!ReadStatus.AbsolutelyRead.equals(message.read)) {
                    message.read = ReadStatus.LocalRead;
                    chatMessages.add(message);
                    String from = message.from;
                    if(!sendIdsMap.containsKey(from)) {
                        sendIdsMap.put(from, new ArrayList());
                    }

                    List ids = (List)sendIdsMap.get(from);
                    ids.add(message.deliveryId);
                    if(!sendMsgMap.containsKey(from)) {
                        sendMsgMap.put(from, new ArrayList());
                    }

                    List msgs = (List)sendMsgMap.get(from);
                    msgs.add(message);
                }
            }

            Iterator entryIterator = sendIdsMap.entrySet().iterator();

            while(entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry)entryIterator.next();
                List ids = (List)entry.getValue();
                String sender = (String)entry.getKey();
                if(!ids.isEmpty()) {
                    ChatType toType = ChatType.User;
                    AckPostMessage ackPost = AckPostMessage.newAckMessage(ids, loginUser.mUserId, ChatType.User, loginUser.mDomainId, sender, toType, bingModel.mBingDomainId, 0, bingModel.mBingId);
                    // bingFrom carries the bing id, which clearNoticeForMessages matches against a
                    // reply notice's target.
                    ackPost.bingFrom = bingModel.mBingId;
                    ImSocketService.sendMessage(ackPost);
                    // The acknowledged messages are registered under the ack's delivery id in
                    // ReadAckManager.
                    ReadAckManager.getInstance().putMessages(ackPost.deliveryId, (List)sendMsgMap.get(sender));
                }
            }

            // Saves the messages with their new LocalRead status to the search index.
            ChatSearchManager.getInstance().saveMessages(chatMessages);
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    public void loadUnreadCount(final ResultCallback<Integer> callback) {
        (new AsyncTask<Void, Void, Integer>() {
            // Reads the count from UnreadBingStore off the main thread.
            protected Integer doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                Integer count = UnreadBingStore.getInstance().getUnreadCount();
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return count;
            }

            protected void onPostExecute(Integer count) {
                callback.onResult(count);
            }
        }).executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    /**
     * The list is emptied and nulled under sLock so the next access reloads from the stores. Favor
     * ids and the current notice are reset too.
     */
    public void clear() {
        synchronized(sLock) {
            if(this.bingList != null) {
                this.bingList.clear();
                this.bingList = null;
            }
        }

        if(this.cachedIds != null) {
            this.cachedIds.clear();
            this.cachedIds = null;
        }

        this.currentNotice = null;
    }

    /**
     * Callback for setStick. Failures are passed to ResultDispatcher as a BaseApiCallback.
     */
    public interface SuccessCallback extends BaseApiCallback {
        void onSuccess();
    }

    /**
     * Hides the floating notice after a delay. keepAlive clears shouldHide, so an already-running
     * hide does nothing while the notice is being refreshed.
     */
    public static class NoticeHider {
        /**
         * A single worker thread runs the delayed hide tasks.
         */
        private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        private ScheduledFuture hideFuture;
        private boolean shouldHide = true;

        /**
         * Only acts when auto-hide is enabled and the popup is showing. Any pending hide is
         * cancelled and replaced by one that runs 3000 ms from now, built with
         * CallbackRunnable.create from this hider, so repeated calls postpone the hide rather than
         * stacking tasks.
         */
        public void tryHide() {
            LogUtil.e("-----> tryHide");
            if(AppConfig.BING_FLOAT_POP_AUTO_HIDE && NewBingNoticeFloatPopService.isShowing()) {
                this.shouldHide = true;
                this.cancel();
                this.hideFuture = this.scheduler.schedule(CallbackRunnable.create(this), 3000L, TimeUnit.MILLISECONDS);
            }
        }

        /**
         * Hides only if no keepAlive has happened since the last tryHide.
         */
        void hideIfNotKeptAlive() {
            if(this.shouldHide) {
                getInstance().hideNoticePop();
            }

        }

        /**
         * With auto-hide enabled, this cancels the pending hide and blocks hiding until the next
         * tryHide sets shouldHide back to true.
         */
        public void keepAlive() {
            LogUtil.e("-----> keepAlive");
            if(AppConfig.BING_FLOAT_POP_AUTO_HIDE) {
                this.cancel();
                this.shouldHide = false;
            }

        }

        /**
         * cancel(true) may interrupt a hide task that is already running. The reference is then
         * cleared so a new hide can be scheduled.
         */
        private void cancel() {
            if(this.hideFuture != null) {
                this.hideFuture.cancel(true);
                this.hideFuture = null;
            }

        }
    }
}
