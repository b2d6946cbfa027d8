/*
 * Singleton that reads and deletes discussions in the database on the inherited dbExecutor and
 * hands loaded results to callbacks from onPostExecute, on the main thread. evictDiscussion is the
 * synchronous core of removal: it deletes the row and, only on success, clears the in-memory
 * discussion cache and the member rows, so it must run off the main thread, as removeDiscussion
 * arranges. loadDiscussions reports through DiscussionManager's list callback,
 * loadDiscussionsForDomain through the one declared here, which also echoes a request key.
 */
package com.selnotro.atwork.cache;

import android.os.AsyncTask;

import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.DiscussionDao;
import com.velbevan.db.service.dao.DiscussionMemberStore;
import com.selnotro.atwork.api.sdk.discussion.DiscussionManager;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

import java.util.List;

public class DiscussionCache extends BaseDbService {
    private static final String TAG = DiscussionCache.class.getSimpleName();

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance() as the
     * only way to reach it.
     */
    private static DiscussionCache instance = new DiscussionCache();

    private DiscussionCache() {

    }

    public static DiscussionCache getInstance() {
        return instance;
    }

    /**
     * The callback is called without a null check, so a null callback throws on the main thread
     * once the read finishes.
     */
    public void loadDiscussion(final String discussionId, final DiscussionCallback callback) {
        new AsyncTask<Void, Void, Discussion>() {

            @Override
            protected Discussion doInBackground(Void... params) {
                return DiscussionDao.getInstance().getDiscussion(discussionId);
            }

            @Override
            protected void onPostExecute(Discussion discussion) {
                deliverResult(discussion);
            }

            protected void deliverResult(Discussion discussion) {
                callback.onDiscussionLoaded(discussion);
            }
        }.executeOnExecutor(dbExecutor);
    }

    public void loadDiscussions(final String orgCode, final DiscussionManager.DiscussionListCallback callback) {
        new AsyncTask<Void, Void, List<Discussion>>() {
            @Override
            protected List<Discussion> doInBackground(Void... params) {
                return DiscussionDao.getInstance().getDiscussionsByOrg(orgCode);
            }

            @Override
            protected void onPostExecute(List<Discussion> discussions) {
                deliverResult(discussions);
            }

            protected void deliverResult(List<Discussion> discussions) {
                // Unlike loadDiscussion, a null callback is allowed here and the result is then
                // dropped.
                if (null != callback) {
                    callback.onDiscussionList(discussions);
                }
            }
        }.executeOnExecutor(dbExecutor);
    }

    public void removeDiscussion(final String discussionId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs the whole eviction on dbExecutor; its boolean result is discarded and the
                // caller is not told when it finishes.
                evictDiscussion(discussionId);
                return null;
            }
        }.executeOnExecutor(dbExecutor);

    }
    public boolean evictDiscussion(String discussionId) {
        boolean result = DiscussionDao.getInstance().deleteDiscussion(discussionId);
        if (result) {
            // Fully qualified because that in-memory cache shares this class's simple name;
            // skipped when the database delete fails, so the cached copy and the member rows stay
            // in place.
            com.velbevan.cache.DiscussionCache.getInstance().removeDiscussion(discussionId);

            DiscussionMemberStore.getInstance().deleteMembers(discussionId);
        }

        return result;
    }

    public interface DiscussionCallback {
        void onDiscussionLoaded(Discussion discussion);
    }

    public interface DiscussionListCallback {
        void onDiscussionsLoaded(String requestKey, List<Discussion> discussions);
    }

    /**
     * requestKey is passed back unchanged so a caller that fires several searches can match each
     * result to its request.
     */
    public void loadDiscussionsForDomain(final String requestKey, final String domain, final DiscussionListCallback callback) {
        new AsyncTask<Void, Void, List<Discussion>>() {
            @Override
            protected List<Discussion> doInBackground(Void... params) {
                return DiscussionDao.getInstance().searchDiscussions(domain);
            }

            @Override
            protected void onPostExecute(List<Discussion> discussions) {
                deliverResult(discussions);
            }

            protected void deliverResult(List<Discussion> discussions) {
                callback.onDiscussionsLoaded(requestKey, discussions);
            }
        }.executeOnExecutor(dbExecutor);
    }
}
