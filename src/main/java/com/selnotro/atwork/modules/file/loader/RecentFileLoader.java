/*
 * Singleton that reads the recent-file list through RecentFileDao on BaseDbService's dbExecutor.
 * The result is deduplicated according to FileItem's equals and hashCode, then sorted newest
 * first. Back on the main thread, the list is sent as message 4240 to the handler the caller
 * passed in, and an empty list sends nothing.
 */
package com.selnotro.atwork.modules.file.loader;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.RecentFileDao;
import com.selnotro.atwork.infrastructure.model.file.FileItem;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecentFileLoader extends BaseDbService {

    private static final String TAG = RecentFileLoader.class.getSimpleName();

    private static RecentFileLoader instance = new RecentFileLoader();

    public static RecentFileLoader getInstance(){
        // Locks on the TAG string. The instance is already created eagerly, so the null branch
        // only runs if instance has been cleared.
        synchronized (TAG){
            if(instance == null){
                instance = new RecentFileLoader();
            }
            return  instance;
        }
    }
    @SuppressLint("StaticFieldLeak")
    public void loadRecentFiles(final Handler handler) {
        AsyncTask<Void, Void, List<FileItem>> task = new AsyncTask<Void, Void, List<FileItem>>() {

            @Override
            protected List<FileItem> doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // Both this method and loadRecentFilesInBackground call the MobileDispatcher start
                // and end pair, so the pairs are nested.
                List<FileItem> result = loadRecentFilesInBackground(params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            @Override
            protected void onPostExecute(List<FileItem> result) {
                // AsyncTask runs onPostExecute on the main thread, so the handler is messaged from
                // there.
                showResult(result);
            }

            protected List<FileItem> loadRecentFilesInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                List<FileItem> result = RecentFileDao.getInstance().getRecentFiles();
                dedupeAndSort(result);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return result;
            }

            protected void showResult(List<FileItem> result) {
                // An empty result sends no message at all, so the receiver never sees an empty
                // list.
                if (!result.isEmpty()) {
                    // 4240: recent files loaded
                    handler.obtainMessage(4240, result).sendToTarget();
                }
            }
        };
        task.executeOnExecutor(dbExecutor);
    }

    private void dedupeAndSort(List<FileItem> items) {
        // A HashSet loses the original order, which is why the sort has to come after it. The list
        // passed in must be mutable, because it is cleared and refilled in place.
        Set<FileItem> temp = new HashSet<>(items);
        items.clear();
        items.addAll(temp);
        Collections.sort(items, ModifiedDateComparator.getComparator());
    }




}
