package com.selnotro.atwork.modules.chat.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.velbevan.db.service.DbExecutors;
import com.velbevan.db.service.dao.BaseMessageStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Message lists of a chat beyond the loaded page.
 */
public class MessageListHelper {

    public interface ListChangeListener {
        void onListChanged(List list);
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The session's emergency messages not yet confirmed, however old: they stay in the chat until
     * confirmed. The listener gets them on the main thread (an empty list when there are none).
     */
    public static void loadUnconfirmedEmergencyMessages(final Context context, final String sessionId, final ListChangeListener listener) {
        DbExecutors.getDbExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                final List<PostMessage> emergencies = new ArrayList<>();
                for (PostMessage message : BaseMessageStore.getInstance().queryAllMessages(context, sessionId, null)) {
                    if (message.isEmergency() && !message.isEmergencyConfirmed()) {
                        emergencies.add(message);
                    }
                }
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MobileDispatcher.IxnodorThreadStart();
                        listener.onListChanged(emergencies);
                        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                    }
                });
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }
}
