/*
 * Changes or reads a conversation's state off the main thread and reports the outcome to an
 * optional android.os.Handler as a bare message code. The read mark, hide and toggle changes go
 * through ChatSessionDao, and onPostExecute then brings the conversation's ChatDataStore entry in
 * line. Notification silencing is read and written in ChatDataStore directly. Every task runs on
 * the dbExecutor inherited from BaseDbService, and every handler message is posted from
 * onPostExecute, so it arrives after the background work is done. Codes sent are 6/7 for
 * markConversationRead, 4/5 for hideConversation, 8/9 for toggleConversation and 4/5 for the
 * notification methods.
 */
package com.selnotro.atwork.modules.chat.search;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.ChatSessionDao;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;

public class ConversationStateTask extends BaseDbService {
    public static final String TAG = ConversationStateTask.class.getSimpleName();

    /**
     * Assigned at class load, so getInstance normally finds it non-null; with no constructor
     * declared, the implicit public one lets other code create further instances.
     */
    private static ConversationStateTask instance = new ConversationStateTask();

    public static ConversationStateTask getInstance() {
        synchronized (TAG) {
            if (instance == null) {
                instance = new ConversationStateTask();
            }

            return instance;
        }
    }

    /**
     * Both the cache refresh and the handler message happen on the main thread after markRead
     * returns; a null handler still gets the refresh, just no message.
     */
    public void markConversationRead(final String conversationId, final Handler handler) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... args) {
                MobileDispatcher.IxnodorThreadStart();
                Boolean result = ChatSessionDao.getInstance().markRead(conversationId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                notifyResult(result);
            }

            protected void notifyResult(Boolean result) {
                if (result) {
                    // The cached entry is read again only when the database change succeeded.
                    ChatDataStore.getInstance().refresh(conversationId);
                }
                if (handler != null) {
                    // Trace: markRead returns true, so the entry is refreshed and message 6 is
                    // sent; it returns false, so there is no refresh and message 7 is sent.
                    int messageCode = 7;
                    if (result) {
                        messageCode = 6;
                    }
                    handler.obtainMessage(messageCode).sendToTarget();
                }
            }
        }.executeOnExecutor(dbExecutor);
    }

    @SuppressLint("StaticFieldLeak")
    public void hideConversation(final String conversationId, final Handler handler) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... args) {
                MobileDispatcher.IxnodorThreadStart();
                Boolean result = ChatSessionDao.getInstance().hide(conversationId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                notifyResult(result);
            }

            protected void notifyResult(Boolean result) {
                if (handler != null) {
                    // With a handler, a successful hide removes the ChatDataStore entry and sends
                    // 4, and a failed one sends 5.
                    int messageCode = 5;
                    if (result) {
                        ChatDataStore.getInstance().remove(conversationId);
                        messageCode = 4;
                    }
                    handler.obtainMessage(messageCode).sendToTarget();
                }
            }
        }.executeOnExecutor(dbExecutor);
    }

    public void toggleConversation(final String conversationId, final Handler handler) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... args) {
                MobileDispatcher.IxnodorThreadStart();
                Boolean result = ChatSessionDao.getInstance().toggle(conversationId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                notifyResult(result);
            }

            protected void notifyResult(Boolean result) {
                // Unlike markConversationRead, the refresh here does not depend on the result, so
                // the entry is re-read after a toggle that returned false too.
                ChatDataStore.getInstance().refresh(conversationId);
                if (handler != null) {
                    int messageCode;

                    if (result) {
                        messageCode = 8;
                    } else {
                        messageCode = 9;
                    }
                    handler.obtainMessage(messageCode).sendToTarget();
                }
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Whether the conversation's notifications are on: handler message 5 when they are, 4 when
     * they are silenced.
     */
    public void checkNotification(final String conversationId, final Handler handler) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... args) {
                MobileDispatcher.IxnodorThreadStart();
                // The silenced flag comes from ChatDataStore, not ChatSessionDao, but is still
                // read on dbExecutor.
                Boolean result = ChatDataStore.getInstance().isSessionSilenced(conversationId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            @Override
            protected void onPostExecute(Boolean silenced) {
                if (handler != null) {
                    handler.obtainMessage(silenced ? 4 : 5).sendToTarget();
                }
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Notifications of the conversation on (handler message 5).
     */
    public void openNotification(final String conversationId, final Handler handler) {
        setNotification(conversationId, true, handler);
    }

    /**
     * Notifications of the conversation off (handler message 4).
     */
    public void closeNotification(final String conversationId, final Handler handler) {
        setNotification(conversationId, false, handler);
    }

    /**
     * Shared by openNotification and closeNotification. enabled is stored inverted as the silenced
     * flag, and the handler gets the code checkNotification would report for the new state; for
     * example, closeNotification calls setSessionSilenced(id, true) and sends 4.
     */
    private void setNotification(final String conversationId, final boolean enabled, final Handler handler) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... args) {
                MobileDispatcher.IxnodorThreadStart();
                ChatDataStore.getInstance().setSessionSilenced(conversationId, !enabled);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (handler != null) {
                    handler.obtainMessage(enabled ? 5 : 4).sendToTarget();
                }
            }
        }.executeOnExecutor(dbExecutor);
    }
}
