/*
 * Stores a call's result and duration against a conference id through MeetingRecordDao on the
 * shared dbExecutor. It calls VoipHistoryFragment.refresh only when updateMeetingStatus returns
 * true.
 */
package com.selnotro.atwork.modules.chat.search;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.MeetingRecordDao;
import com.selnotro.atwork.infrastructure.model.voip.CallResult;
import com.selnotro.atwork.modules.voip.history.VoipHistoryFragment;

public class VoipRecordTask extends BaseDbService {
    private static final String TAG = VoipRecordTask.class.getSimpleName();

    private static VoipRecordTask instance = new VoipRecordTask();

    public static VoipRecordTask getInstance() {
        return instance;
    }

    @SuppressLint("StaticFieldLeak")
    public void saveVoipRecord(String conferencedId, final CallResult callResult, final long duration) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // refresh is called inside doInBackground, on the worker thread rather than in
                // onPostExecute, and no result reaches the caller.
                if (MeetingRecordDao.getInstance().updateMeetingStatus(conferencedId, callResult, duration)) {
                    VoipHistoryFragment.refresh();
                }
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return null;
            }
        }.executeOnExecutor(dbExecutor);
    }
}
