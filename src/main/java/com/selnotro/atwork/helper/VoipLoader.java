/*
 * Looks up a user's CloudDiskConfig through a single shared instance, in one of two ways. The
 * asynchronous path reads the DAO on ThreadPool's executor and hands the result to a LoadCallback.
 * The synchronous path checks DropboxCache first, falls back to the DAO and stores any config it
 * finds in the cache. The asynchronous path neither reads nor fills that cache.
 */
package com.selnotro.atwork.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.cache.DropboxCache;
import com.velbevan.db.service.dao.CloudDiskConfigDao;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;

public class VoipLoader {

    private static final VoipLoader INSTANCE = new VoipLoader();

    public static VoipLoader getInstance() {
        return INSTANCE;
    }

    public void loadVoipEntityAsync(final Context context, final String userId, final LoadCallback callback) {
        // The task runs on ThreadPool's executor rather than AsyncTask's default one, so loads can
        // overlap each other.
        new AsyncTask<Void, Void, CloudDiskConfig>() {

            @Override
            protected CloudDiskConfig doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // loadEntity adds its own start and end dispatcher calls, so they sit nested
                // inside this pair.
                CloudDiskConfig cloudDiskConfig = loadEntity(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return cloudDiskConfig;
            }

            protected CloudDiskConfig loadEntity(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                CloudDiskConfig cloudDiskConfig = CloudDiskConfigDao.getInstance().getConfig(userId);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return cloudDiskConfig;
            }

            @Override
            protected void onPostExecute(CloudDiskConfig voipEntity) {
                deliverResult(voipEntity);
            }

            // AsyncTask runs onPostExecute on the main thread, so the callback does too, and it
            // receives null if the DAO returned no config.
            protected void deliverResult(CloudDiskConfig voipEntity) {
                super.onPostExecute(voipEntity);
                if (callback != null) {
                    callback.onLoaded(voipEntity);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());

    }

    /**
     * Blocks the calling thread on the DAO when the cache misses. A config found in the cache is
     * put back as well, and a null result is returned without caching anything.
     */
    public CloudDiskConfig getVoipEntity(Context context, final String userId) {
        CloudDiskConfig cloudDiskConfig = DropboxCache.getInstance().getVoipItem(userId);
        if (null == cloudDiskConfig) {
            cloudDiskConfig = CloudDiskConfigDao.getInstance().getConfig(userId);
        }

        if (cloudDiskConfig != null) {
            DropboxCache.getInstance().putVoipItem(cloudDiskConfig);
        }

        return cloudDiskConfig;

    }


    /**
     * Gets the result of loadVoipEntityAsync, which may be null.
     */
    public interface LoadCallback {
        void onLoaded(CloudDiskConfig voipEntity);
    }
}
