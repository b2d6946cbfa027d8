/*
 * Keeps the per-type advertisement configurations stored through AdvertisementSettings and picks
 * one to play. preloadMedia fetches the configurations from AdvertisementService, saves them,
 * stamps the cache time and starts a background download for each media file not yet on disk.
 * Downloads land in a temporary path and are copied into the reserve path only on success.
 * pickPlayableAdvertisement later treats a config as playable only if its file exists in that
 * reserve path. The retry counter is shared state across picks, so callers reset it through
 * resetRetryCount before a new pick.
 */
package com.selnotro.atwork.modules.advertisement.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.advertisement.AdvertisementService;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.net.FileTransferClient;
import com.selnotro.atwork.infrastructure.model.advertisement.AdvertisementConfig;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.AdvertisementSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

// 广告管理
public class AdvertisementManager {

    /**
     * Created eagerly when the class loads, so every caller shares one instance and one
     * retryCount.
     */
    private static final AdvertisementManager instance = new AdvertisementManager();

    public static AdvertisementManager getInstance() {
        return instance;
    }

    public List<AdvertisementConfig> getAdvertisementConfigs(Context context, String type) {
        return AdvertisementSettings.getInstance().getAdvertisementConfigs(context, type);
    }

    public long getCacheTime(Context context, String type) {
        return AdvertisementSettings.getInstance().getCacheTime(context, type);
    }

    // 预加载广告资源
    public void preloadMedia(final Context context, final String type) {
        // The fetch reports back through the listener; this method returns before any saving or
        // download happens.
        AdvertisementService.getInstance().fetchAdvertisements(context, type, new AdvertisementService.OnAdvertisementsFetchListener() {

            // On failure nothing is saved and the cache time is left alone, so the previous
            // configurations and timestamp stay in effect.
            @Override
            public void onFail() {
            }

            @Override
            public void onSuccess(List<AdvertisementConfig> advertisementConfigs) {
                // The fetched configs are what getAdvertisementConfigs reads from now on.
                AdvertisementSettings.getInstance().saveAdvertisementConfigs(context, type, advertisementConfigs);
                // The cache time is stamped even when the fetched list is empty, so an empty
                // result still counts as fresh.
                refreshConfigs(context, type);
                // 拉去广告数据
                if (!CollectionUtils.isEmpty(advertisementConfigs)) {
                    // Paths are keyed by the logged-in user's domain and the ad type, matching the
                    // currentDomainId that isPlayable is given later.
                    String currentUserId = AccountManager.getInstance().getLoginUserId(context);
                    String currentDomainId = AccountManager.getInstance().getLoginUserDomainId(context);
                    String reserveFilePath = FilePaths.getInstance().getAdvertisementReservePath(currentDomainId, type);
                    String tmpFilePath = FilePaths.getInstance().getAdvertisementTmpPath(currentDomainId, type);
                    // Checked once before the loop, so every config in this batch is judged
                    // against the same network state.
                    boolean isDownloadInWifi = NetworkUtils.isWifiConnected(context);
                    for (AdvertisementConfig config : advertisementConfigs) {
                        // A config with no media id has nothing to download and is skipped.
                        if (TextUtils.isEmpty(config.mMediaId)) {
                            continue;
                        }
                        // 不存在，且是在wifi下 在下载，非wifi下只下载不在wifi下下载的
                        String reserveFileName = reserveFilePath + config.mMediaId;
                        // Download only when the reserve file is missing and either Wi-Fi is on or
                        // the config is not Wi-Fi-only. Example: on mobile data a config with
                        // mWifiOnly true is skipped and is tried again on a later preload.
                        if (!new File(reserveFileName).exists() && (isDownloadInWifi || !config.mWifiOnly)) {
                            String tmpFileName = tmpFilePath + config.mMediaId;
                            // A leftover temp file from an earlier interrupted download is removed
                            // so the new download starts from empty.
                            if (new File(tmpFileName).exists()) {
                                // 先删除临时文件
                                FileUtils.deleteFile(tmpFileName);
                            }
                            // 下载媒体文件
                            String downloadUrl = String.format(ApiConfig.getInstance().getMediaDownloadUrl(), config.mMediaId, AccountManager.getInstance().getAccessToken(context));
                            // The format string takes the media id first and the access token second.
                            // Each media id gets its own background task, so downloads can run in
                            // parallel.
                            AdvertisementManager.this.downloadMedia(config.mId, downloadUrl, tmpFileName, reserveFileName);
                        }
                    }
                }
            }
        });
    }

    // 刷新广告配置时间
    public void refreshConfigs(Context context, String type) {
        // The stamp comes from DateUtils.getCurrentTimeWithOffset, the same clock isPlayable
        // compares end times against.
        AdvertisementSettings.getInstance().setCacheTime(context, type, DateUtils.getCurrentTimeWithOffset());
    }

    public void clearConfigs(Context context, String type) {
        // 还是刷新
        AdvertisementSettings.getInstance().setCacheTime(context, type, DateUtils.getCurrentTimeWithOffset());
    }

    private void downloadMedia(final String id, final String mediaFileUrl, final String mediaTmpFilePath, final String reserveFileName) {
        // Runs on ThreadPool's executor rather than AsyncTask's default serial one, and nothing is
        // delivered back to the UI thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // The config id is passed along with the URL; the file is written to the temp
                // path, never straight to the reserve path.
                ApiResponse apiResponse = FileTransferClient.getInstance().downloadFile(id, mediaFileUrl, null, mediaTmpFilePath, AppConfig.DOWNLOAD_OPTION);
                // A null or failed response leaves the reserve file absent, so the next
                // preloadMedia tries the download again.
                if (apiResponse != null && apiResponse.isSuccess()) {
                    try {
                        // Copy first, then delete, so a reserve file only appears once a full
                        // download exists. If the copy throws, the temp file is left in place and
                        // the next preload deletes it before downloading again.
                        FileUtils.copyFile(mediaTmpFilePath, reserveFileName);
                        // 成功后删除临时文件
                        FileUtils.deleteFile(mediaTmpFilePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return null;
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }


    /**
     * Counts retries across recursive calls and is not reset inside pickPlayableAdvertisement;
     * after one exhausted pick, later picks retry less unless resetRetryCount is called.
     */
    private int retryCount = 0;

    /**
     * Returns the chosen config and whether its media is ready. With no configs, config stays null
     * and playable is false.
     */
    public PlayResult pickPlayableAdvertisement(Context context, String currentDomainId, String adType) {

        List<AdvertisementConfig> advertisementConfigs = instance.getAdvertisementConfigs(context, adType);
        int count = advertisementConfigs.size();
        PlayResult playResult = new PlayResult();
        if (count == 0) {
            return playResult;
        }
        // A single config is returned as is, playable or not, with no retries.
        if (count == 1) {
            AdvertisementConfig selectedConfig = advertisementConfigs.get(0);
            playResult.config = selectedConfig;
            playResult.playable = isPlayable(currentDomainId, adType, selectedConfig);
        } else {
            boolean playable;
            // Picks at random with replacement, so a retry can land on the same config again.
            AdvertisementConfig selectedConfig = advertisementConfigs.get(new Random().nextInt(count));
            playResult.config = selectedConfig;
            playable = isPlayable(currentDomainId, adType, selectedConfig);
            // Example with 3 configs and retryCount 0: up to 3 retries are made, 4 picks in all.
            // If none is playable, the last pick is returned with playable false.
            if (!playable && retryCount < count) {
                retryCount++;
                return pickPlayableAdvertisement(context, currentDomainId, adType);
            }

            playResult.playable = playable;
        }
        return playResult;
    }

    public void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * Builds the same reserve path that preloadMedia downloads into, so a file there means the
     * download finished.
     */
    private boolean isPlayable(String currentDomainId, String adType, AdvertisementConfig config) {
        String reserveFilePath = FilePaths.getInstance().getAdvertisementReservePath(currentDomainId, adType);
        String reserveFileName = reserveFilePath + config.mMediaId;
        File reserveFile = new File(reserveFileName);
        // Requires both the file and a false result from DateUtils.isDifferentDay for the current
        // offset time and the config's mEndTime.
        return reserveFile.exists() && !DateUtils.isDifferentDay(DateUtils.getCurrentTimeWithOffset(), config.mEndTime);

    }

    /**
     * Plain holder for the pick; playable is false unless isPlayable returned true for config.
     */
    public static class PlayResult {
        public AdvertisementConfig config;
        public boolean playable;
    }
}
