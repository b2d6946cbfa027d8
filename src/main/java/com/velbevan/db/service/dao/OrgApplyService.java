/*
 * Stores and reads organization application records in the org_apply_ table through one shared
 * instance created when the class loads. OrgApplyConverter maps OrgApply objects to column values
 * on insert and maps each cursor row back to an OrgApply in getAll.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.account.OrgApplyConverter;
import com.selnotro.atwork.infrastructure.model.orgization.OrgApply;

import java.util.ArrayList;
import java.util.List;

public class OrgApplyService extends BaseDao {

    private static final String TAG = OrgApplyService.class.getSimpleName();

    private static final OrgApplyService instance = new OrgApplyService();

    private OrgApplyService() {
    }

    public static OrgApplyService getInstance() {
        return instance;
    }

    public boolean insert(OrgApply orgApply){
        // Success is judged only by the -1 return of insertWithOnConflict; the conflict argument 5
        // is passed straight through to the database.
        if(-1 == getWritableDatabase().insertWithOnConflict("org_apply_", null, OrgApplyConverter.getContentValues(orgApply), 5)){
            return false;
        }

        return true;
    }

    public List<OrgApply> getAll() {
        List<OrgApply> orgApplyList = new ArrayList<>();

        Cursor cursor = null;
        try {
            // Rows are sorted by last_msg_time_ in descending order, so the record with the
            // largest value comes first in the returned list.
            cursor = getReadableDatabase().rawQuery( "select * from org_apply_ order by last_msg_time_ desc", new String[]{});


            while (cursor.moveToNext()) {
                OrgApply snapshot = OrgApplyConverter.fromCursor(cursor);
                orgApplyList.add(snapshot);
            }

        } catch (Exception e) {
            // Any exception is swallowed, so the caller gets the rows mapped before the failure,
            // or an empty list, rather than an exception.
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return orgApplyList;
    }

    public boolean deleteByOrgCode(String orgCode){
        int count =  getWritableDatabase().delete("org_apply_", "org_code_ = ?", new String[]{orgCode});

        return count != 0;
    }
}
