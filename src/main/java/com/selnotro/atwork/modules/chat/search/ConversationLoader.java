/*
 * Loads one K9Account by item id on the shared dbExecutor and reports it on the main thread
 * through ConversationCallback. The DAO lookup runs in doInBackground between the MobileDispatcher
 * start and end calls. onPostExecute then sends a null account to onEmpty and any other to
 * onLoaded, so exactly one callback method fires per call.
 */
package com.selnotro.atwork.modules.chat.search;

import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.K9AccountDao;
import com.selnotro.atwork.infrastructure.model.K9Account;

public class ConversationLoader extends BaseDbService {
    private static final String TAG = ConversationLoader.class.getSimpleName();

    private static ConversationLoader instance = new ConversationLoader();

    private ConversationLoader() {

    }

    public static ConversationLoader getInstance() {
        return instance;
    }

    /**
     * callback must be non-null; it is invoked without a check.
     */
    public void loadConversationInfo(final String itemId, final ConversationCallback callback) {
        new AsyncTask<Void, Void, K9Account>() {

            @Override
            protected K9Account doInBackground(Void... args) {
                MobileDispatcher.IxnodorThreadStart();
                K9Account account = K9AccountDao.getInstance().getAccount(itemId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return account;
            }

            @Override
            protected void onPostExecute(K9Account account) {
                notifyResult(account);
            }

            protected void notifyResult(K9Account account) {
                super.onPostExecute(account);

                if (null == account) {
                    callback.onEmpty();
                } else {
                    callback.onLoaded(account);
                }
            }
        }.executeOnExecutor(dbExecutor);
    }

    public interface ConversationCallback {
        void onLoaded(K9Account receipt);

        void onEmpty();
    }

}
