package com.melletix.k9.contacts;

import android.database.Cursor;

/**
 * Small helpers of the contacts classes.
 */
public class Utility {

    /** Closes the cursor if there is one and it is still open. */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
