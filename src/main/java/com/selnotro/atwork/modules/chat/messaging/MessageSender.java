/*
 * Runs a message send whose result comes back through a SendCallback, and lets only the most
 * recent request proceed. send() stamps a static currentSendId with a new UUID and posts a
 * SendTask 800 ms later. The task checks that id before each attempt and calls MessageApi.send.
 * After a failure it retries at most three times and then reports onSendFailure. It then posts a
 * SendCheckRunnable 2000 ms later, which calls onSendStart again and resets the retry count while
 * the id is still current.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.service.MessageApi;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;

import java.util.UUID;

/**
 * 负责消息的发送流程, 只有最近一次发起的发送会继续执行
 */
public class MessageSender {


    /**
     * Every accepted send() overwrites this id, so a task holding an older id finds no match in
     * trySend and stops.
     */
    public static String currentSendId;


    /**
     * 发起消息发送, 延迟800ms后执行
     */
    public static void send(Context context, String messageId, MessageSender.SendCallback callback) {
        // Returns before touching currentSendId, so a send that was already pending stays current.
        if (null == callback || BurnModeHelper.isBurnMode()) {
            return;
        }

        currentSendId = UUID.randomUUID().toString();

        callback.onSendStart();

        // The no-argument Handler binds to the calling thread's Looper, so send must be called on
        // a thread that has one.
        new Handler().postDelayed(new SendTask(context, currentSendId, messageId, callback), 800);
    }

    /**
     * 负责实际的消息发送, 失败时最多重试3次
     */
    static class SendTask implements Runnable {
        private String sendId;
        private String messageId;
        private MessageSender.SendCallback callback;

        /**
         * Failed attempts so far. One first try plus three retries makes four MessageApi.send
         * calls before onSendFailure.
         */
        private int retryCount = 0;

        private Context mContext;

        public SendTask(Context context, String sendId, String messageId, SendCallback callback) {
            this.mContext = context;
            this.sendId = sendId;
            this.messageId = messageId;
            this.callback = callback;
            this.retryCount = 0;
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public void run() {
            MobileDispatcher.IxnodorThreadStart();
            trySend();
            MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
        }

        /**
         * Checks the send again after 2000 ms, keeping sendId so that the check can see if a newer
         * send came in.
         */
        private void scheduleCheck(String sendId) {
            new Handler().postDelayed(SendCheckRunnable.create(this, sendId), 2000);
        }

        /**
         * Calls onSendStart again and resets the retry count without calling trySend. A newer
         * send() in the meantime makes it do nothing.
         */
        void onSendCheck(String sendId) {
            if (MessageSender.currentSendId != null && MessageSender.currentSendId.equals(sendId)) {
                callback.onSendStart();
                retryCount = 0;
            }
        }

        private void trySend() {
            // Checked on each attempt, retries included, so a newer send() stops this task's
            // remaining retries.
            if (MessageSender.currentSendId != null && MessageSender.currentSendId.equals(sendId)) {
                // When canSend returns false, nothing happens and no callback is called.
                if (BurnStateManager.getInstance().canSend(messageId)) {
                    callback.onSendPrepared();

                    MessageApi.send(mContext, messageId, new MessageApi.SendResultCallback() {
                        @Override
                        public void onSuccess(ChatMessage message) {
                            callback.onSendSuccess(message);
                            retryCount = 0;
                        }

                        @Override
                        public void onFailure() {
                            // try again
                            if (retryCount < 3) {
                                // Counts 0, 1 and 2 pass, so trySend runs up to three more times;
                                // at a count of 3 the failure is reported.
                                retryCount++;
                                trySend();
                            } else {
                                callback.onSendFailure();
                                scheduleCheck(sendId);
                            }
                        }

                        @Override
                        public void onError(int status, String errorMsg) {
                            // Handled the same as onFailure, sharing the same retry count.
                            if (retryCount < 3) {
                                retryCount++;
                                trySend();
                            } else {
                                callback.onSendFailure();
                                scheduleCheck(sendId);
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Order of calls: onSendStart when sending begins and again after each check, onSendPrepared
     * before every API attempt, then onSendSuccess or, once retries run out, onSendFailure.
     */
    public interface SendCallback {
        public void onSendStart();

        public void onSendPrepared();

        public void onSendSuccess(final ChatMessage message);

        public void onSendFailure();
    }


}
