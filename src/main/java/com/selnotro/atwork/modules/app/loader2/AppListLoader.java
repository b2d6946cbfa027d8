/*
 * Loader that queries the local database on a background thread for the current org's apps. It
 * returns the list to whoever started the loader.
 */
package com.selnotro.atwork.modules.app.loader2;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevan.db.service.dao.AppDao;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;

import java.util.List;

public class AppListLoader extends AsyncTaskLoader<List<App>> {

    private Context mContext;
    @Override
    public List<App> loadInBackground() {
        return loadApps();
    }

    public AppListLoader(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The org code is looked up on every call, so a load after an org switch uses the new org.
     */
    public List<App> loadApps() {
        return AppDao.getInstance().queryAccessServeNoApps(OrgManager.getInstance().getCurrentOrgCode(mContext));
    }
}
