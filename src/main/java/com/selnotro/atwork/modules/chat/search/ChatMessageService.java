/*
 * Runs chat database work for sessions and messages in one-shot AsyncTasks so that callers on the
 * main thread do not wait on ChatSessionDao or BaseMessageStore. deleteSessionMessages is the one
 * synchronous method. Each other public method builds a fresh anonymous task and runs the DAO call
 * in doInBackground between MobileDispatcher start and end calls. Where a callback is taken, the
 * result is handed back from onPostExecute on the main thread. Every task except the one in
 * deleteMessages goes to the dbExecutor inherited from BaseDbService. Loaders taking a
 * MessagesFilterCallback pass both the raw list and a BurnModeHelper-filtered list, and the class
 * keeps no state beyond its single instance.
 */
package com.selnotro.atwork.modules.chat.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.cache.MessageListCache;
import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.BaseMessageStore;
import com.velbevan.db.service.dao.ChatSessionDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.manager.callback.ResultCallback;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.EventPost;
import com.selnotro.atwork.modules.chat.messaging.BurnModeHelper;
import com.selnotro.atwork.utils.MessageAckHandler;

import java.util.List;

/**
 * Chat-related database operations
 */
public class ChatMessageService extends BaseDbService {
    /**
     * Created eagerly at class load, and the constructor is private, so this is the only instance
     * and getInstance needs no locking.
     */
    private static ChatMessageService instance = new ChatMessageService();


    private ChatMessageService() {

    }

    // region Singleton Instance
    public static ChatMessageService getInstance() {
        return instance;
    }

    // endregion

    /**
     * Delete ChatSession.
     * 异步，执行 {@link ChatSessionDao#deleteSession(ChatSession)}
     */
    public void deleteSession(final ChatSession session) {
        // Nothing reads the Boolean that deleteSession returns, because onPostExecute is not
        // overridden, so the caller gets no signal of success.
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                // The same start/end pair, with the labels "android.os.AsyncTask" and
                // "doInBackground", brackets every background body here; keep both calls around
                // any new DAO work.
                MobileDispatcher.IxnodorThreadStart();
                Boolean result = ChatSessionDao.getInstance().deleteSession(session);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }
        }.executeOnExecutor(dbExecutor);
    }


    /**
     * 异步 清除session中的所有消息
     */
    public void deleteSessionMessagesAsync(final String sessionId, final boolean deleteFiles, final ResultCallback<Boolean> callback) {
        // The deletion runs on dbExecutor and the callback fires on the main thread from
        // onPostExecute; callback must be non-null because it is called without a check.
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                // Delegates to the synchronous deleteSessionMessages, so the cache eviction also
                // happens on the worker thread.
                Boolean result = deleteSessionMessages(sessionId, deleteFiles);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                notifyResult(result);
            }

            protected void notifyResult(Boolean result) {
                callback.onResult(result);
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * 清除session中的所有消息
     */
    public boolean deleteSessionMessages(String sessionId, boolean deleteFiles) {
        // Runs on the caller's thread. The session's cached message list is dropped before the
        // database clear and stays dropped even when clearMessages returns false; deleteFiles is
        // passed to the DAO as given.
        MessageListCache.getInstance().removeMessagesFor(sessionId);
        return ChatSessionDao.getInstance().clearMessages(sessionId, deleteFiles);
    }

    /**
     * 新增消息
     */
    public void insertMessage(final Context context, final PostMessage message) {
        // The insert's Boolean is discarded once doInBackground returns, so the caller learns
        // nothing about success.
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                Boolean result = BaseMessageStore.getInstance().insertMessage(context, message);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }
        }.executeOnExecutor(dbExecutor);
    }


    /**
     * Same pattern as insertMessage: the store's removal result is not reported back.
     */
    public void removeMessage(final PostMessage message) {
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                Boolean result = BaseMessageStore.getInstance().removeMessage(message);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Persists the event post on dbExecutor; doInBackground returns null because no result is
     * consumed.
     */
    public void saveMessageRecord(final EventPost eventPost) {
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                BaseMessageStore.getInstance().saveEventPost(eventPost);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return null;
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Queries the session's messages for userId on dbExecutor, then on the main thread gives the
     * callback both the full list and the list BurnModeHelper.filterMessages returns for it with
     * the flag true.
     */
    public void loadMessages(final Context context, final String sessionId, final String userId,
                             final ChatMessageService.MessagesFilterCallback callback) {
        new AsyncTask<String, Void, List<PostMessage>>() {

            @Override
            protected List<PostMessage> doInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<PostMessage> messages = BaseMessageStore.getInstance().queryMessages(context, sessionId, userId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return messages;
            }

            @Override
            protected void onPostExecute(List<PostMessage> messages) {
                deliverResult(messages);
            }

            protected void deliverResult(List<PostMessage> messages) {
                // Filtering runs in onPostExecute, so it happens on the main thread after the
                // query finishes; any cost inside BurnModeHelper lands on that thread.
                List<PostMessage> noBurnModeMessages = BurnModeHelper.filterMessages(messages, true);
                callback.onFiltered(messages, noBurnModeMessages);
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Like loadMessages but bounded by a time and a count, both passed as given to the
     * four-argument queryMessagesByTime.
     */
    public void loadMessagesByTime(final Context context, final String sessionId, final long time, final int number,
                                   final MessagesFilterCallback callback) {
        new AsyncTask<String, Void, List<PostMessage>>() {

            @Override
            protected List<PostMessage> doInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<PostMessage> messages = BaseMessageStore.getInstance().queryMessagesByTime(context, sessionId, time, number);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return messages;
            }

            @Override
            protected void onPostExecute(List<PostMessage> messages) {
                deliverResult(messages);
            }

            protected void deliverResult(List<PostMessage> messages) {
                List<PostMessage> noBurnModeMessages = BurnModeHelper.filterMessages(messages, true);
                callback.onFiltered(messages, noBurnModeMessages);
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Differs from loadMessagesByTime only by forwarding findUp to the five-argument
     * queryMessagesByTime; the burn-mode split afterwards is the same.
     */
    public void loadMessagesByTimeFiltered(final Context context, final String sessionId, final long time,
                                           final int number, final boolean findUp, final MessagesFilterCallback callback) {
        new AsyncTask<String, Void, List<PostMessage>>() {

            @Override
            protected List<PostMessage> doInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<PostMessage> messages = BaseMessageStore.getInstance().queryMessagesByTime(context, sessionId, time, number, findUp);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return messages;
            }

            @Override
            protected void onPostExecute(List<PostMessage> messages) {
                deliverResult(messages);
            }

            protected void deliverResult(List<PostMessage> messages) {
                List<PostMessage> noBurnModeMessages = BurnModeHelper.filterMessages(messages, true);
                callback.onFiltered(messages, noBurnModeMessages);
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Returns the store's latest messages through MessagesCallback without any burn-mode
     * filtering.
     */
    public void loadLatestMessages(final Context context, final String sessionId, final MessagesCallback callback) {
        new AsyncTask<String, Void, List<PostMessage>>() {

            @Override
            protected List<PostMessage> doInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<PostMessage> messages = BaseMessageStore.getInstance().queryLatestMessages(context, sessionId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return messages;
            }

            @Override
            protected void onPostExecute(List<PostMessage> messages) {
                deliverResult(messages);
            }

            protected void deliverResult(List<PostMessage> messages) {
                callback.onMessagesLoaded(messages);
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Uses execute() rather than executeOnExecutor(dbExecutor), so it runs on AsyncTask's default
     * executor, not the shared one. The result is discarded.
     */
    public void deleteMessages(final List<PostMessage> messages) {
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                Boolean result = BaseMessageStore.getInstance().deleteMessages(messages);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }
        }.execute();
    }

    /**
     * Maps the store's Boolean to onSuccess or onFailure on the main thread; callback is required
     * here, unlike in deleteMessagesAndNotify.
     */
    public void deleteMessagesAsync(final List<PostMessage> messages, final BooleanCallback callback) {
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                Boolean result = BaseMessageStore.getInstance().deleteMessages(messages);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                notifyResult(result);
            }

            protected void notifyResult(Boolean result) {
                if (result) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Deletes the rows and then the files of each message, all on dbExecutor; a null callback is
     * allowed and simply skipped.
     */
    public void deleteMessagesAndNotify(final List<PostMessage> messages, @Nullable final BooleanCallback callback) {
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                boolean deleteResult = BaseMessageStore.getInstance().deleteMessages(messages);
                // When deleteMessages returns false no file is touched, so file deletion only
                // follows a reported database success.
                if (deleteResult) {
                    for (PostMessage message : messages) {
                        // Files are removed one message at a time with
                        // AtworkApplication.appContext, after all rows have been deleted.
                        MessageAckHandler.deleteMessageFiles(AtworkApplication.appContext, message);
                    }
                }
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return deleteResult;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                notifyResult(result);
            }

            protected void notifyResult(Boolean result) {
                if (callback != null) {
                    if (result) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * The query uses only userId and identifier; sessionId is not queried but is handed back with
     * the results, which lets the caller tell results for different sessions apart.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadSessionMessages(final Context context, final String sessionId, final String identifier, final String userId,
                                    final SessionMessagesCallback callback) {
        new AsyncTask<Void, Void, List<PostMessage>>() {

            @Override
            protected List<PostMessage> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<PostMessage> messages = BaseMessageStore.getInstance().queryMessagesByIdentifier(context, userId, identifier);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return messages;

            }

            @Override
            protected void onPostExecute(List<PostMessage> messages) {
                deliverResult(messages);
            }

            protected void deliverResult(List<PostMessage> messages) {
                callback.onMessagesLoaded(sessionId, messages);
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Removes the sessions for all given identifiers in a single removeSessions call; the result
     * is not reported.
     */
    @SuppressLint("StaticFieldLeak")
    public void deleteSessionsByIds(final List<String> identifiers) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                Boolean result = ChatSessionDao.getInstance().removeSessions(identifiers);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;

            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Outcome of the delete methods: onSuccess when the store returned true, onFailure otherwise.
     */
    public interface BooleanCallback {
        void onSuccess();

        void onFailure();
    }

    public interface MessagesCallback {
        void onMessagesLoaded(List<PostMessage> messages);
    }

    /**
     * messages is the unfiltered query result; filteredMessages is what
     * BurnModeHelper.filterMessages(messages, true) returned for it.
     */
    public interface MessagesFilterCallback {
        void onFiltered(List<PostMessage> messages, List<PostMessage> filteredMessages);
    }

    /**
     * sessionId is echoed from the loadSessionMessages call, not read from the messages.
     */
    public interface SessionMessagesCallback {
        void onMessagesLoaded(String sessionId, List<PostMessage> messages);
    }
}
