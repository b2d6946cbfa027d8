/*
 * Loads every stored discussion through the singleton discussion DAO on a loader worker thread,
 * and hands the list back as an untyped result.
 */
package com.selnotro.atwork.modules.group.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevan.db.service.dao.DiscussionDao;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

import java.util.List;

public class DiscussionListLoader extends AsyncTaskLoader {
    public DiscussionListLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        return loadDiscussions();
    }

    /**
     * Runs the query on the calling thread, and only loadInBackground moves it off the main
     * thread.
     */
    public List<Discussion> loadDiscussions() {
        return DiscussionDao.getInstance().getAllDiscussions();
    }
}
