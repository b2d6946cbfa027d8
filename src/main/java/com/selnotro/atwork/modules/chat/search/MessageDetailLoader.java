/*
 * Fetches one ReceiptInfo for a message id and a user id from BaseReceiptStore on the shared
 * dbExecutor. It hands the receipt to MessageDetailCallback on the main thread. The store's result
 * goes to the callback without a null check, so the callback sees exactly what queryReceipt
 * returned.
 */
package com.selnotro.atwork.modules.chat.search;

import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.BaseReceiptStore;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptInfo;

public class MessageDetailLoader extends BaseDbService {
    private static MessageDetailLoader instance = new MessageDetailLoader();

    private MessageDetailLoader() {
    }

    public static MessageDetailLoader getInstance() {
        return instance;
    }

    /**
     * callback must be non-null; it is called from onPostExecute without a check.
     */
    public void loadMessageDetail(final String messageId, final String userId, final MessageDetailCallback callback) {
        new AsyncTask<Void, Void, ReceiptInfo>() {

            @Override
            protected ReceiptInfo doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                ReceiptInfo receipt = BaseReceiptStore.getInstance().queryReceipt(messageId, userId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return receipt;
            }

            @Override
            protected void onPostExecute(ReceiptInfo receipt) {
                notifyResult(receipt);
            }

            protected void notifyResult(ReceiptInfo receipt) {
                callback.onMessageLoaded(receipt);
            }
        }.executeOnExecutor(dbExecutor);
    }

    public interface MessageDetailCallback {
        void onMessageLoaded(ReceiptInfo receipt);
    }

}
