package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppListItem;
import com.selnotro.atwork.infrastructure.utils.AppConverter;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;

/**
 * Row mapping of app_: the columns the queries filter by, the app itself as JSON in data_. The
 * menu and the shortcut are written by their own updates, so toValues leaves them out.
 */
public class AppMapper {

    public static ContentValues toValues(App app) {
        ContentValues values = new ContentValues();
        values.put("app_id_", app.appId);
        values.put("org_id_", app.mOrgId);
        if (app.appType != null) {
            values.put("app_type_", app.appType.intValue());
        }
        if (app.appModel != null) {
            values.put("kind_", app.appModel.stringValue());
        }
        values.put("name_", app.mAppName);
        values.put("pinyin_", app.mPinyin);
        values.put("data_", JsonUtil.toJson(app));
        return values;
    }

    /**
     * The stored shortcut, when there is one, comes back as the app's appListItem.
     */
    public static App fromCursor(Cursor cursor) {
        App app = JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex("data_")), App.class);
        if (app == null) {
            app = new App();
            app.appId = cursor.getString(cursor.getColumnIndex("app_id_"));
        }
        String shortcut = cursor.getString(cursor.getColumnIndex("shortcut_data_"));
        if (shortcut != null) {
            app.appListItem = JsonUtil.fromJson(shortcut, AppListItem.class);
        }
        // Stored as JSON of the plain fields: read back as its kind (LightApp, NativeApp, ...).
        return AppConverter.convertApp(app);
    }
}
