/*
 * Copies a ReceiptInfo to and from a receipt-table row through five matching columns. The mapper
 * does not pick the table; the store derives it from sessionIdentifier. That value is also saved
 * in session_identifier_, so a row that is read back still carries it.
 */
package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.newmessage.ReceiptInfo;

/**
 * Row mapping of the receipt tables (ReceiptInfo.receiptTableName), one row per message and
 * receiver.
 */
public class ReceiptMapper {

    public static ContentValues createValues(ReceiptInfo receiptInfo) {
        ContentValues values = new ContentValues();
        values.put("msg_id_", receiptInfo.msgId);
        values.put("identifier_", receiptInfo.identifier);
        values.put("receive_from_", receiptInfo.receiveFrom);
        values.put("timestamp_", receiptInfo.timestamp);
        values.put("session_identifier_", receiptInfo.sessionIdentifier);
        return values;
    }

    /**
     * Each call builds a new ReceiptInfo from the current row, so the cursor must already be
     * positioned on a row, as the store's moveToNext loop ensures.
     */
    public static ReceiptInfo fromCursor(Cursor cursor) {
        ReceiptInfo receiptInfo = new ReceiptInfo();
        receiptInfo.msgId = cursor.getString(cursor.getColumnIndex("msg_id_"));
        receiptInfo.identifier = cursor.getString(cursor.getColumnIndex("identifier_"));
        receiptInfo.receiveFrom = cursor.getString(cursor.getColumnIndex("receive_from_"));
        receiptInfo.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp_"));
        receiptInfo.sessionIdentifier = cursor.getString(cursor.getColumnIndex("session_identifier_"));
        return receiptInfo;
    }
}
