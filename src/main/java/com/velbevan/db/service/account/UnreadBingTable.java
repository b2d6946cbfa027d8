package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.bing.BingChoice;
import com.selnotro.atwork.infrastructure.model.bing.BingMessageState;

/**
 * Row mapping of unread_bing_: the unread message ids of a bing, each with its state.
 */
public class UnreadBingTable {

    public static ContentValues createValues(String msgId, String bingId, int state) {
        ContentValues values = new ContentValues();
        values.put("msg_id_", msgId);
        values.put("bing_id_", bingId);
        values.put("state_", state);
        return values;
    }

    /**
     * The choice's text is the unread message id; it is checked when that message @-mentions the
     * user (state AT).
     */
    public static BingChoice fromCursor(Cursor cursor) {
        BingChoice choice = new BingChoice();
        choice.text = cursor.getString(cursor.getColumnIndex("msg_id_"));
        choice.checked = BingMessageState.AT.intValue() == cursor.getInt(cursor.getColumnIndex("state_"));
        return choice;
    }
}
