/*
 * Stores receipts for bing messages in the bing_receipt receipt table, exposed as one shared
 * instance. Receipts are written in batches inside one transaction and read back per message id,
 * and a helper reduces them to the distinct senders.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.newmessage.ReceiptInfo;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.db.DatabaseWrapper;
import com.velbevan.db.service.account.ReceiptMapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BingReceiptStore extends BaseReceiptStore {

    private static BingReceiptStore instance = new BingReceiptStore();

    public static BingReceiptStore getInstance() {
        return instance;
    }

    public List<String> getSenderList(String msgId) {
        // The HashSet drops repeated receiveFrom values, so a sender with several receipts appears
        // once. The order of the returned list is not defined.
        Set<String> senderSet = new HashSet<>();
        for (ReceiptInfo receiptInfo : getReceipts(msgId)) {
            senderSet.add(receiptInfo.receiveFrom);
        }
        return new ArrayList<>(senderSet);
    }

    public List<ReceiptInfo> getReceipts(String msgId) {
        return queryReceipts("bing_receipt", msgId, null);
    }

    @Override
    public boolean saveReceipts(List<ReceiptInfo> receiptInfos) {
        DatabaseWrapper databaseWrapper = getWritableDatabase();

        String tableName = ReceiptInfo.receiptTableName("bing_receipt");
        // ensureReceiptTable runs before the transaction starts.
        ensureReceiptTable("bing_receipt");
        try {
            databaseWrapper.beginTransaction();
            for (ReceiptInfo receiptInfo: receiptInfos) {
                ContentValues values = ReceiptMapper.createValues(receiptInfo);
                // CONFLICT_REPLACE overwrites a row that clashes on a unique key, so saving the
                // same receipt again updates it instead of failing.
                getWritableDatabase().insertWithOnConflict(tableName, null,values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            databaseWrapper.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e("Result", e.getLocalizedMessage());
            e.printStackTrace();
            // On any exception the transaction is never marked successful, the error is logged and
            // false is returned; endTransaction still runs in finally.
            return false;
        } finally {
            databaseWrapper.endTransaction();
        }
        return true;
    }
}
