/*
 * Wraps contact tasks for the mail UI. It launches the system contacts app to show, create, pick
 * or edit a contact, and looks up names by email through the platform contacts provider. It also
 * reads and saves suggestions through the app's own provider in Accounts.contactsProvider, keyed
 * by the default account's email. Each getInstance call builds a new helper, so the cached
 * contacts-app check lasts only as long as that instance. Lookup cursors are closed here, while
 * getSuggestions returns its cursor open.
 */
package com.melletix.k9.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import com.selnotro.atwork.infrastructure.model.K9Contacts;
import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.Accounts;
import com.melletix.k9.mail.Address;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Helper class to handle common contacts tasks.
 */
public class ContactsHelper {
    /**
     * Column order matters: getContactFromIntent reads index 1 as the display name and index 2 as
     * the email address.
     */
    protected static final String[] PROJECTION = new String[]{
        Contacts._ID,
        Contacts.DISPLAY_NAME,
        CommonDataKinds.Email.DATA,
        CommonDataKinds.Phone.CONTACT_ID,
    };
    
    public static ContactsHelper getInstance(Context context) {
        return new ContactsHelper(context);
    }


    protected Context mContext;
    protected ContentResolver mContentResolver;
    /**
     * Boxed so that null can mean not yet checked; isContactsAppAvailable fills it on its first
     * call.
     */
    protected Boolean contactsAppAvailable;


    protected ContactsHelper(Context context) {
        mContext = context;
        mContentResolver = context.getContentResolver();
    }


    /**
     * The mailto URI carries the bare address, while the description extra carries the full
     * formatted address; the name extra is added only when the address has a personal part.
     */
    public void showOrCreateContact(Address contact) {
        // Build Intent to bring up a window showing a contact with matching email address
        Uri contactMailbox = Uri.fromParts("mailto", contact.getAddress(), null);
        Intent i = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT");
        // Needed because mContext may not be an activity, and starting an activity from another
        // context needs a new task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(contactMailbox);

        // Send the description along
        i.putExtra("com.android.contacts.action.CREATE_DESCRIPTION", contact.toString());

        // If we know the sender's name, also send that along.
        String displayName = contact.getPersonal();
        if (displayName != null) {
            i.putExtra(ContactsContract.Intents.Insert.NAME, displayName);
        }
        mContext.startActivity(i);
    }

    public void insertContact(String address) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(Contacts.CONTENT_ITEM_TYPE);
        // Uri.decode turns percent escapes back into plain characters before the value goes into
        // the phone extra, e.g. "%2B123" becomes "+123".
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, Uri.decode(address));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * True when the email lookup finds at least one row; a null cursor counts as no contact.
     */
    public boolean hasContact(String address) {
        Cursor c = queryEmailLookup(address);
        if (c == null) return false;

        boolean hasContact = (c.getCount() > 0);
        c.close();
        return hasContact;
    }

    public Cursor getSuggestions(CharSequence constraint) {
        // Query the contacts of the default account matching the constraint
        if(Accounts.contactsProvider == null){
        	return null;
        }
        Account account = Preferences.getPreferences(mContext).getDefaultAccount();
        String emailAccount = account.getEmail();
        Cursor c = Accounts.contactsProvider.queryContacts(emailAccount, constraint);
        if (c == null) {
			return null;
		} else {
			c.getCount();
		}

        return c;
    }


    /**
     * Returns the display name of the first row. Lookup rows are sorted by times contacted
     * descending, then display name, then id, so the most contacted match wins. A null email, a
     * null cursor or no rows all give null.
     */
    public String getContactName(String email) {
        String name = null;
        if (email == null) {
        	return name;
        }
        
        Cursor c = queryEmailLookup(email);
        if (c == null) {
        	return name;
        }
        
        if (c.getCount() > 0) {
            c.moveToFirst();
            name = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
        }

        c.close();
        return name;
    }
    
    
    /**
     * Reads by column name, so the result does not depend on the cursor's column order.
     */
    public String getNameFromCursor(Cursor cursor) {
    	int index = cursor.getColumnIndex("contact_name");
    	return cursor.getString(index);
    }
    
    public String getAddressFromCursor(Cursor cursor) {
    	int index = cursor.getColumnIndex("contact_addr_");
    	return cursor.getString(index);
    }


    /**
     * Saves the given addresses to the contacts of the default account.
     * 
     * @param addr
     */
	public void saveContacts(Address[] addr) {
		List<K9Contacts> contacts = new ArrayList<K9Contacts>();
		for (Address a : addr) {
			K9Contacts contact = new K9Contacts();
			contact.mId = UUID.randomUUID().toString();
			contact.thirdText = a.getPersonal();
			contact.secondText = a.getAddress();
			Account a1 = Preferences.getPreferences(mContext).getDefaultAccount();
			contact.firstText = a1.getEmail();
			contacts.add(contact);
		}

		if (Accounts.contactsProvider != null) {
			Accounts.contactsProvider.insertContacts(contacts);
		}
	}
    
    
    /**
     * isContactsAppAvailable uses this same intent to test whether any activity can handle it.
     */
    public Intent getPickContactIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);

        return intent;
    }
    
    /**
     * Gets the email addresses associated with the contact id selected by the picker.
     *
     * @param data
     * @return the contact's name and email addresses, or null if none were found
     */
    public ContactEmailResult getContactFromIntent(Intent data) {
        Cursor cursor = null;
        ArrayList<String> addressList = new ArrayList<String>();
        try {
            // The picked contact's id is the last path segment of the returned URI, e.g.
            // ".../contacts/42" yields "42", which filters the email table by contact_id.
            String lastPathSegment = data.getData().getLastPathSegment();

            // Query email table by contact id
            Uri contactIdUri = CommonDataKinds.Email.CONTENT_URI;
            cursor = mContentResolver.query(contactIdUri, PROJECTION, "contact_id=?",
                new String[] { lastPathSegment }, null);
            
            if (cursor == null) {
                return null;
            }

            String name = null;
            // Rows with a null address are skipped. The name is filled from the first row whose
            // display name is not null.
            while (cursor.moveToNext()) {
                String address = cursor.getString(2);
                if (address != null) {
                    addressList.add(address);
                }
                if (name == null) {
                    name = cursor.getString(1);
                }
            }
            
            if (addressList.size() == 0) {
                return null;
            }
            
            // If no row had a display name, the first address stands in as the name.
            if (name == null) {
                name = addressList.get(0);
            }
            
            return new ContactEmailResult(name, addressList);
        } catch (Exception e) {
            Log.e("k9", "Failed to get email data", e);
            return null;
        } finally {
            // Runs on every path, including the early returns, so the cursor is always released.
            Utility.closeQuietly(cursor);
        }
    }
    
    public boolean isContactsAppAvailable() {
        if (contactsAppAvailable == null) {
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(getPickContactIntent(), 0);
            contactsAppAvailable = !list.isEmpty();
        }
        return contactsAppAvailable;
    }
    
    
    private Cursor queryEmailLookup(String email) {
        // Uri.encode escapes the address so it forms a single path segment of the lookup URI.
        Uri result = Uri.withAppendedPath(CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(email));

        Cursor c = mContentResolver.query(
                result,
                PROJECTION,
                null, null,
                "times_contacted DESC, display_name, _id");

        return c;
    }
}
