/*
 * Writes a User or Employee into the device address book through ContentResolver batches, and
 * reads the book back grouped by initial letter. addItemToContacts copies the item's name, phone
 * and email into an ItemGroup and hands it to saveContact. saveContact looks for a raw contact
 * with the same display name via findRawContactId. It then either appends phone and email rows to
 * that contact or inserts a new raw contact with its name, phones and emails in one batch.
 * getContactsByInitial works on its own: it scans phone rows and builds a JSON object keyed by
 * letter.
 */
package com.selnotro.atwork.infrastructure.support;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnodor.agent.app.mobile.g2.JSONObjectInjector;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ItemGroup;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.PinyinUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ContactSaver {
    /**
     * Column names on the raw-contacts table; insertNewContact sets both to null, so the new raw
     * contact is not tied to any account.
     */
    private static String ACCOUNT_TYPE = "account_type";
    private static String ACCOUNT_NAME = "account_name";
    private static Uri CONTENT_URI = ContactsContract.Data.CONTENT_URI;
    private static Uri RAW_CONTENT_URI = ContactsContract.RawContacts.CONTENT_URI;
    /**
     * Data-table column that links each data row to its raw contact; findRawContactId also reads
     * it back.
     */
    private static String RAW_CONTACT_ID = "raw_contact_id";
    private static String MIMETYPE = "mimetype";// 联系人数据类型
    private static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/name";// 姓名类型
    private static String EMAIL_REGEX = "[A-Z0-9a-z\\._%+-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,4}";//email正则表达式

    /**
     * Every query and batch goes through this resolver, which is set once in the constructor.
     */
    private ContentResolver contentResolver;

    public ContactSaver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public boolean addItemToContacts(ShowListItem item) {
        ItemGroup group = new ItemGroup();
        // Only User and Employee supply contact details; for any other ShowListItem nothing is
        // copied, so the group keeps ItemGroup's defaults.
        if (item instanceof User) {
            User user = (User) item;
            group.mName = user.getShowName();
            group.setPrimaryItem(nullToEmpty(user.mPhone));
            group.setSecondaryItem(nullToEmpty(user.mEmail));
        } else if (item instanceof Employee) {
            Employee employee = (Employee) item;
            group.mName = employee.getShowName();
            group.setPrimaryItem(nullToEmpty(employee.mobile));
            group.setSecondaryItem(nullToEmpty(employee.email));
        }

        return saveContact(group);
    }

    @NonNull
    private String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public boolean saveContact(ItemGroup group) {
        // A group with no primary items is rejected before any lookup or write takes place.
        if (CollectionUtils.isEmpty(group.primaryItems)) {
            return false;
        }

        // -1 is findRawContactId's not-found value; on a name match the phones and emails go onto
        // that raw contact instead of creating a second contact.
        int rawContactId = findRawContactId(group);
        boolean result;
        if (-1 == rawContactId) {
            result = insertNewContact(group);
        } else {
            result = addDataToRawContact(group, rawContactId);
        }

        return result;
    }

    /**
     * Builds one Data insert per phone and one per email, each typed TYPE_OTHER and pointing
     * straight at rawContactId, then applies them in one batch; any exception is printed and
     * reported as false.
     */
    public boolean addDataToRawContact(ItemGroup group, int rawContactId) {
        boolean result = true;
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        Uri phoneUri = android.provider.ContactsContract.Data.CONTENT_URI;
        for (String phone : group.primaryItems) {
            ContentProviderOperation personProtoOp = ContentProviderOperation.newInsert(phoneUri)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                    .build();
            operationList.add(personProtoOp);
        }

        Uri emailUri = android.provider.ContactsContract.Data.CONTENT_URI;
        for (String email : group.secondaryItems) {
            ContentProviderOperation contentProviderOperation = ContentProviderOperation.newInsert(emailUri)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email)
                    .build();
            operationList.add(contentProviderOperation);
        }

        try {
            contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Creates the raw contact and all its name, phone and email rows in a single applyBatch call
     * rather than in separate writes.
     */
    public boolean insertNewContact(ItemGroup group) {
        if (null == group) {
            return false;
        }

        boolean result = true;
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        // This insert must stay at index 0: every later operation uses withValueBackReference(...,
        // 0), which fills raw_contact_id from the ID returned by operation 0, so moving it would
        // attach rows to the wrong result.
        ContentProviderOperation newRawContact = ContentProviderOperation.newInsert(RAW_CONTENT_URI)
                .withValue(ACCOUNT_TYPE, null)
                .withValue(ACCOUNT_NAME, null)
                .build();
        operationList.add(newRawContact);

        // Stores group.mName as the display name, the value findRawContactId compares against on
        // later saves.
        ContentProviderOperation structuredName = ContentProviderOperation.newInsert(CONTENT_URI)
                .withValueBackReference(RAW_CONTACT_ID, 0)
                .withValue(MIMETYPE, CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, group.mName)
                .build();
        operationList.add(structuredName);


        for (String phone : group.primaryItems) {
            ContentProviderOperation operation = ContentProviderOperation.
                    newInsert(CONTENT_URI)
                    .withValueBackReference(android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
                    .build();

            operationList.add(operation);
        }

        for (String email : group.secondaryItems) {
            ContentProviderOperation contentProviderOperation = ContentProviderOperation.
                    newInsert(CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER)
                    .build();
            operationList.add(contentProviderOperation);
        }

        // Only RemoteException and OperationApplicationException become false here; other
        // exceptions reach the caller, whereas addDataToRawContact catches every Exception.
        try {
            // 真正添加
            contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
        } catch (final RemoteException e) {
            e.printStackTrace();
            result = false;
        } catch (final OperationApplicationException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Queries phone rows whose contact display name equals group.mName exactly and returns the
     * raw_contact_id of the first row, or -1 if none. A same-named contact without a phone has no
     * phone row and is not found. With several matches, the first row returned wins, since no sort
     * order is given.
     */
    public int findRawContactId(ItemGroup group) {
        int rawId = -1;
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{RAW_CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID},
                    ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{group.mName}, null);

            if (cursor != null && cursor.moveToNext()) {
                rawId = cursor.getInt(cursor.getColumnIndex(RAW_CONTACT_ID));
            }

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return rawId;
    }

    /**
     * Adds a {"name", "tel"} object per phone row under the key from getInitialLetter.
     * JSONObject.accumulate stores the first entry for a key as a plain object and switches to a
     * JSONArray from the second, so one contact under "Z" gives an object and two give an array.
     * Errors are printed and whatever was collected is returned.
     */
    public JSONObject getContactsByInitial() {
        JSONObject root = JSONObjectInjector.JSONObjectInjector("com/selnotro/atwork/infrastructure/support/ContactProviderRepository",
                "getMobileContacts");
        Cursor cur = null;
        try {
            // Projection order matters: column 0 is read as the name and column 1 (sort_key) feeds
            // the initial letter.
            cur = contentResolver.query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, "sort_key", Phone.CONTACT_ID, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
            if (cur.moveToFirst()) {
                do {
                    JSONObject child = JSONObjectInjector.JSONObjectInjector("com/selnotro/atwork/infrastructure/support/ContactProviderRepository",
                            "getMobileContacts");
                    //得到手机号码
                    String phoneNumber = cur.getString(cur.getColumnIndex(Phone.NUMBER));
                    //当手机号码为空的或者为空字段 跳过当前循环
                    if (TextUtils.isEmpty(phoneNumber))
                        continue;

                    // A row with an empty number was skipped by the continue above; in a do-while
                    // that still runs cur.moveToNext(), so the scan advances.
                    String name = cur.getString(0);
                    String letter = getInitialLetter(cur.getString(1));

                    child.put("name", name);
                    child.put("tel", phoneNumber);
                    root.accumulate(letter, child);

                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return root;
    }

    /**
     * Upper-cases the first character of PinyinUtils.getPinyin(name) and maps anything outside A–Z
     * to "#"; a result "zhang" gives "Z", one starting with "1" gives "#".
     */
    private static String getInitialLetter(String name) {
        String letter = PinyinUtils.getPinyin(name).substring(0, 1).toUpperCase();
        if (!letter.matches("[A-Z]")) {
            letter = "#";
        }

        return letter;
    }
}
