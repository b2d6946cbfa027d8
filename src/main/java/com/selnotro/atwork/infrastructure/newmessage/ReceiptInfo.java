/*
 * Serializable record of a receipt for one message; receiptTableName quotes the table name, so
 * suffix "a" gives 'receipt_a'.
 */
package com.selnotro.atwork.infrastructure.newmessage;

import java.io.Serializable;

public class ReceiptInfo implements Serializable{

    public String msgId;

    public String identifier;

    public String receiveFrom;

    public long timestamp;

    public String sessionIdentifier;

    public static String receiptTableName(String tableSuffix) {
        return "'receipt_" + tableSuffix + "'";
    }
}
