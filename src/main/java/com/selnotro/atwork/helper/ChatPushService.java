/*
 * Works as the app's client for the server's cloud disks, used through one shared instance. Each
 * server call runs on a pooled background thread through execute. Its JSON reply is parsed into
 * the small response classes, stored through CloudDiskFileDao and DropboxCache, and handed to a
 * callback on the main thread through runOnMain. Uploads and downloads go through
 * FileTransferClient under the file id or a "dropbox-download-" tag, so a later cancel, pause or
 * resume can reach the running transfer. Transfer changes go to OnDropboxChangedListeners and to
 * download callbacks held in mTransferCallbacks, and list adapters get batched row updates through
 * sTaskQueue. The file menu sends every pick through pushDropbox, which checks the user's right
 * before rename, move or delete.
 */
package com.selnotro.atwork.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.cache.DropboxCache;
import com.velbevan.db.service.dao.CloudDiskConfigDao;
import com.velbevan.db.service.dao.CloudDiskFileDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.dropbox.DropboxApi;
import com.selnotro.atwork.api.sdk.helper.NetGsonHelper;
import com.selnotro.atwork.api.sdk.helper.ResultDispatcher;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.FileTransferClient;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.model.domain.PanSettings;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.orgsettings.DropboxPreferences;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.chat.component.AttachPopDialog;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxModifyActivity;
import com.selnotro.atwork.modules.dropbox.activity.MoveToDropboxActivity;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxFileAdapter;
import com.selnotro.atwork.modules.dropbox.component.DropboxFileAttrDialog;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.utils.EmailUtils;
import com.selnotro.atwork.utils.ToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cloud disk (dropbox) manager: loads a disk's files and settings from the server and keeps
 * them in cloud_disk_file_ / cloud_disk_config_, uploads, downloads, creates, renames, moves and
 * deletes files, asks for online previews, and hands files on (to contacts, by e-mail, from
 * discussion chats to the discussion's disk). Transfer state changes are told to the registered
 * OnDropboxChangedListeners on the main thread.
 */
public class ChatPushService {

    /**
     * Created eagerly when the class loads. getInstance hands out this one object, so the listener
     * list and the download callback map are shared by every caller in the app.
     */
    private static final ChatPushService sInstance = new ChatPushService();

    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread. runOnMain
     * uses it, and so does queueAdapterUpdate to schedule adapter drains.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Rows changed since an adapter last drained the queue, newest state per file id.
     */
    private static final Map<DropboxFileAdapter, LinkedHashMap<String, Dropbox>> sTaskQueue = new HashMap<>();

    /**
     * Copy-on-write, so notifyChanged can iterate on the main thread while another thread adds or
     * removes a listener without a ConcurrentModificationException. Each change copies the array,
     * which suits a short list that rarely changes.
     */
    private final List<OnDropboxChangedListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Keyed by the "dropbox-download-<fileId>" tag, and holds the newest callback for each
     * download. It is a plain HashMap, so every access happens in a block synchronized on the map
     * itself. An entry is removed on the main thread when its download ends.
     */
    private final Map<String, TransferCallback> mTransferCallbacks = new HashMap<>();

    public static ChatPushService getInstance() {
        return sInstance;
    }

    /**
     * Progress and result of a download, on the main thread.
     */
    public interface TransferCallback {
        /**
         * Called synchronously by downloadFile, on the thread that called it, right after the file
         * is marked Downloading and before any bytes move.
         */
        void onDropboxUpdated(Dropbox dropbox);

        /**
         * Gets the bytes done so far, derived from the percent the transfer client reports rather
         * than counted. For example, max 2,000,000 at 37 gives 740,000.
         */
        void onProgress(long downloadedSize);

        /**
         * Called once on success, after localPath, the Downloaded state and the full size have
         * been stored.
         */
        void onComplete(Dropbox dropbox);

        /**
         * Called for a failure and for a cancel alike; the dropbox's downloadStatus, Fail or
         * Pause, tells which one happened.
         */
        void onError(Dropbox dropbox);
    }

    /**
     * Result of a search: the keyword asked for and the files found.
     */
    public interface SearchCallback {
        /**
         * The keyword comes back with the result, so a caller can match the result to the search
         * that asked for it. The list is empty, never null, when the request or the parsing fails.
         */
        void onLoaded(String keyword, List result);
    }

    /**
     * A file's transfer state changed; key is the file id the change belongs to (for an upload
     * that just finished, the id it had while uploading).
     */
    public interface OnDropboxChangedListener {
        /**
         * For a finished upload the key is the temporary UUID id, while dropbox is the file the
         * server stored, so a list can replace the old row with it.
         */
        void onDropboxChanged(String key, Dropbox dropbox);
    }

    /**
     * The screen a file's action menu was opened from.
     */
    public interface Entry {
        /**
         * Supplies the activity used for strings and dialogs, and the fragment manager.
         * pushDropbox returns early when this fragment has no activity.
         */
        Fragment getFragment();

        /**
         * The files with these ids were deleted or moved away.
         */
        void onDropboxRemoved(List<String> fileIds);
    }

    /**
     * onSuccess runs on the main thread. Failures reach the callback through
     * ResultDispatcher.dispatchResult, with the parsed body, or null, attached to the response.
     */
    public interface DropboxListCallback extends BaseApiCallback {
        void onSuccess(List<Dropbox> dropboxList);
    }

    /**
     * Used by every call that returns a single file, such as creating a folder, renaming or
     * saving; onSuccess runs on the main thread.
     */
    public interface DropboxCallback extends BaseApiCallback {
        void onSuccess(Dropbox dropbox);
    }

    /**
     * Used by loadConfig and setReadOnly; the config handed over has already been stored under its
     * source id.
     */
    public interface ConfigCallback extends BaseApiCallback {
        void onSuccess(CloudDiskConfig config);
    }

    /**
     * Gson maps only the result key here. status comes from BasicResponseJSON, and every caller
     * counts a reply as successful only when status is 0.
     */
    static class DropboxListResponse extends BasicResponseJSON {
        @SerializedName("result")
        public List<Dropbox> result;
    }

    static class DropboxResponse extends BasicResponseJSON {
        @SerializedName("result")
        public Dropbox result;
    }

    static class ConfigResponse extends BasicResponseJSON {
        @SerializedName("result")
        public CloudDiskConfig result;
    }

    /**
     * Holds the page image URLs that requestPreview hands to its callback unchanged.
     */
    static class PreviewResponse extends BasicResponseJSON {
        @SerializedName("result")
        public List<String> result;
    }

    /**
     * Reply of the files call: one response carries the file list, the disk settings and, for a
     * discussion, the owner id.
     */
    static class SourceResponse extends BasicResponseJSON {
        @SerializedName("result")
        public SourceResult result;
    }

    /**
     * Each part is handled on its own in syncDropbox, so any of the three may be null without
     * failing the others.
     */
    static class SourceResult {
        @SerializedName("files")
        public List<Dropbox> files;

        /**
         * The reply does not carry the source id, so syncDropbox sets mSourceId before storing;
         * this ties the stored config to the disk that was asked for.
         */
        @SerializedName("settings")
        public CloudDiskConfig settings;

        /**
         * Stored per discussion by syncDropbox, so hasCloudDiskRight can grant the right to the
         * discussion's owner on a read-only disk.
         */
        @SerializedName("owner_id")
        public String ownerId;
    }

    // ------------------------------------------------------------------ listeners

    public void addOnDropboxChangedListener(OnDropboxChangedListener listener) {
        // Ignores null and duplicates, so a listener added twice still gets one call per change.
        if (null != listener && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnDropboxChangedListener(OnDropboxChangedListener listener) {
        // Removing a listener that was never added does nothing.
        mListeners.remove(listener);
    }

    /**
     * The same dropbox object is handed on, not a copy, so a listener sees the file as it is when
     * the runnable runs, which may already be newer than when the change was posted.
     */
    private void notifyChanged(final String key, final Dropbox dropbox) {
        runOnMain(() -> {
            for (OnDropboxChangedListener listener : mListeners) {
                listener.onDropboxChanged(key, dropbox);
            }
        });
    }

    /**
     * Queues a changed row for the adapter; the rows are applied together on the main thread.
     */
    public static void queueAdapterUpdate(DropboxFileAdapter adapter, Dropbox dropbox) {
        // True only for the first row queued since the adapter's last drain; later rows join the
        // pending map without posting another runnable.
        boolean post;
        // Covers the lookup, the creation and the put together, so a drain on the main thread
        // cannot take the map between the get and the put and lose a row.
        synchronized (sTaskQueue) {
            LinkedHashMap<String, Dropbox> queue = sTaskQueue.get(adapter);
            post = null == queue;
            if (post) {
                queue = new LinkedHashMap<>();
                sTaskQueue.put(adapter, queue);
            }
            // Keyed by file id: a later change to the same file overwrites the earlier one but
            // keeps its first position. For example, queuing A(10%), B and then A(50%) applies
            // A(50%) and then B.
            queue.put(dropbox.mFileId, dropbox);
        }
        // Posted outside the lock, and only once per batch.
        if (post) {
            sMainHandler.post(DropboxTaskRunnable.create(adapter));
        }
    }

    /**
     * Applies every row queued for the adapter since the last drain.
     */
    static void executeDropboxTaskQueue(DropboxFileAdapter adapter) {
        LinkedHashMap<String, Dropbox> queue;
        synchronized (sTaskQueue) {
            // The whole map is taken out instead of being walked inside the lock, so
            // queueAdapterUpdate can start a new batch, with a new post, while these rows are
            // applied.
            queue = sTaskQueue.remove(adapter);
        }
        // Null when an earlier drain already took this adapter's rows.
        if (null != queue) {
            // Rows are applied in the order their file ids first entered the batch.
            for (Dropbox dropbox : queue.values()) {
                adapter.updateItem(dropbox);
            }
        }
    }

    // ------------------------------------------------------------------ rights and limits

    /**
     * Whether the logged-in user may change the disk: it is not read-only, or the user owns it
     * (his own disk, or a discussion he owns).
     */
    public static boolean hasCloudDiskRight(CloudDiskConfig config) {
        // No config, or a disk that is not read-only, lets anyone change it.
        if (null == config || !config.mReadOnly) {
            return true;
        }
        // Uses the application context, so this static check needs no context from the caller.
        Context context = AtworkApplication.appContext;
        String me = AccountManager.getInstance().getLoginUserId(context);
        // A read-only config without a source id cannot be matched to an owner, so the right is
        // denied.
        if (TextUtils.isEmpty(config.mSourceId)) {
            return false;
        }
        // Grants the right when the login id equals the source id, which is the user's own disk,
        // or equals the owner id that syncDropbox stored for the discussion; an empty login id is
        // denied. For example, on the read-only disk of discussion D owned by u1, user u1 passes
        // through the stored owner and user u2 fails.
        return !TextUtils.isEmpty(me) && (config.mSourceId.equals(me) || me.equals(DropboxPreferences.getInstance().getOwnerId(context, config.mSourceId)));
    }

    public boolean hasRight(Context context, Dropbox dropbox, String sourceId) {
        // Looks up the config of sourceId through VoipLoader and applies hasCloudDiskRight to it,
        // so a null config grants the right.
        return hasCloudDiskRight(VoipLoader.getInstance().getVoipEntity(context, sourceId));
    }

    public static boolean isFolder(Context context, Dropbox dropbox) {
        if (dropbox.mIsDir) {
            return true;
        }
        // Falls back to the stored row, which can know that a file is a folder when the object at
        // hand does not have the flag set.
        Dropbox stored = CloudDiskFileDao.getInstance().getFile(dropbox.mFileId);
        return null != stored && stored.mIsDir;
    }

    /**
     * The largest file (bytes) the domain lets the user put on this disk; 0 when it sets none.
     */
    public long getUploadLimit(Context context, String sourceId, Dropbox.SourceType sourceType) {
        // With no domain settings or no pan settings the result is 0, which isOverUploadLimit
        // treats as no limit.
        DomainSettings settings = DomainSettingsManager.getInstance().getDomainSettings(context);
        PanSettings pan = null == settings ? null : settings.panSettings;
        if (null == pan) {
            return 0;
        }
        // Organization disks have one limit, and discussion disks split by the kind of discussion;
        // every other source type falls through to the user limit.
        if (Dropbox.SourceType.Organization.equals(sourceType)) {
            return pan.orgItemLimit;
        }
        if (Dropbox.SourceType.Discussion.equals(sourceType)) {
            Discussion discussion = DiscussionManager.getInstance().getDiscussion(context, sourceId);
            // A discussion that is not found locally gets the user discussion limit.
            return null != discussion && discussion.isOrgDiscussion() ? pan.internalDiscussionItemLimit : pan.userDiscussionItemLimit;
        }
        return pan.userItemLimit;
    }

    /**
     * True (and a toast says the limit) when a file of this size may not be uploaded.
     */
    public boolean isOverUploadLimit(long size, long limit) {
        // Both parts are needed, since a limit of 0 or less turns the check off. For example, with
        // limit 10485760 a size of 10485761 is blocked with a toast, while a size equal to the
        // limit passes.
        if (limit > 0 && size > limit) {
            ToastUtils.showToastFormat(R.string.dropbox_upload_over_limit, ChatFileUtils.formatFileSize(limit));
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ listing

    /**
     * Loads a disk's files and settings from the server and stores them; the stored list of the
     * source is replaced (local paths and transfer states of known files are kept, uploads still
     * running or failed stay).
     */
    public void syncDropbox(final Context context, final String domainId, final Dropbox.SourceType sourceType, final String sourceId, final DropboxListCallback callback) {
        // The network call, the parsing and the database writes below all run on the pool thread;
        // only the callbacks move to the main thread.
        execute(() -> {
            // The template is filled in order with the domain, the source type as its string, the
            // source id and the access token.
            String url = String.format(ApiConfig.getInstance().getDropboxFilesUrl(), domainId, sourceType, sourceId, token(context));
            ApiResponse response = HttpClient.getInstance().getHttp(url);
            // A failed HTTP call skips the parsing. The parsed body, or null, is attached to the
            // response so that ResultDispatcher can read the server's status.
            SourceResponse json = response.isSuccess() ? NetGsonHelper.fromJson(response.result, SourceResponse.class) : null;
            response.setResponseJson(json);
            // Success needs a body, status 0 and a result; anything else takes the error path.
            if (null != json && 0 == json.status && null != json.result) {
                // The settings are stored both in the database and in the memory cache, so later
                // right checks can find them.
                if (null != json.result.settings) {
                    json.result.settings.mSourceId = sourceId;
                    CloudDiskConfigDao.getInstance().saveConfig(json.result.settings);
                    DropboxCache.getInstance().putVoipItem(json.result.settings);
                }
                // Only discussion disks record an owner, and an empty owner id leaves the one
                // stored earlier in place.
                if (Dropbox.SourceType.Discussion.equals(sourceType) && !TextUtils.isEmpty(json.result.ownerId)) {
                    DropboxPreferences.getInstance().setOwnerId(context, sourceId, json.result.ownerId);
                }
                // Runs before the callback is posted, so the list the caller gets is what the
                // database already holds.
                final List<Dropbox> stored = replaceSource(sourceId, json.result.files);
                // The list comes back from the database, so kept uploads and every stored column
                // are in it.
                runOnMain(() -> callback.onSuccess(stored));
            } else {
                runOnMain(() -> ResultDispatcher.dispatchResult(response, callback));
            }
        });
    }

    /**
     * Merges the server's list of a source into the stored rows: it matches them by file id,
     * carries the local state over, keeps pending uploads and deletes the rest.
     */
    private List<Dropbox> replaceSource(String sourceId, List<Dropbox> files) {
        // Keyed by file id, so each server file finds its stored twin with a single lookup.
        List<Dropbox> old = CloudDiskFileDao.getInstance().getFilesBySource(sourceId);
        Map<String, Dropbox> oldById = new HashMap<>();
        for (Dropbox dropbox : old) {
            oldById.put(dropbox.mFileId, dropbox);
        }
        List<Dropbox> result = new ArrayList<>();
        if (null != files) {
            for (Dropbox file : files) {
                // remove rather than get: what is left in oldById afterwards is exactly the stored
                // rows the server no longer lists.
                Dropbox known = oldById.remove(file.mFileId);
                if (null != known) {
                    // The local path and the download progress exist only on this device, so they
                    // come from the stored row; every other field comes from the server.
                    file.localPath = known.localPath;
                    file.downloadStatus = known.downloadStatus;
                    file.downloadedSize = known.downloadedSize;
                }
                prepare(file);
                result.add(file);
            }
        }
        List<String> gone = new ArrayList<>();
        for (Dropbox left : oldById.values()) {
            // Uploads that are running or failed exist only here under a temporary id, so the
            // server never lists them, and they are kept. For example, with stored {a, b,
            // u(Uploading)} and server {a}, b is deleted and u stays.
            if (Dropbox.UploadStatus.Uploading.equals(left.mUploadStatus) || Dropbox.UploadStatus.Fail.equals(left.mUploadStatus)) {
                result.add(left);
            } else {
                gone.add(left.mFileId);
            }
        }
        CloudDiskFileDao.getInstance().deleteFiles(gone);
        CloudDiskFileDao.getInstance().saveAll(result);
        DropboxCache.getInstance().putDropboxes(result);
        // Read back instead of returning result, so the order and the fields are those of the
        // database query.
        return CloudDiskFileDao.getInstance().getFilesBySource(sourceId);
    }

    private static void prepare(Dropbox file) {
        // Fills defaults for fields the server may leave out, so later code can compare them
        // without null checks. The root parent becomes "", the same value createFolder, moveFiles
        // and uploadFiles send for the root.
        if (null == file.parentId) {
            file.parentId = "";
        }
        if (null == file.displayType) {
            // Folders get Other; a file's display type is derived from its extension through
            // FileItem's type lookup.
            file.displayType = file.mIsDir ? Dropbox.DisplayType.Other : Dropbox.DisplayType.covertFromFileType(FileItem.getFileTypeByExt(file.fileExtension));
        }
        // A file that came from the server counts as uploaded and, unless a known row said
        // otherwise, as not downloaded.
        if (null == file.mUploadStatus) {
            file.mUploadStatus = Dropbox.UploadStatus.Uploaded;
        }
        if (null == file.downloadStatus) {
            file.downloadStatus = Dropbox.DownloadStatus.Not_Download;
        }
    }

    /**
     * Loads the settings of a disk from the server and stores them.
     */
    public void loadConfig(final Context context, final String domainId, final Dropbox.SourceType sourceType, final String sourceId, final ConfigCallback callback) {
        // Takes the same parse-and-store path as setReadOnly, so both leave the stored config
        // equal to the server's answer.
        execute(() -> deliverConfig(context, sourceId, HttpClient.getInstance().getHttp(settingsUrl(context, domainId, sourceType, sourceId)), callback));
    }

    /**
     * Lets only the owner (and admins) change a discussion's or an organization's disk, or everyone.
     */
    public void setReadOnly(final Context context, final String domainId, final Dropbox.SourceType sourceType, final String sourceId, boolean readOnly, final ConfigCallback callback) {
        // The body holds only read_only, and the reply is the full updated config, stored like a
        // freshly loaded one.
        final JsonObject body = new JsonObject();
        body.addProperty("read_only", readOnly);
        execute(() -> deliverConfig(context, sourceId, HttpClient.getInstance().postHttp(settingsUrl(context, domainId, sourceType, sourceId), body.toString()), callback));
    }

    private String settingsUrl(Context context, String domainId, Dropbox.SourceType sourceType, String sourceId) {
        // The template is filled in order with the domain, the source type, the source id and the
        // token.
        return String.format(ApiConfig.getInstance().getDropboxSettingsUrl(), domainId, sourceType, sourceId, token(context));
    }

    /**
     * Runs on the pool thread. The config is stored under sourceId, which the reply lacks, before
     * the caller hears of it on the main thread.
     */
    private void deliverConfig(Context context, String sourceId, ApiResponse response, ConfigCallback callback) {
        ConfigResponse json = response.isSuccess() ? NetGsonHelper.fromJson(response.result, ConfigResponse.class) : null;
        response.setResponseJson(json);
        if (null != json && 0 == json.status && null != json.result) {
            json.result.mSourceId = sourceId;
            CloudDiskConfigDao.getInstance().saveConfig(json.result);
            DropboxCache.getInstance().putVoipItem(json.result);
            final CloudDiskConfig config = json.result;
            runOnMain(() -> callback.onSuccess(config));
        } else {
            runOnMain(() -> ResultDispatcher.dispatchResult(response, callback));
        }
    }

    /**
     * Files and folders of a disk whose name contains the keyword.
     */
    public void searchDropbox(final Context context, final String domainId, final Dropbox.SourceType sourceType, final String sourceId, final String keyword, final SearchCallback callback) {
        execute(() -> {
            // The keyword is URL-encoded so that spaces and symbols survive the query string; for
            // example "a b" becomes "a+b", and null becomes "".
            String url = String.format(ApiConfig.getInstance().getDropboxSearchUrl(), domainId, sourceType, sourceId, encode(keyword), token(context));
            ApiResponse response = HttpClient.getInstance().getHttp(url);
            DropboxListResponse json = response.isSuccess() ? NetGsonHelper.fromJson(response.result, DropboxListResponse.class) : null;
            // Starts empty and stays empty on any failure, so the callback always fires, and a
            // failed search looks the same as a search with no hits.
            final List<Dropbox> found = new ArrayList<>();
            if (null != json && 0 == json.status && null != json.result) {
                for (Dropbox dropbox : json.result) {
                    // Each hit takes the local path and download state from its stored row, so a
                    // search result can open a file that is already downloaded.
                    Dropbox stored = CloudDiskFileDao.getInstance().getFile(dropbox.mFileId);
                    if (null != stored) {
                        dropbox.localPath = stored.localPath;
                        dropbox.downloadStatus = stored.downloadStatus;
                    }
                    prepare(dropbox);
                    // Every hit is written to the database and the cache as a side effect of
                    // searching.
                    updateDropbox(dropbox);
                    found.add(dropbox);
                }
            }
            // Called once per search, on the main thread, whatever the outcome.
            runOnMain(() -> callback.onLoaded(keyword, found));
        });
    }

    // ------------------------------------------------------------------ changes

    public void createFolder(final Context context, final String domainId, final Dropbox.SourceType sourceType, final String sourceId, String parentId, String name, final DropboxCallback callback) {
        final JsonObject body = new JsonObject();
        // A null parent means the disk's root and is sent as an empty string.
        body.addProperty("parent_id", null == parentId ? "" : parentId);
        body.addProperty("name", name);
        // known is null because a new folder has no local state to carry over.
        execute(() -> deliverDropbox(HttpClient.getInstance().postHttp(String.format(ApiConfig.getInstance().getDropboxFolderUrl(), domainId, sourceType, sourceId, token(context)), body.toString()), null, callback));
    }

    public void rename(final Context context, final Dropbox dropbox, String name, final DropboxCallback callback) {
        final JsonObject body = new JsonObject();
        body.addProperty("name", name);
        // The URL names the file by the domain, source and file ids it carries, and the file is
        // passed as known so that its local path and progress survive the rename.
        execute(() -> deliverDropbox(HttpClient.getInstance().postHttp(String.format(ApiConfig.getInstance().getDropboxRenameUrl(),
                dropbox.mDomainId, dropbox.sourceType, dropbox.mSourceId, dropbox.mFileId, token(context)), body.toString()), dropbox, callback));
    }

    /**
     * Saves an uploaded media file (a chat file, a file sent in a bing) as a file of a disk.
     */
    public void saveToDropbox(final Context context, final String domainId, final Dropbox.SourceType sourceType, final String sourceId, String parentId, Dropbox file, final DropboxCallback callback) {
        // The body describes a file whose bytes already sit on the server under mediaId; no bytes
        // are sent here.
        final JsonObject body = new JsonObject();
        body.addProperty("parent_id", null == parentId ? "" : parentId);
        body.addProperty("name", file.mFileName);
        body.addProperty("extension", null == file.fileExtension ? "" : file.fileExtension);
        body.addProperty("size", file.mFileSize);
        body.addProperty("media_id", file.mMediaId);
        // Read now, before the background work starts, so the state reflects the path as it was at
        // call time.
        final String localPath = file.localPath;
        execute(() -> {
            ApiResponse response = HttpClient.getInstance().postHttp(String.format(ApiConfig.getInstance().getDropboxSaveFileUrl(), domainId, sourceType, sourceId, token(context)), body.toString());
            Dropbox local = new Dropbox();
            local.localPath = localPath;
            // The saved file counts as downloaded only if the local copy still exists; for
            // example, a chat file whose path has been deleted is saved as Not_Download.
            local.downloadStatus = !TextUtils.isEmpty(localPath) && new File(localPath).exists() ? Dropbox.DownloadStatus.Downloaded : Dropbox.DownloadStatus.Not_Download;
            deliverDropbox(response, local, callback);
        });
    }

    /**
     * Shared ending for calls that return one file: parse the reply, merge the known local state,
     * fill defaults, store the row and then tell the callback, if there is one, on the main
     * thread.
     */
    private void deliverDropbox(ApiResponse response, Dropbox known, DropboxCallback callback) {
        DropboxResponse json = response.isSuccess() ? NetGsonHelper.fromJson(response.result, DropboxResponse.class) : null;
        response.setResponseJson(json);
        if (null != json && 0 == json.status && null != json.result) {
            final Dropbox dropbox = json.result;
            if (null != known) {
                dropbox.localPath = known.localPath;
                dropbox.downloadStatus = known.downloadStatus;
                dropbox.downloadedSize = known.downloadedSize;
            }
            prepare(dropbox);
            updateDropbox(dropbox);
            // The callback may be null. The file is still stored in that case, and errors go
            // unreported.
            if (null != callback) {
                runOnMain(() -> callback.onSuccess(dropbox));
            }
        } else if (null != callback) {
            runOnMain(() -> ResultDispatcher.dispatchResult(response, callback));
        }
    }

    public void moveFiles(final Context context, final String domainId, final Dropbox.SourceType sourceType, final String sourceId, final List<String> fileIds, String parentId, final DropboxListCallback callback) {
        final JsonObject body = new JsonObject();
        // The ids go as a JSON array, and a null or empty list gives [].
        body.add("file_ids", toJsonArray(fileIds));
        // An empty parent moves the files to the root.
        body.addProperty("parent_id", null == parentId ? "" : parentId);
        execute(() -> {
            ApiResponse response = HttpClient.getInstance().postHttp(String.format(ApiConfig.getInstance().getDropboxMoveUrl(), domainId, sourceType, sourceId, token(context)), body.toString());
            DropboxListResponse json = response.isSuccess() ? NetGsonHelper.fromJson(response.result, DropboxListResponse.class) : null;
            response.setResponseJson(json);
            if (null != json && 0 == json.status && null != json.result) {
                final List<Dropbox> moved = new ArrayList<>();
                for (Dropbox dropbox : json.result) {
                    // The server returns the moved files with their new parent. Each is merged
                    // with its stored local state and saved, so the rows show their new place.
                    moved.add(mergeStored(dropbox));
                }
                runOnMain(() -> callback.onSuccess(moved));
            } else {
                runOnMain(() -> ResultDispatcher.dispatchResult(response, callback));
            }
        });
    }

    /**
     * Copies the local path and progress from the stored row, fills the defaults and stores the
     * merged row, returning the same object it got.
     */
    private Dropbox mergeStored(Dropbox dropbox) {
        Dropbox stored = CloudDiskFileDao.getInstance().getFile(dropbox.mFileId);
        if (null != stored) {
            dropbox.localPath = stored.localPath;
            dropbox.downloadStatus = stored.downloadStatus;
            dropbox.downloadedSize = stored.downloadedSize;
        }
        prepare(dropbox);
        updateDropbox(dropbox);
        return dropbox;
    }

    /**
     * Deletes files (a folder with all it holds) on the server; onSuccess gets the files of the
     * disk left afterwards, onError the status (204003: no right).
     */
    public void deleteDropboxFiles(final Context context, final List<String> fileIds, String parentId, final String domainId, final Dropbox.SourceType sourceType, final String sourceId, final DropboxApi.DeleteCallback callback) {
        // Only the file ids go in the body, and the source is named by the URL.
        final JsonObject body = new JsonObject();
        body.add("file_ids", toJsonArray(fileIds));
        execute(() -> {
            ApiResponse response = HttpClient.getInstance().postHttp(String.format(ApiConfig.getInstance().getDropboxDeleteUrl(), domainId, sourceType, sourceId, token(context)), body.toString());
            DropboxListResponse json = response.isSuccess() ? NetGsonHelper.fromJson(response.result, DropboxListResponse.class) : null;
            if (null != json && 0 == json.status && null != json.result) {
                // The rows and downloaded copies of the deleted ids go first. replaceSource then
                // drops the rows of other files the server no longer lists, such as the contents
                // of a deleted folder.
                deleteLocalFiles(context, fileIds);
                final List<Dropbox> left = replaceSource(sourceId, json.result);
                runOnMain(() -> callback.onSuccess(left));
            } else {
                // The code passed on is the server status when a body was parsed, else the HTTP
                // status code when the response counts as an HTTP error, else the response's own
                // status. For example, a reply with status 204003 gives 204003.
                final int status = null != json ? json.status : (response.isHttpError() ? response.statusCode : response.status);
                runOnMain(() -> callback.onError(status));
            }
        });
    }

    /**
     * Removes the rows of these files and the copies downloaded to this device.
     */
    public void deleteLocalFiles(Context context, List<String> fileIds) {
        for (String fileId : fileIds) {
            Dropbox stored = CloudDiskFileDao.getInstance().getFile(fileId);
            // A copy is deleted from storage only when it finished downloading and lies under this
            // account's download folder, so a path elsewhere, such as the source file of an
            // upload, is left alone.
            if (null != stored && !TextUtils.isEmpty(stored.localPath) && Dropbox.DownloadStatus.Downloaded.equals(stored.downloadStatus)
                    && stored.localPath.startsWith(AccountManager.getInstance().getDownloadPath(context))) {
                new File(stored.localPath).delete();
            }
        }
        // The rows are removed even for ids that had no stored row or no local copy.
        CloudDiskFileDao.getInstance().deleteFiles(fileIds);
    }

    /**
     * Stores a changed file (row and cache).
     */
    public void updateDropbox(Dropbox dropbox) {
        // The row is written first and the cache second, so both agree once this returns;
        // insertFile is called for new and known files alike.
        CloudDiskFileDao.getInstance().insertFile(dropbox);
        DropboxCache.getInstance().putDropbox(dropbox);
    }

    // ------------------------------------------------------------------ uploads

    /**
     * Uploads local files into a folder of a disk. Each file shows as an uploading row at once;
     * once its bytes are stored, the server keeps it as a file of the disk.
     */
    public void uploadFiles(Context context, List<FileItem> files, String domainId, String sourceId, Dropbox.SourceType sourceType, String parentId) {
        // Read once for the whole batch, so each new row shows the user as operator and owner.
        String me = AccountManager.getInstance().getLoginUserId(context);
        String myName = AccountManager.getInstance().getLoginUserName(context);
        for (FileItem item : files) {
            Dropbox dropbox = new Dropbox();
            // A fresh UUID serves as both the media id and the temporary file id: the bytes are
            // uploaded under it, and the row is keyed by it until saveToDropbox returns the file
            // the server stored.
            dropbox.mMediaId = UUID.randomUUID().toString();
            dropbox.mFileId = dropbox.mMediaId;
            // Without a title, the last part of the file path is used as the name.
            String title = TextUtils.isEmpty(item.title) ? new File(item.filePath).getName() : item.title;
            // Split at the last dot, and a dot at index 0 counts as no extension. For example,
            // "report.v2.pdf" gives the name "report.v2" and the extension "pdf", while ".bashrc"
            // keeps the whole name and an empty extension.
            int dot = title.lastIndexOf('.');
            dropbox.mFileName = dot > 0 ? title.substring(0, dot) : title;
            dropbox.fileExtension = dot > 0 ? title.substring(dot + 1) : "";
            dropbox.mFileSize = item.size;
            dropbox.localPath = item.filePath;
            dropbox.parentId = null == parentId ? "" : parentId;
            dropbox.mSourceId = sourceId;
            dropbox.sourceType = sourceType;
            dropbox.mDomainId = domainId;
            dropbox.mOperatorId = me;
            dropbox.mOperatorName = myName;
            dropbox.mOwnerName = myName;
            dropbox.mLastModifyTime = System.currentTimeMillis();
            dropbox.displayType = Dropbox.DisplayType.covertFromFileType(FileItem.getFileType(title));
            // The bytes are already on this device, so the row counts as downloaded, with
            // localPath pointing at the source file.
            dropbox.downloadStatus = Dropbox.DownloadStatus.Downloaded;
            startUpload(context, dropbox);
        }
    }

    /**
     * Uploads a failed file again.
     */
    public void reupload(Context context, Dropbox dropbox) {
        // The same ids are used again, so the failed row is overwritten instead of a second one
        // being added.
        startUpload(context, dropbox);
    }

    private void startUpload(final Context context, final Dropbox dropbox) {
        // The row is marked and stored before the transfer starts, so the list shows it at once
        // with 0 bytes.
        dropbox.mUploadStatus = Dropbox.UploadStatus.Uploading;
        dropbox.mUploadedSize = 0;
        updateDropbox(dropbox);
        notifyChanged(dropbox.mFileId, dropbox);
        execute(() -> {
            // The media id fills the upload URL template, and "&type=file" is appended as literal
            // text.
            String url = String.format(ApiConfig.getInstance().getUploadUrl(context), dropbox.mMediaId) + "&type=file";
            // The transfer is registered under the file id, which is the key cancelUpload uses to
            // stop it.
            ApiResponse response = FileTransferClient.getInstance().uploadFile(dropbox.mFileId, url, (progress, max) -> {
                // progress is taken as a percent of the file size; for example, a size of
                // 4,000,000 at 25 gives 1,000,000.
                dropbox.mUploadedSize = (long) (dropbox.mFileSize * progress / 100);
                notifyChanged(dropbox.mFileId, dropbox);
            }, dropbox.localPath, AppConfig.DOWNLOAD_OPTION);
            // A cancelled upload ends quietly, with nothing stored and no listener told, because
            // cancelUpload deals with the row itself.
            if (FileTransferClient.isCancelled(response)) {
                return;
            }
            if (response.isSuccess()) {
                // Kept aside because the saved file carries the server's file id, while the
                // temporary row is still keyed by this one.
                final String uploadId = dropbox.mFileId;
                // A second server call turns the uploaded media into a file of the disk. It runs
                // on its own pool thread, and its callbacks arrive on the main thread.
                saveToDropbox(context, dropbox.mDomainId, dropbox.sourceType, dropbox.mSourceId, dropbox.parentId, dropbox, new DropboxCallback() {
                    @Override
                    public void onSuccess(Dropbox saved) {
                        // Drops the temporary row; the saved file was already stored under its new
                        // id by deliverDropbox.
                        CloudDiskFileDao.getInstance().deleteFile(uploadId);
                        // Listeners get the old key together with the new file, so they can swap
                        // the row.
                        notifyChanged(uploadId, saved);
                        DropboxBaseActivity.sendDataFreshBroadcast();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // A failure at the saving step also marks the upload as failed, even
                        // though the bytes reached the server.
                        failUpload(dropbox, errorCode);
                    }
                });
            } else {
                // A response that is not an HTTP error gives -1, for example a network failure
                // without any status code.
                failUpload(dropbox, response.isHttpError() ? response.statusCode : -1);
            }
        });
    }

    /**
     * Storing Fail lets replaceSource keep the row on the next sync. The code is also sent as a
     * local broadcast, ACTION_FILTER_ERR_CODE with the extra ERROR_CODE, for any receiver that
     * handles upload errors.
     */
    private void failUpload(Dropbox dropbox, int errorCode) {
        dropbox.mUploadStatus = Dropbox.UploadStatus.Fail;
        updateDropbox(dropbox);
        notifyChanged(dropbox.mFileId, dropbox);
        Intent intent = new Intent("ACTION_FILTER_ERR_CODE");
        intent.putExtra("ERROR_CODE", errorCode);
        android.support.v4.content.LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }

    /**
     * Stops an upload and drops its row (a failed one too).
     */
    public void cancelUpload(Context context, Dropbox dropbox) {
        // Cancels under the same file id the upload was started with, and the row is deleted right
        // after, whatever state it was in.
        FileTransferClient.getInstance().cancel(dropbox.mFileId);
        CloudDiskFileDao.getInstance().deleteFile(dropbox.mFileId);
        DropboxBaseActivity.sendDataFreshBroadcast();
    }

    // ------------------------------------------------------------------ downloads

    /**
     * The name a downloaded file is saved under, without its extension.
     */
    public String getFileName(Context context, Dropbox dropbox) {
        String name = TextUtils.isEmpty(dropbox.mFileName) ? dropbox.mFileId : dropbox.mFileName;
        // Each of \ / : * ? " < > | becomes an underscore; for example "a/b:c" gives "a_b_c". A
        // file without a name is saved under its file id.
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /**
     * Downloads a file into the user's download folder. A download of this file that already
     * runs goes on and reports to the new callback.
     */
    public void downloadFile(final Context context, final Dropbox dropbox, final TransferCallback callback) {
        // The one tag names the transfer in FileTransferClient and the callback in
        // mTransferCallbacks, so pause, resume and progress all find the download by file id.
        final String tag = "dropbox-download-" + dropbox.mFileId;
        synchronized (mTransferCallbacks) {
            // Replaces any earlier callback for this file, so only the newest caller hears
            // progress and the end.
            mTransferCallbacks.put(tag, callback);
        }
        // State is stored and shown before the running check, so a repeated tap also refreshes the
        // row.
        dropbox.downloadStatus = Dropbox.DownloadStatus.Downloading;
        updateDropbox(dropbox);
        callback.onDropboxUpdated(dropbox);
        // When the download is already running, the new callback put in place above receives its
        // reports and no second download starts.
        if (FileTransferClient.getInstance().isRunning(tag)) {
            return;
        }
        // Chosen on the calling thread before the work starts, and it never names an existing
        // file.
        final String path = freePath(context, dropbox);
        execute(() -> {
            String url = String.format(ApiConfig.getInstance().getFileDownloadUrl(), dropbox.mDomainId, dropbox.sourceType, dropbox.mSourceId, dropbox.mFileId, token(context));
            ApiResponse response = FileTransferClient.getInstance().downloadFile(tag, url, (progress, max) -> {
                // Bytes done are derived from the percent, using max when the client knows it and
                // the stored size otherwise. For example, max 0, size 2,000,000 and progress 50
                // give 1,000,000.
                final long done = (long) ((max > 0 ? max : dropbox.mFileSize) * progress / 100);
                dropbox.downloadedSize = done;
                // The callback is looked up at delivery time, so a replaced callback gets the
                // progress, and after removal the no-op callback takes it.
                runOnMain(() -> callbackOf(tag).onProgress(done));
            }, path, AppConfig.DOWNLOAD_OPTION);
            // Success stores the path and the full size; a cancel, as pauseDownload causes,
            // becomes Pause; any other failure becomes Fail.
            if (response.isSuccess()) {
                dropbox.localPath = path;
                dropbox.downloadStatus = Dropbox.DownloadStatus.Downloaded;
                dropbox.downloadedSize = dropbox.mFileSize;
            } else if (FileTransferClient.isCancelled(response)) {
                dropbox.downloadStatus = Dropbox.DownloadStatus.Pause;
            } else {
                dropbox.downloadStatus = Dropbox.DownloadStatus.Fail;
            }
            // Stored and told to listeners on the pool thread before the move to the main thread,
            // so lists update even when no caller is waiting.
            updateDropbox(dropbox);
            notifyChanged(dropbox.mFileId, dropbox);
            final boolean success = response.isSuccess();
            runOnMain(() -> {
                TransferCallback current;
                synchronized (mTransferCallbacks) {
                    // Removed so the next download of this file starts with an empty slot; a later
                    // ending for the same tag finds nothing and returns.
                    current = mTransferCallbacks.remove(tag);
                }
                if (null == current) {
                    return;
                }
                if (success) {
                    current.onComplete(dropbox);
                } else {
                    current.onError(dropbox);
                }
            });
        });
    }

    /**
     * Downloads a file on the calling (background) thread; true once it is on this device.
     */
    public boolean downloadNow(Context context, Dropbox dropbox) {
        // An existing local copy answers at once without a network call. Otherwise the call blocks
        // this thread until the transfer ends, so it must not run on the main thread.
        if (!TextUtils.isEmpty(dropbox.localPath) && new File(dropbox.localPath).exists()) {
            return true;
        }
        String path = freePath(context, dropbox);
        String url = String.format(ApiConfig.getInstance().getFileDownloadUrl(), dropbox.mDomainId, dropbox.sourceType, dropbox.mSourceId, dropbox.mFileId, token(context));
        // Uses the same tag as downloadFile but no progress listener, so pauseDownload on this
        // file cancels this transfer too.
        ApiResponse response = FileTransferClient.getInstance().downloadFile("dropbox-download-" + dropbox.mFileId, url, null, path, AppConfig.DOWNLOAD_OPTION);
        // On failure nothing is stored, so the row keeps its earlier state.
        if (response.isSuccess()) {
            dropbox.localPath = path;
            dropbox.downloadStatus = Dropbox.DownloadStatus.Downloaded;
            dropbox.downloadedSize = dropbox.mFileSize;
            updateDropbox(dropbox);
        }
        return response.isSuccess();
    }

    private TransferCallback callbackOf(String tag) {
        synchronized (mTransferCallbacks) {
            TransferCallback callback = mTransferCallbacks.get(tag);
            // Never returns null, so progress code can call straight through even after the
            // callback has been removed.
            return null != callback ? callback : NO_TRANSFER_CALLBACK;
        }
    }

    /**
     * Shared no-op callback, returned by callbackOf once no caller waits for a download any more.
     */
    private static final TransferCallback NO_TRANSFER_CALLBACK = new TransferCallback() {
        @Override
        public void onDropboxUpdated(Dropbox dropbox) {
            // nobody waits for this download any more
        }

        @Override
        public void onProgress(long downloadedSize) {
            // nobody waits for this download any more
        }

        @Override
        public void onComplete(Dropbox dropbox) {
            // nobody waits for this download any more
        }

        @Override
        public void onError(Dropbox dropbox) {
            // nobody waits for this download any more
        }
    };

    /**
     * A path in the download folder that no other file holds: name.ext, then name(1).ext, ...
     */
    private String freePath(Context context, Dropbox dropbox) {
        String dir = AccountManager.getInstance().getDownloadPath(context);
        String name = getFileName(context, dropbox);
        // An empty extension adds no dot, so the file is saved under its bare name.
        String ext = TextUtils.isEmpty(dropbox.fileExtension) ? "" : "." + dropbox.fileExtension;
        String path = FilePaths.getInstance().getFilePath(dir, name + ext);
        // Counts up from 1 until a path is free; for example, with report.pdf and report(1).pdf
        // present, the download goes to report(2).pdf.
        for (int i = 1; new File(path).exists(); i++) {
            path = FilePaths.getInstance().getFilePath(dir, name + "(" + i + ")" + ext);
        }
        return path;
    }

    /**
     * Stops a running download; the file keeps the Pause state until it is downloaded again.
     */
    public void pauseDownload(Context context, Dropbox dropbox) {
        // Set before the cancel. The cancelled download then also ends as Pause, and its waiting
        // callback, if any, gets onError.
        dropbox.downloadStatus = Dropbox.DownloadStatus.Pause;
        FileTransferClient.getInstance().cancel("dropbox-download-" + dropbox.mFileId);
        updateDropbox(dropbox);
    }

    /**
     * Takes up a download shown as running when its screen comes back: the progress it reached
     * is read back, and a download that no longer runs is marked paused.
     */
    public void resumeDownload(Context context, Dropbox dropbox) {
        // The database row holds the progress that the background download wrote, which may be
        // ahead of this object in memory.
        Dropbox stored = CloudDiskFileDao.getInstance().getFile(dropbox.mFileId);
        if (null != stored) {
            dropbox.downloadedSize = stored.downloadedSize;
        }
        // The state is changed to Pause and stored only when no transfer runs under this file's
        // tag.
        if (!FileTransferClient.getInstance().isRunning("dropbox-download-" + dropbox.mFileId)) {
            dropbox.downloadStatus = Dropbox.DownloadStatus.Pause;
            updateDropbox(dropbox);
        }
    }

    // ------------------------------------------------------------------ preview

    /**
     * Asks the server to turn a media file into page images for online viewing.
     */
    public void requestPreview(final Context context, final String mediaId, final String fileType, final DropboxApi.PreviewCallback callback) {
        execute(() -> {
            // The media id, the file type as given and the token fill the preview URL template in
            // that order.
            String url = String.format(ApiConfig.getInstance().getFilePreviewUrl(), mediaId, fileType, token(context));
            ApiResponse response = HttpClient.getInstance().getHttp(url);
            PreviewResponse json = response.isSuccess() ? NetGsonHelper.fromJson(response.result, PreviewResponse.class) : null;
            response.setResponseJson(json);
            if (null != json && 0 == json.status && null != json.result) {
                final List<String> urls = json.result;
                // The URL list is passed on exactly as the server sent it.
                runOnMain(() -> callback.onSuccess(urls));
            } else {
                runOnMain(() -> ResultDispatcher.dispatchResult(response, callback));
            }
        });
    }

    // ------------------------------------------------------------------ handing files on

    /**
     * Sends the file to colleagues picked in the contact picker.
     */
    public void shareToContact(Activity activity, Dropbox dropbox) {
        List<FileChatMessage> messages = new ArrayList<>();
        messages.add(toFileMessage(dropbox));
        Intent intent = UserSelectActivity.createSendMessagesIntent(activity, UserSelectActivity.SendMode.SEND_MESSAGE, true);
        // The list, holding one message, is passed as a Serializable extra under
        // DATA_SEND_MESSAGES.
        intent.putExtra("DATA_SEND_MESSAGES", (Serializable) messages);
        activity.startActivity(intent);
    }

    /**
     * A file message carrying a file of the disk (its media), ready to be addressed and sent.
     */
    public FileChatMessage toFileMessage(Dropbox dropbox) {
        FileChatMessage message = new FileChatMessage();
        // A fresh delivery id on each call, so two shares of the same file become two distinct
        // messages.
        message.deliveryId = UUID.randomUUID().toString();
        message.mBodyType = MessageBodyType.File;
        message.name = fullName(dropbox);
        message.size = dropbox.mFileSize;
        // Carries the disk file's media id, so the message refers to bytes already on the server.
        message.mediaId = dropbox.mMediaId;
        message.fileType = FileItem.getFileTypeByExt(dropbox.fileExtension);
        message.filePath = dropbox.localPath;
        message.fileStatus = FileStatus.SENDED;
        return message;
    }

    /**
     * The file as a picked file (for the picker of files to send or to attach to an e-mail).
     */
    public FileItem toFileItem(Dropbox dropbox) {
        FileItem item = new FileItem();
        item.title = fullName(dropbox);
        item.size = dropbox.mFileSize;
        item.mediaId = dropbox.mMediaId;
        item.filePath = dropbox.localPath;
        item.date = dropbox.mLastModifyTime;
        item.fileType = FileItem.getFileTypeByExt(dropbox.fileExtension);
        // 1 for a finished download, 0 for any other state.
        item.isDownload = Dropbox.DownloadStatus.Downloaded.equals(dropbox.downloadStatus) ? 1 : 0;
        return item;
    }

    public static String fullName(Dropbox dropbox) {
        StringBuilder name = new StringBuilder(null == dropbox.mFileName ? "" : dropbox.mFileName);
        if (!TextUtils.isEmpty(dropbox.fileExtension)) {
            // A dot is added only when the extension lacks one: the name "a" with "txt" or with
            // ".txt" both give "a.txt", and an empty extension gives just the name.
            if (!dropbox.fileExtension.startsWith(".")) {
                name.append(".");
            }
            name.append(dropbox.fileExtension);
        }
        return name.toString();
    }

    /**
     * Attaches the file to an e-mail; a file not on this device yet is downloaded first.
     */
    public void sendByEmail(final Activity activity, final Fragment fragment, Dropbox dropbox) {
        // A local copy that still exists is mailed at once; otherwise the file is downloaded
        // first, with a callback that mails it.
        if (!TextUtils.isEmpty(dropbox.localPath) && new File(dropbox.localPath).exists()) {
            EmailUtils.sendDropboxByEmail(activity, fragment, dropbox);
            return;
        }
        ToastUtils.showToast(R.string.dropbox_downloading);
        downloadFile(activity, dropbox, new TransferCallback() {
            @Override
            public void onDropboxUpdated(Dropbox updated) {
            }

            @Override
            public void onProgress(long downloadedSize) {
            }

            @Override
            public void onComplete(Dropbox downloaded) {
                // The download can outlast the screen, so mail is started only while the fragment
                // is still added.
                if (fragment.isAdded()) {
                    EmailUtils.sendDropboxByEmail(activity, fragment, downloaded);
                }
            }

            @Override
            public void onError(Dropbox failed) {
                // Also called when the download is paused, so a cancelled download shows this
                // toast as well.
                ToastUtils.showToast(R.string.dropbox_network_error);
            }
        });
    }

    /**
     * Opens the rename screen; the renamed file comes back to requestCode 290.
     */
    public void renameFile(Activity activity, Dropbox dropbox) {
        // pushDropbox starts the same screen with the same code, so one result handler serves both
        // paths.
        activity.startActivityForResult(DropboxModifyActivity.renameIntent(activity, dropbox), 290);
    }

    public void showFileAttributes(Fragment fragment, Dropbox dropbox) {
        DropboxFileAttrDialog dialog = new DropboxFileAttrDialog();
        // The dialog builds its own arguments from the file and is shown under the tag
        // DROPBOX_FILE_ATTR.
        dialog.setArguments(dialog.createArguments(dropbox));
        dialog.show(fragment.getFragmentManager(), "DROPBOX_FILE_ATTR");
    }

    /**
     * The path of a file on its disk, the disk's name first, such as "/My files/Docs/a.txt".
     */
    public String getDirPath(Context context, Dropbox dropbox) {
        // Built backwards: starting from the file's own name, each parent's name goes in front
        // while the walk follows parentId links through the stored rows, and the disk's name goes
        // in front last.
        StringBuilder path = new StringBuilder("/").append(fullName(dropbox));
        String parentId = dropbox.parentId;
        int depth = 0;
        // Stops at the root (an empty parent) or after 64 parents, which bounds a chain of parent
        // links that loops.
        while (!TextUtils.isEmpty(parentId) && depth++ < 64) {
            Dropbox parent = CloudDiskFileDao.getInstance().getFile(parentId);
            if (null == parent) {
                break;
            }
            path.insert(0, "/" + parent.mFileName);
            parentId = parent.parentId;
        }
        path.insert(0, "/" + diskName(context, dropbox));
        return path.toString();
    }

    /**
     * The name of the disk a file lies on: the user's files, the discussion's name, or the
     * organization's public area.
     */
    private String diskName(Context context, Dropbox dropbox) {
        if (Dropbox.SourceType.Discussion.equals(dropbox.sourceType)) {
            Discussion discussion = DiscussionManager.getInstance().getDiscussion(context, dropbox.mSourceId);
            if (null != discussion && !TextUtils.isEmpty(discussion.mName)) {
                return discussion.mName;
            }
        }
        // A discussion found locally with a name gives that name. Otherwise organization disks
        // show public_area, and every other disk, an unknown discussion included, shows
        // my_dropbox.
        return context.getString(Dropbox.SourceType.Organization.equals(dropbox.sourceType) ? R.string.public_area : R.string.my_dropbox);
    }

    /**
     * The action menu of a file in a list: the same actions as its detail screen.
     */
    public void showFileMenu(Entry entry, Dropbox dropbox) {
        Context context = entry.getFragment().getActivity();
        List<String> items = new ArrayList<>();
        // Contact and e-mail entries appear only for files, and e-mail also needs the app's e-mail
        // setting turned on.
        if (!dropbox.mIsDir) {
            items.add(context.getString(R.string.send_to_contact));
            if (AppConfig.getInstance().isEmailEnabled()) {
                items.add(context.getString(R.string.send_email));
            }
        }
        // These four entries follow for files and folders alike. pushDropbox matches the picked
        // text against these same strings, so the order here only sets the display.
        items.addAll(Arrays.asList(context.getString(R.string.rename), context.getString(R.string.move),
                context.getString(R.string.delete), context.getString(R.string.file_attr)));
        AttachPopDialog dialog = new AttachPopDialog();
        Bundle bundle = new Bundle();
        // Copied into an ArrayList, the type putStringArrayList takes.
        bundle.putStringArrayList(AttachPopDialog.DATA_ITEMS_LIST, new ArrayList<>(items));
        bundle.putString(AttachPopDialog.DATA_ITEMS_TITLE, fullName(dropbox));
        dialog.setArguments(bundle);
        dialog.setCallback(DropboxListener.create(dialog, entry, dropbox));
        dialog.show(entry.getFragment().getFragmentManager(), "DROPBOX_FILE_MENU");
    }

    /**
     * Carries out the action picked in a file's menu.
     */
    static void pushDropbox(AttachPopDialog dialog, final Entry entry, final Dropbox dropbox, String item) {
        final Activity activity = entry.getFragment().getActivity();
        // Nothing happens when the fragment has no activity or no item text arrived.
        if (null == activity || TextUtils.isEmpty(item)) {
            return;
        }
        ChatPushService service = getInstance();
        // Items are matched by their localized text, so these labels must equal the ones built in
        // showFileMenu.
        if (activity.getString(R.string.send_to_contact).equals(item)) {
            service.shareToContact(activity, dropbox);
        } else if (activity.getString(R.string.send_email).equals(item)) {
            service.sendByEmail(activity, entry.getFragment(), dropbox);
        } else if (activity.getString(R.string.file_attr).equals(item)) {
            service.showFileAttributes(entry.getFragment(), dropbox);
        } else if (!service.hasRight(activity, dropbox, dropbox.mSourceId)) {
            ToastUtils.showToast(dropbox.mIsDir ? R.string.no_right_ops_this_folder : R.string.no_right_rename_file);
        } else if (activity.getString(R.string.rename).equals(item)) {
            // Started from the fragment, so the result comes back to it under request code 290.
            entry.getFragment().startActivityForResult(DropboxModifyActivity.renameIntent(activity, dropbox), 290);
        } else if (activity.getString(R.string.move).equals(item)) {
            ArrayList<String> ids = new ArrayList<>();
            ids.add(dropbox.mFileId);
            // The file's current parent and a list holding only its id are passed to the move
            // screen.
            MoveToDropboxActivity.start(activity, dropbox.mDomainId, dropbox.mSourceId, dropbox.sourceType, dropbox.parentId, ids);
        } else if (activity.getString(R.string.delete).equals(item)) {
            final CommonAlertDialog confirm = new CommonAlertDialog(activity);
            confirm.setTitleRes(R.string.delete_these_files);
            confirm.setContentRes(R.string.delete_these_files_message);
            confirm.setRightButtonTextRes(R.string.ok);
            confirm.setLeftButtonTextRes(R.string.cancel);
            // The delete runs only on confirm; cancel just closes the dialog.
            confirm.setPositiveListener(callbacks -> deleteFromMenu(activity, entry, dropbox));
            confirm.setNegativeListener(callbacks -> confirm.dismiss());
            confirm.show();
        }
    }

    private static void deleteFromMenu(final Activity activity, final Entry entry, final Dropbox dropbox) {
        final List<String> ids = new ArrayList<>();
        ids.add(dropbox.mFileId);
        getInstance().deleteDropboxFiles(activity, ids, dropbox.parentId, dropbox.mDomainId, dropbox.sourceType, dropbox.mSourceId, new DropboxApi.DeleteCallback() {
            @Override
            public void onSuccess(List<Dropbox> dropboxList) {
                getInstance().deleteLocalFiles(activity, ids);
                // The screen is told the removed id so it can drop the row, and the broadcast then
                // asks disk screens to reload.
                entry.onDropboxRemoved(ids);
                DropboxBaseActivity.sendDataFreshBroadcast();
            }

            @Override
            public void onError(int errorCode) {
                // 204003 is the no-right status; every other code, HTTP codes included, shows the
                // network toast.
                if (204003 == errorCode) {
                    ToastUtils.showToast(dropbox.mIsDir ? R.string.no_right_ops_this_folder : R.string.no_right_delete_file);
                } else {
                    ToastUtils.showToast(R.string.dropbox_network_error);
                }
            }
        });
    }

    /**
     * A file sent into a discussion is kept on the discussion's disk as well.
     */
    public void pushChatMessage(final Context context, ChatSession session, FileChatMessage message, final boolean refresh) {
        // Without a session or a media id there is nothing to save, so no request is made.
        if (null == session || TextUtils.isEmpty(message.mediaId)) {
            return;
        }
        Dropbox file = new Dropbox();
        // A message without a name uses its media id as the title.
        String title = null == message.name ? message.mediaId : message.name;
        // Same split as in uploadFiles: at the last dot, with a dot at index 0 counting as no
        // extension.
        int dot = title.lastIndexOf('.');
        file.mFileName = dot > 0 ? title.substring(0, dot) : title;
        file.fileExtension = dot > 0 ? title.substring(dot + 1) : "";
        file.mFileSize = message.size;
        file.mMediaId = message.mediaId;
        file.localPath = message.filePath;
        // The session's domain, or the app's default domain when the session has none.
        String domainId = TextUtils.isEmpty(session.mDomainId) ? AppConfig.DOMAIN_ID : session.mDomainId;
        // Saved to the root of the discussion disk whose source id is the session's identifier.
        saveToDropbox(context, domainId, Dropbox.SourceType.Discussion, session.identifier, "", file, new DropboxCallback() {
            @Override
            public void onSuccess(Dropbox dropbox) {
                // The reload broadcast goes out only when the caller asked for it.
                if (refresh) {
                    DropboxBaseActivity.sendDataFreshBroadcast();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // the chat message is sent all the same; only the copy on the disk is missing
                LogUtil.e("ChatPushService", "discussion file not kept on the disk: " + errorCode + " " + errorMsg);
            }
        });
    }

    // ------------------------------------------------------------------ helpers

    private static String token(Context context) {
        // Read on every call, so each request carries the token the account manager holds at that
        // moment.
        return AccountManager.getInstance().getAccessToken(context);
    }

    private static String encode(String text) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not reached in
            // practice; null encodes as the empty string.
            return URLEncoder.encode(null == text ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static JsonArray toJsonArray(List<String> values) {
        JsonArray array = new JsonArray();
        // A null or empty list gives an empty array instead of a missing key.
        if (!CollectionUtils.isEmpty(values)) {
            for (String value : values) {
                array.add(value);
            }
        }
        return array;
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread already, the runnable runs at once, before this method returns; from
        // any other thread it is posted to the main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    private static void execute(final Runnable work) {
        // Each call creates a new AsyncTask on the shared ThreadPool executor, so calls can run in
        // parallel and finish in any order.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The work runs between the dispatcher's thread start and thread end calls.
                MobileDispatcher.IxnodorThreadStart();
                work.run();
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return null;
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }
}
