/*
 * Runs loadChatList on a background thread via AsyncTaskLoader. Sessions cached in ChatDataStore
 * are returned when present; otherwise they come from ChatSessionDao or ChatListManager and are
 * written back to the cache.
 */
package com.selnotro.atwork.modules.chat.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevan.db.service.dao.ChatSessionDao;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.modules.chat.dispatch.ChatListManager;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;

import java.util.ArrayList;
import java.util.List;

public class ChatListLoader extends AsyncTaskLoader<List<ChatSession>> {
    public ChatListLoader(Context context) {
        super(context);
    }

    @Override // android.support.v4.content.AsyncTaskLoader
    public List<ChatSession> loadInBackground() {
        return loadChatList();
    }

    public List<ChatSession> loadChatList() {
        List<ChatSession> chatSessionList = new ArrayList<>();
        chatSessionList.addAll(ChatDataStore.getInstance().getSessions());
        // Nothing cached yet: read from the database or build the list, then cache it
        if (chatSessionList.size() == 0) {
            // The database is read only when all three flags are true; if any one is false,
            // ChatListManager builds the list instead.
            if (AppConfig.getInstance().isSessionStoreEnabled() && AppConfig.getInstance().isSessionDbReady() && AppConfig.getInstance().isUserLoggedIn()) {
                chatSessionList = ChatSessionDao.getInstance().queryAllSessions();
            } else {
                chatSessionList = ChatListManager.buildSessionList();
            }
            // An empty result is cached as well, so the next call sees an empty cache and loads
            // again.
            ChatDataStore.getInstance().setSessions(chatSessionList);
        }
        return chatSessionList;
    }
}
