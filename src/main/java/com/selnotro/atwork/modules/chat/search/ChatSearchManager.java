/*
 * Persists bing replies, bing messages, undo records and read state, and runs lookups over them.
 * Each public method wraps one or two store calls in its own AsyncTask on dbExecutor. The write
 * methods give the caller no result. The search and receipt methods hand their list to a listener
 * or callback from onPostExecute. Both message searches merge bing messages with replies and
 * convert them through toSearchItems, and only searchAllMessages sorts the merged list, newest
 * first, with MessageComparator.
 */
package com.selnotro.atwork.modules.chat.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.BingMessageStore;
import com.velbevan.db.service.dao.BingReceiptStore;
import com.velbevan.db.service.dao.BingReplyStore;
import com.velbevan.db.service.dao.UnreadBingStore;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoPost;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.manager.callback.ResultCallback;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Eager singleton that runs chat and bing store work on the inherited dbExecutor and posts results
 * back through onPostExecute on the main thread.
 */
public class ChatSearchManager extends BaseDbService {

    /**
     * Created once during class initialization, so getInstance needs no locking and returns the
     * same object on every call.
     */
    private static ChatSearchManager instance = new ChatSearchManager();

    public static ChatSearchManager getInstance() {
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private ChatSearchManager() {
    }

    /**
     * Invoked on the main thread with the caller's search text echoed back next to the converted
     * items.
     */
    public interface BingSearchListener {
        void onItemsFound(String searchText, List<SearchBingItem> searchBingItem);
    }

    /**
     * Invoked on the main thread with the caller's contact name echoed back next to the
     * per-contact results.
     */
    public interface ContactSearchListener {
        void onContactsFound(String searchText, List<BingWithContactSearch> contactsCounts);
    }

    /**
     * Inserts one reply in the background. doInBackground returns the Boolean from insertReply,
     * but there is no onPostExecute, so the caller receives no completion or success signal.
     */
    @SuppressLint("StaticFieldLeak")
    public void saveMessage(Context context, PostMessage postMessage) {
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                // Every background body is bracketed by IxnodorThreadStart and
                // IxnodorThreadEnd so the monitoring agent can attribute the work to this
                // thread.
                MobileDispatcher.IxnodorThreadStart();
                // If insertReply throws, the exception leaves doInBackground before
                // IxnodorThreadEnd runs.
                Boolean result = BingReplyStore.getInstance().insertReply(context, postMessage);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Saves one bing message through BingMessageStore and, like saveMessage, gives no result back
     * to the caller.
     */
    @SuppressLint("StaticFieldLeak")
    public void saveBingMessage(Context context, BingMessage bingMessage) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... v) {
                MobileDispatcher.IxnodorThreadStart();
                BingMessageStore.getInstance().saveMessage(context, bingMessage);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return null;
            }


        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Batch form of saveMessage: the whole list goes to saveReplies in a single background call,
     * and the Boolean result is dropped.
     */
    @SuppressLint("StaticFieldLeak")
    public void saveMessages(List<PostMessage> postMessages) {
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                MobileDispatcher.IxnodorThreadStart();
                Boolean result = BingReplyStore.getInstance().saveReplies(postMessages);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Removes only the unread entries for bingId through UnreadBingStore, leaving messages and
     * replies in the other stores untouched.
     */
    @SuppressLint("StaticFieldLeak")
    public void clearChatHistory(String bingId) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                UnreadBingStore.getInstance().removeUnreadByBingId(bingId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread only after the removal has finished, so the refresh
                // broadcast is never sent while unread rows for bingId are still present.
                BingBroadcastSender.sendRefreshBingCount();
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Stores the undo post as a reply record; no result or notification follows.
     */
    @SuppressLint("StaticFieldLeak")
    public void saveRecord(BingUndoPost bingUndoPost) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                MobileDispatcher.IxnodorThreadStart();
                BingReplyStore.getInstance().saveReplyRecord(bingUndoPost);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return null;
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * keyword filters nothing here. It is only passed back to the listener, together with every
     * message that loadMessages and searchReplies return for bingId.
     */
    @SuppressLint("StaticFieldLeak")
    public void searchMessages(final Context context,
                               final String keyword,
                               final String bingId,
                               final BingSearchListener listener) {

        new AsyncTask<Void, Void, List<SearchBingItem>>() {

            @Override
            protected List<SearchBingItem> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<PostMessage> searchMessages = BingMessageStore.getInstance().loadMessages(context, bingId);
                List<PostMessage> replyContent = BingReplyStore.getInstance().searchReplies(context, bingId);

                // Appends the replies to the list returned by loadMessages, so that list must be
                // mutable. The result holds all bing messages first, then all replies, with no
                // sorting.
                searchMessages.addAll(replyContent);

                List<SearchBingItem> searchBingItems = toSearchItems(searchMessages);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return searchBingItems;
            }

            @Override
            protected void onPostExecute(List<SearchBingItem> searchBingItems) {
                // Runs on the main thread; a null listener throws a NullPointerException here
                // instead of in the background.
                deliverResult(searchBingItems);
            }

            private void deliverResult(List<SearchBingItem> searchBingItems) {
                listener.onItemsFound(keyword, searchBingItems);
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Turns each message into one SearchBingItem and keeps the input order; an empty input gives
     * an empty list, never null. Example: the input [BingMessage b, reply r] gives two items, the
     * first filled through setBingMessage(b) and the second through setMessage(r).
     */
    @NonNull
    final List<SearchBingItem> toSearchItems(List<PostMessage> searchMessages) {
        List<SearchBingItem> searchBingItems = new ArrayList<>();
        for (PostMessage postMessage : searchMessages) {
            SearchBingItem searchBingItem = new SearchBingItem();

            // Each item gets exactly one of its two message fields set, chosen by the runtime type
            // of the message.
            if (postMessage instanceof BingMessage) {
                searchBingItem.setBingMessage( (BingMessage) postMessage);
            } else {
                searchBingItem.setMessage(postMessage);
            }

            searchBingItems.add(searchBingItem);
        }
        return searchBingItems;
    }

    /**
     * Differs from searchMessages by loading through loadMessagesById and getReplies and by
     * sorting the merged list; keyword again only travels back to the listener.
     */
    @SuppressLint("StaticFieldLeak")
    public void searchAllMessages(final Context context,
                                  final String keyword,
                                  final String bingId,
                                  final BingSearchListener listener) {

        new AsyncTask<Void, Void, List<SearchBingItem>>() {

            @Override
            protected List<SearchBingItem> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<PostMessage> messages = BingMessageStore.getInstance().loadMessagesById(context, bingId);
                List<PostMessage> replyList = BingReplyStore.getInstance().getReplies(context, bingId);


                // The replies are merged into the mutable list before sorting, so bing messages
                // and replies interleave by delivery time instead of staying in two blocks.
                messages.addAll(replyList);
                // compares by delivery time in reverse order
                Collections.sort(messages, MessageComparator.getInstance());
                // Conversion comes after the sort, and toSearchItems keeps its input order, so the
                // listener receives the items newest first.
                List<SearchBingItem> searchBingItems = toSearchItems(messages);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return searchBingItems;
            }

            @Override
            protected void onPostExecute(List<SearchBingItem> searchBingItems) {
                deliverResult(searchBingItems);
            }

            private void deliverResult(List<SearchBingItem> searchBingItems) {
                listener.onItemsFound(keyword, searchBingItems);
            }
        }.executeOnExecutor(dbExecutor);

    }

    /**
     * Loads the per-contact results for bingId from BingMessageStore; contactName plays no part in
     * the query and only comes back through onContactsFound.
     */
    @SuppressLint("StaticFieldLeak")
    public void searchContacts(final Context context,
                               final String contactName,
                               final String bingId,
                               final ContactSearchListener listener) {

        new AsyncTask<Void, Void, List<BingWithContactSearch>>() {

            @Override
            protected List<BingWithContactSearch> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<BingWithContactSearch> bingWithContactSearches = BingMessageStore.getInstance().searchContactCounts(context, bingId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return bingWithContactSearches;
            }

            @Override
            protected void onPostExecute(List<BingWithContactSearch> bingWithContactSearches) {
                deliverResult(bingWithContactSearches);
            }

            private void deliverResult(List<BingWithContactSearch> bingWithContactSearches) {
                listener.onContactsFound(contactName, bingWithContactSearches);
            }
        }.executeOnExecutor(dbExecutor);

    }

    /**
     * Reads the receipts for one message and passes the list to callback.onResult on the main
     * thread, exactly as getReceipts returned it.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadReceipts(final String messageId, final ResultCallback<List<ReceiptInfo>> callback) {

        new AsyncTask<Void, Void, List<ReceiptInfo>>() {

            @Override
            protected List<ReceiptInfo> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<ReceiptInfo> receiptInfos = BingReceiptStore.getInstance().getReceipts(messageId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return receiptInfos;
            }

            @Override
            protected void onPostExecute(List<ReceiptInfo> receiptInfos) {
                deliverResult(receiptInfos);
            }

            private void deliverResult(List<ReceiptInfo> receiptInfos) {
                callback.onResult(receiptInfos);
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Asks BingMessageStore to set the read state of bingId to ReadStatus.AbsolutelyRead. Unlike
     * clearChatHistory, no refresh broadcast follows.
     */
    @SuppressLint("StaticFieldLeak")
    public void markAllRead(final String bingId) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                BingMessageStore.getInstance().updateReadState(bingId, ReadStatus.AbsolutelyRead);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");

                return null;
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Newest first: compares by delivery time in reverse order.
     */
    static int compareMessages(PostMessage message1, PostMessage message2) {
        // message2 is passed as the first argument. For example, if compareTimeMillis orders
        // ascending like Long.compare, then message1 at 1000 and message2 at 2000 give
        // compareTimeMillis(2000, 1000) > 0, so the 2000 message sorts first.
        return DateUtils.compareTimeMillis(message2.deliveryTime, message1.deliveryTime);
    }
}
