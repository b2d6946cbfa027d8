/*
 * Uses the framework AsyncTaskLoader to load all chat sessions from the singleton chat session DAO
 * off the main thread, returning them as a plain Object.
 */
package com.selnotro.atwork.modules.group.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.velbevan.db.service.dao.ChatSessionDao;
import com.selnotro.atwork.infrastructure.model.ChatSession;

import java.util.List;

public class ShowListItemLoader extends AsyncTaskLoader {
    public ShowListItemLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        return loadItems();
    }

    /**
     * Queries on the calling thread, so callers other than loadInBackground block until the
     * sessions are read.
     */
    public List<ChatSession> loadItems() {
        return ChatSessionDao.getInstance().queryAllSessions();
    }
}
