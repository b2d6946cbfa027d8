/*
 * Loads country dialing codes from a SQLite database file in the app's database directory and
 * caches them in one process-wide instance. getInstance builds that instance on first use.
 * getCountryList reads the country_code table once, read-only and ordered by idx, then keeps the
 * list. Both methods are synchronized, so concurrent first calls build the instance once and read
 * the table once.
 */
package com.selnotro.atwork.modules.voip.call;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selnotro.atwork.infrastructure.model.voip.CountryInfo;
import com.selnotro.atwork.infrastructure.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The dialing codes of the countries, from the Tang call screen's database (tangsdkui.db, copied
 * from the app's raw resource when a call screen opens). Read once, then kept.
 */
public class CountryCodeManager {

    private static final String DATABASE = "tangsdkui.db";

    private static CountryCodeManager sInstance;

    private final Context mContext;

    private List<CountryInfo> mCountries;

    private CountryCodeManager(Context context) {
        // Falls back to the given context when there is no application context; the singleton
        // outlives any activity passed in.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized CountryCodeManager getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new CountryCodeManager(context);
        }
        return sInstance;
    }

    /**
     * The countries in the database's order; null when the database is not there (yet).
     */
    public synchronized List<CountryInfo> getCountryList() {
        if (null != mCountries) {
            return mCountries;
        }
        File file = mContext.getDatabasePath(DATABASE);
        // A missing file caches nothing, so a later call reads the table once the file exists.
        if (!file.exists()) {
            return null;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            cursor = db.rawQuery("select idx, ch_name, en_name, code from country_code order by idx", null);
            List<CountryInfo> countries = new ArrayList<>();
            while (cursor.moveToNext()) {
                CountryInfo country = new CountryInfo();
                country.index = cursor.getInt(0);
                country.countryCHName = cursor.getString(1);
                country.countryENName = cursor.getString(2);
                country.countryCode = cursor.getString(3);
                countries.add(country);
            }
            // The list is cached only after every row is read; an empty table caches an empty
            // list, which later calls return without reading again.
            mCountries = countries;
        } catch (SQLiteException e) {
            // On a read error mCountries stays null, so null is returned and the next call tries
            // again.
            LogUtil.e("CountryCodeManager", "country codes not readable: " + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return mCountries;
    }
}
