package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.newmessage.ReceiptInfo;
import com.selnotro.db.AtworkDatabaseHelper;
import com.selnotro.db.DatabaseWrapper;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.account.ReceiptMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Receipts (who received or read a message), one table per conversation like the messages: a
 * chat's receipts are kept under their session identifier. A table is created on the first write.
 */
public class BaseReceiptStore extends BaseDao {

    private static final BaseReceiptStore instance = new BaseReceiptStore();

    protected BaseReceiptStore() {
    }

    public static BaseReceiptStore getInstance() {
        return instance;
    }

    public void ensureReceiptTable(String tableSuffix) {
        getWritableDatabase().execSQL(AtworkDatabaseHelper.receiptTableSql(ReceiptInfo.receiptTableName(tableSuffix)));
    }

    /**
     * Saves each receipt in the table of its session in one transaction; false when that fails.
     */
    public boolean saveReceipts(List<ReceiptInfo> receiptInfos) {
        DatabaseWrapper db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (ReceiptInfo receiptInfo : receiptInfos) {
                ensureReceiptTable(receiptInfo.sessionIdentifier);
                db.insertWithOnConflict(ReceiptInfo.receiptTableName(receiptInfo.sessionIdentifier), null,
                        ReceiptMapper.createValues(receiptInfo), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * The receipts of a message, oldest first; with receiveFrom only that receiver's. Empty when
     * the table does not exist yet.
     */
    public List<ReceiptInfo> queryReceipts(String tableSuffix, String msgId, String receiveFrom) {
        List<ReceiptInfo> receipts = new ArrayList<>();
        String table = ReceiptInfo.receiptTableName(tableSuffix);
        if (!tableExists(table)) {
            return receipts;
        }
        String sql = "select * from " + table + " where msg_id_ = ?";
        String[] args = new String[]{msgId};
        if (null != receiveFrom) {
            sql += " and receive_from_ = ?";
            args = new String[]{msgId, receiveFrom};
        }
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql + " order by timestamp_", args);
            while (cursor.moveToNext()) {
                receipts.add(ReceiptMapper.fromCursor(cursor));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return receipts;
    }

    /**
     * The first receipt stored for the message in the session's table, or null.
     */
    public ReceiptInfo queryReceipt(String msgId, String sessionId) {
        List<ReceiptInfo> receipts = queryReceipts(sessionId, msgId, null);
        return receipts.isEmpty() ? null : receipts.get(0);
    }
}
