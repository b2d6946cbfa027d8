/*
 * A background loader that reads the cloud-disk entries of one source from the local database, and
 * records in WatermarkCache any stored dropbox watermark for that source.
 */
package com.selnotro.atwork.modules.dropbox.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevan.cache.WatermarkCache;
import com.velbevan.db.service.dao.CloudDiskFileDao;
import com.velbevan.db.service.dao.WatermarkDao;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.Watermark;

import java.util.List;

public class DropboxLoader extends AsyncTaskLoader {

    private boolean onlyFavorite;

    private String mSourceId;

    @Override
    public Object loadInBackground() {
        return loadDropboxes();
    }

    public DropboxLoader(Context context, final String mSourceId, boolean onlyFavorite) {
        super(context);
        this.mSourceId = mSourceId;
        this.onlyFavorite = onlyFavorite;
    }

    public List<Dropbox> loadDropboxes(){

        Watermark watermark = WatermarkDao.getInstance().queryWatermark(mSourceId, Watermark.Type.DROPBOX.toInt());

        if (null != watermark) {
            // Nothing is written to the cache when no watermark is stored for the source.
            WatermarkCache.getInstance().putFlag(watermark, true);
        }

        // With onlyFavorite set, only directories are returned; otherwise every file of the source
        // is returned.
        return onlyFavorite ? CloudDiskFileDao.getInstance().getDirectories(mSourceId) :  CloudDiskFileDao.getInstance().getFilesBySource(mSourceId);

    }

}
