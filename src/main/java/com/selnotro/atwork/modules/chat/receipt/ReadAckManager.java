/*
 * Singleton that holds messages and bing items waiting for a read acknowledgement, keyed by
 * delivery id. When an ack envelope arrives it marks them absolutely read and persists the change.
 * handleAck routes each message to storage by its chat type, and handleBingAck marks a bing read
 * by its id. Both maps are plain LinkedHashMaps with no locking, so callers must keep access on
 * one thread.
 */
package com.selnotro.atwork.modules.chat.receipt;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.post.Envelope;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.modules.bing.model.BingModel;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.selnotro.atwork.modules.chat.search.ChatSearchManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReadAckManager {

    private static ReadAckManager INSTANCE = new ReadAckManager();

    private Map<String, List<PostMessage>> pendingMessages = new LinkedHashMap<>();

    private Map<String, BingModel> pendingBings = new LinkedHashMap<>();


    private ReadAckManager() {
    }

    public static ReadAckManager getInstance() {
        return INSTANCE;
    }

    public void putMessages(final String deliveryId, final List<PostMessage> messages) {
        // The list is copied, so later changes to the caller's list do not affect what gets
        // marked. A repeated delivery id replaces the earlier list.
        List<PostMessage> newList = new ArrayList<>();
        newList.addAll(messages);
        pendingMessages.put(deliveryId, newList);
    }

    public void handleAck(final Envelope envelope) {
        for (String deliveryId : envelope.ackIds) {
            List<PostMessage> messages = pendingMessages.get(deliveryId);
            // A null or empty list is skipped, and an empty list's entry stays in the map.
            if (CollectionUtils.isEmpty(messages)) {
                continue;
            }

            for (PostMessage m : messages) {
                m.read = ReadStatus.AbsolutelyRead;
                // Bing messages are saved through ChatSearchManager, and all other chat types go
                // to ChatMessageService.
                if (ChatType.Bing == m.mToType) {
                    ChatSearchManager.getInstance().saveMessage(AtworkApplication.appContext, m);
                } else {
                    ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, m);
                }
            }

            // The entry is removed only after every message in it has been marked and stored.
            pendingMessages.remove(deliveryId);
        }
    }

    public void handleBingAck(final Envelope envelope) {
        for (String deliveryId : envelope.ackIds) {
            BingModel b = pendingBings.get(deliveryId);
            if (b == null) {
                continue;
            }

            b.mReadStatus = ReadStatus.AbsolutelyRead;
            // Marks all read for this bing id in search storage, in addition to the in-memory
            // status change above.
            ChatSearchManager.getInstance().markAllRead(b.mBingId);
            pendingBings.remove(deliveryId);
        }
    }
}
