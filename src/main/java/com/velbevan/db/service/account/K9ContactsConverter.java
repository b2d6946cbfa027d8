package com.velbevan.db.service.account;

import android.content.ContentValues;

import com.selnotro.atwork.infrastructure.model.K9Contacts;

/**
 * Row mapping of K9Contacts_: firstText is the mailbox the contact belongs to, secondText the
 * address and thirdText the name. The mail module reads the columns contact_addr_ and
 * contact_name from the search cursor.
 */
public class K9ContactsConverter {

    public static ContentValues toContentValues(K9Contacts contacts) {
        ContentValues values = new ContentValues();
        values.put("id_", contacts.mId);
        values.put("mail_box_id_", contacts.firstText);
        values.put("contact_addr_", contacts.secondText);
        values.put("contact_name", contacts.thirdText);
        return values;
    }
}
