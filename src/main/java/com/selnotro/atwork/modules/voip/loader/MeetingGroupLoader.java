/*
 * Loads meeting groups off the main thread. loadInBackground returns the result of
 * MeetingRecordDao's queryAllMeetingRecords through loadMeetingGroups, which can also be called
 * directly for a synchronous query.
 */
package com.selnotro.atwork.modules.voip.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevan.db.service.dao.MeetingRecordDao;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;

import java.util.List;

/**
 * The loader is raw, so results arrive typed as Object and callers must cast them to
 * List<VoipMeetingGroup>.
 */
public class MeetingGroupLoader extends AsyncTaskLoader{

    public MeetingGroupLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        return loadMeetingGroups();
    }

    public List<VoipMeetingGroup> loadMeetingGroups(){
        return MeetingRecordDao.getInstance().queryAllMeetingRecords();
    }
}
