/*
 * Reads and writes app rows in the app_ table and keeps AppCache in step when apps are saved or
 * deleted. Single-app saves and deletes go straight to the database. The list methods
 * updateShortcuts, saveApps and deleteApps wrap the single-row work in a transaction. Queries
 * filtered by org all map rows through AppMapper, and the typed org queries share queryApps. Read
 * methods differ in failure handling: getAppById, queryAppsByOrg and queryNativeEmailApp log
 * exceptions and return null or what was collected so far, while the others let exceptions reach
 * the caller.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velbevan.cache.AppCache;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.account.AppMapper;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppListItem;
import com.selnotro.atwork.infrastructure.model.app.enums.AppModel;
import com.selnotro.atwork.infrastructure.model.app.enums.AppType;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.db.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class AppDao extends BaseDao {

    /**
     * Created eagerly when the class loads, and the private constructor means getInstance always
     * hands out this one object.
     */
    private static AppDao INSTANCE = new AppDao();

    private AppDao() {
    }

    public static AppDao getInstance() {
        return INSTANCE;
    }


    public boolean updateMenu(String menuData, String appId) {


        // Values are bound as arguments rather than concatenated. The method returns true whatever
        // the row count, even when no row matches appId, so failures only surface as exceptions.
        getWritableDatabase().execSQL("update app_ set menu_ = ? where app_id_ = ?", new String[]{menuData, appId});
        return true;
    }

    public boolean updateShortcuts(List<AppListItem> apps) {


        DatabaseWrapper db = getWritableDatabase();

        try {
            // Each shortcut update runs between begin and end. The transaction is marked
            // successful only if the loop finishes. Any exception makes the method return false,
            // and the finally block still ends the transaction so it is never left open.
            db.beginTransaction();

            for (AppListItem app : apps) {

                updateShortcut(app);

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

    public boolean updateShortcut(AppListItem app) {


        // A hidden app writes null into shortcut_data_, which clears any stored shortcut. A
        // visible app writes its JSON form.
        String json = null;
        if (!app.hidden) {
            json = JsonUtil.toJson(app);
        }
        getWritableDatabase().execSQL("update app_ set shortcut_data_ = ? where app_id_ = ?", new String[]{json, app.appId});
        return true;
    }

    public String queryMenu(String appId) {

        Cursor cursor = null;
        // Callers get an empty string rather than null when no row has this appId.
        String menu = "";
        try {
            cursor = getReadableDatabase().rawQuery("select menu_ from app_ where app_id_ = ?",
                    new String[]{appId});
            if (cursor.moveToNext()) {
                menu = cursor.getString(cursor.getColumnIndex("menu_"));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return menu;
    }


    public List<App> queryAccessServeNoApps(String orgId) {
        // Only orgId is bound; the app type number and the kind string come from the enums and are
        // placed directly into the SQL.
        String sql = "select * from app_ where org_id_ = ? and app_type_ = " + AppType.Access.intValue()
                + " and kind_ = '" + AppModel.ServeNo.stringValue() + "'";
        List<App> apps = new ArrayList<>();
        return queryApps(sql, orgId, apps);
    }

    /**
     * 查询授权应用
     */
    @NonNull
    public List<App> queryAccessApps(String orgId) {

        String sql = "select * from app_ where org_id_ = ? and app_type_ =" + AppType.Access.intValue();
        List<App> apps = new ArrayList<>();
        return queryApps(sql, orgId, apps);


    }

    /**
     * 查询管理的应用
     */
    @NonNull
    public List<App> queryAdminApps(String orgId) {

        String sql = "select * from app_ where org_id_= ? and app_type_ = " + AppType.Admin.intValue();

        List<App> apps = new ArrayList<>();
        return queryApps(sql, orgId, apps);

    }


    /**
     * Shared by the org-filtered typed queries. The sql must contain exactly one placeholder,
     * which receives orgId. Rows are appended to the caller's list, which is returned.
     */
    private List<App> queryApps(final String sql, final String orgId, List<App> apps) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{orgId});
            while (cursor.moveToNext()) {

                App app = AppMapper.fromCursor(cursor);
                apps.add(app);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return apps;
    }


    public boolean saveApp(App app) {
        // insertWithOnConflict with REPLACE rewrites the whole row, so the stored extraInfo is
        // copied onto the incoming app first to keep it from being wiped.
        App oldApp = getAppById(app.appId);
        if (null != oldApp) {
            app.extraInfo = oldApp.extraInfo;
        }
        long updated = getWritableDatabase().insertWithOnConflict("app_",
                null, AppMapper.toValues(app), SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 on failure; in that case the cache is left untouched.
        if (-1 == updated) {
            return false;
        }

        AppCache.getInstance().putApp(app);

        return true;
    }


    /**
     * 获取应用
     */
    @Nullable
    public App getAppById(String appId) {
        Cursor cursor = null;
        App info = null;
        try {
            cursor = getWritableDatabase().rawQuery("select * from app_ where app_id_ = ?", new String[]{appId});
            if (cursor.moveToNext()) {
                info = AppMapper.fromCursor(cursor);
            }

        } catch (Exception e) {
            // Errors are only logged, so a query failure looks the same to the caller as a missing
            // app: null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    public List<App> queryAppsByOrg(String orgId) {
        Cursor cursor = null;
        List<App> apps = new ArrayList<>();
        try {
            cursor = getWritableDatabase().rawQuery("select * from app_ where org_id_ = ?", new String[]{orgId});
            while (cursor.moveToNext()) {
                apps.add(AppMapper.fromCursor(cursor));
            }
        } catch (Exception e) {
            // On error the apps mapped before the failure are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return apps;
    }

    public App queryNativeEmailApp() {
        Cursor cursor = null;
        App info = null;
        try {
            cursor = getReadableDatabase().rawQuery("select * from app_ where kind_ = ?",
                    new String[]{AppModel.NativeEmail.stringValue()});
            // Only the first matching row is mapped. Any exception, including one from mapping, is
            // logged and null is returned.
            cursor.moveToFirst();
            info = AppMapper.fromCursor(cursor);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }


    /**
     * 按名称或拼音模糊查询应用
     */
    public List<App> searchApps(String keyword) {
        Cursor cursor = null;
        List<App> apps = new ArrayList<>();
        try {
            // Wraps the keyword for a substring match on either name or pinyin: "mail" becomes
            // "%mail%" and matches "Webmail".
            String likeKeyword = "%" + keyword + "%";
            cursor = getReadableDatabase().rawQuery("select * from app_ where (name_ like ? or pinyin_ like ? )",
                    new String[]{likeKeyword, likeKeyword});
            while (cursor.moveToNext()) {
                apps.add(AppMapper.fromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return apps;
    }


    /**
     * 保存所有应用
     */
    public boolean saveApps(List<App> apps) {

        // An empty list returns true without opening a transaction.
        if (apps.isEmpty()) {
            return true;
        }
        DatabaseWrapper db = getWritableDatabase();

        try {
            db.beginTransaction();
            for (App app : apps) {
                getWritableDatabase().insertWithOnConflict("app_", null, AppMapper.toValues(app), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            // The cache is filled only after every insert succeeded and the transaction was marked
            // successful. An exception skips it and returns false.
            AppCache.getInstance().putApps(apps);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    public boolean deleteApps(List<String> appIds) {
        DatabaseWrapper db = getWritableDatabase();
        try {
            db.beginTransaction();
            // Each deleteApp call also evicts that id from AppCache as it goes, so cache removal
            // does not wait for the transaction to end.
            for (String appId : appIds) {

                deleteApp(appId);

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

    public boolean deleteApp(String appId) {

        // Deleting an id that is not stored removes nothing and still returns true.
        getWritableDatabase().execSQL("delete from app_ where app_id_ = ?", new String[]{appId});

        AppCache.getInstance().removeApp(appId);


        return true;
    }


}
