package com.selnotro.atwork.modules.bing.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.db.service.dao.BingMessageFavorDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.bing.BingMessages;
import com.selnotro.atwork.api.sdk.message.MessageBatch;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.MessageParser;
import com.selnotro.atwork.manager.callback.ResultCallback;
import com.selnotro.atwork.modules.bing.model.BingModel;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pages through the login user's bings kept on the server, older ones first. Bings not known here
 * are stored (and so join the list), and a star set on another device is taken over.
 */
public class BingService {

    private static final BingService sInstance = new BingService();

    public static BingService getInstance() {
        return sInstance;
    }

    /**
     * One page: hasMore is false when the server refused the request; bings are the page's bings
     * by bing id, newest first.
     */
    public static class BingListResult {
        public boolean hasMore;

        public Map<String, BingMessage> bings = new LinkedHashMap<>();
    }

    /**
     * Fetches the page of bings at or before the given delivery time. The list is told to reload
     * when the page brought new bings.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadMore(final long timestamp, final ResultCallback<BingListResult> callback) {
        final Context context = AtworkApplication.appContext;
        new AsyncTask<Void, Void, BingListResult>() {
            private boolean changed = false;

            @Override
            protected BingListResult doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                MessageBatch batch = BingMessages.getBingMessagesPage(context, timestamp, AppConfig.MESSAGE_PAGE_SIZE);
                BingListResult result = new BingListResult();
                result.hasMore = batch.hasMore;
                for (ChatMessage2 message : batch.messages) {
                    if (!(message instanceof BingMessage)) {
                        continue;
                    }
                    BingMessage bing = (BingMessage) message;
                    MessageParser.prepare(context, bing);
                    result.bings.put(bing.mBingId, bing);
                    if (!BingListCache.getInstance().containsBing(bing.mBingId)
                            && null == BingManager.getInstance().findBing(context, bing.mBingId)) {
                        BingManager.getInstance().saveBing(context, bing);
                        changed = true;
                    }
                    BingListCache.getInstance().putBing(bing);
                    if (null != batch.extras && applyStatus(bing.mBingId, batch.extras.get(bing.mBingId))) {
                        changed = true;
                    }
                }
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            @Override
            protected void onPostExecute(BingListResult result) {
                callback.onResult(result);
                if (changed) {
                    BingBroadcastSender.sendRefreshUiTotally();
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Takes over the server's star of the bing when its state changed; true when the star here
     * changed.
     */
    private boolean applyStatus(String bingId, String state) {
        if (null == state || !BingStatusCache.getInstance().putStatus(bingId, state)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(state);
            if (!json.has("sticky")) {
                return false;
            }
            boolean sticky = json.optBoolean("sticky");
            boolean stuck = BingMessageFavorDao.getInstance().queryFavorMessages().contains(bingId);
            if (sticky == stuck) {
                return false;
            }
            if (sticky) {
                BingMessageFavorDao.getInstance().addFavor(bingId);
            } else {
                BingMessageFavorDao.getInstance().removeFavor(bingId);
            }
            BingModel model = BingManager.getInstance().findBing(AtworkApplication.appContext, bingId);
            if (null != model) {
                model.mStick = sticky;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
