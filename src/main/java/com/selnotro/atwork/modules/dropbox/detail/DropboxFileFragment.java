/*
 * Shows one folder of a cloud disk in a ListView and reacts to taps according to the mode given in
 * newInstance and later set by the host activity. Data comes by two paths: loadLocal reads the
 * stored list on the thread pool and posts it to the main thread, while sync asks the server; both
 * end in showItems, which keeps folders only in Move and Copy, and reloadItems then hands every
 * kept entry, the current folder id and the sort mode to a DropboxFileList for the adapter. The
 * folder position lives in mFolderStack and mCurrentFolderId, which openFolderPath and goUp keep
 * in step. mSelectedIds is shared with the adapter and the host activity.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevan.db.service.dao.CloudDiskFileDao;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.dropbox.DropboxApi;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.helper.ChatPushService;
import com.selnotro.atwork.helper.VoipLoader;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.model.domain.PanSettings;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;
import com.selnotro.atwork.infrastructure.orgsettings.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.modules.dropbox.DropboxFileList;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxModifyActivity;
import com.selnotro.atwork.modules.dropbox.activity.FileDetailActivity;
import com.selnotro.atwork.modules.dropbox.activity.MoveToDropboxActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxFileAdapter;
import com.selnotro.atwork.modules.dropbox.component.DropboxFileItem;
import com.selnotro.atwork.modules.dropbox.component.DropboxListFooterView;
import com.selnotro.atwork.modules.dropbox.component.SortedTimeAndNamePopup;
import com.selnotro.atwork.modules.dropbox.loader.DropboxLoader;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * The files of one cloud disk (a user's, a discussion's or an organization's public area), one
 * folder at a time: sorted by time (with month headers) or by name, with the used space below.
 * The hosting DropboxBaseActivity's mode decides what a tap does: open (Normal), pick files to
 * send (Send), pick files to delete or move (Select), or choose a target folder (Move, Copy).
 */
public class DropboxFileFragment extends BaseFragment implements DropboxFileItem.FileActionListener, ChatPushService.Entry, UserDropboxDeleteHelper {

    /**
     * Passed into each DropboxFileList built here; handlePopupSelect maps popup position 0 to Time
     * and any other position to Name.
     */
    public enum SortMode {
        Time, Name
    }

    /**
     * Argument keys for newInstance; domain id, source id and source type use literal keys
     * instead, the same strings SortedByFileTypeActivity uses for its extras.
     */
    public static final String KEY_MODE = "KEY_DROPBOX_MODE";
    public static final String KEY_FOLDER_ID = "KEY_DROPBOX_FOLDER_ID";
    public static final String KEY_READ_ONLY = "KEY_DROPBOX_READ_ONLY";

    /**
     * Request codes for startActivityForResult; onActivityResult rereads the stored list after a
     * new folder only on RESULT_OK, but after the detail screen whatever its result.
     */
    private static final int REQUEST_NEW_FOLDER = 291;
    private static final int REQUEST_RENAME = 290;
    private static final int REQUEST_DETAIL = 10030;

    private String mDomainId;
    private String mSourceId;
    private Dropbox.SourceType mSourceType;
    /**
     * Stays Normal when the arguments carry no mode, since onCreate falls back to it as well.
     */
    private DropboxBaseActivity.Mode mMode = DropboxBaseActivity.Mode.Normal;
    private boolean mReadOnly;

    private SortMode mSortMode = SortMode.Time;
    /**
     * The empty id marks the top of the disk, where mFolderStack is empty; openFolderPath, goUp
     * and reloadItems always change the two together.
     */
    private String mCurrentFolderId = "";
    /**
     * Bottom is the folder just below the top of the disk, top is the folder shown;
     * updateFolderViews walks it bottom to top to build the path text.
     */
    private final Stack<Dropbox> mFolderStack = new Stack<>();
    /**
     * Every entry of the disk as last shown, not just the current folder; in Move and Copy it
     * holds folders only, because filterItems passes its kept list on. reloadItems replaces the
     * list rather than editing it.
     */
    private List<Dropbox> mAllFiles = new ArrayList<>();
    /**
     * Final because the same set is handed to the adapter and to the host activity; it is only
     * edited or cleared, never replaced.
     */
    private final Set<String> mSelectedIds = new HashSet<>();
    /**
     * Null until sync succeeds or handleVoipConfig gets a config, so the adapter built in
     * onCreateView gets null and is rebuilt once a config exists.
     */
    private CloudDiskConfig mConfig;

    private View mSortLayout;
    private TextView mSortText;
    private ImageView mSortArrow;
    private View mPathLayout;
    private TextView mPathText;
    private ListView mListView;
    private View mEmptyView;
    private View mEmptyUploadView;
    private DropboxListFooterView mFooterView;
    private DropboxFileAdapter mAdapter;

    /**
     * loadLocal posts through this so its results touch views on the main thread only.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Lists from the server shown so far: a stored list whose load began before the last of them
     * may have been read before that list was stored, and is not shown over it.
     */
    private int mServerLists;

    /**
     * Registered in onViewCreated and unregistered in onDestroyView; each refresh broadcast
     * rereads the stored list.
     */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadLocal();
        }
    };

    /**
     * Kept in a field so onDestroyView removes the very object onViewCreated added.
     */
    private final ChatPushService.OnDropboxChangedListener mChangedListener = (key, dropbox) -> onDropboxChanged(key, dropbox);

    /**
     * folderId may be null or empty to start at the top of the disk.
     */
    public static DropboxFileFragment newInstance(String domainId, Dropbox.SourceType sourceType, String sourceId, DropboxBaseActivity.Mode mode, String folderId, boolean readOnly) {
        DropboxFileFragment fragment = new DropboxFileFragment();
        Bundle args = new Bundle();
        args.putString("KEY_INTENT_DOMAIN_ID", domainId);
        args.putString("KEY_INTENT_SOURCE_ID", sourceId);
        args.putSerializable("KEY_INTENT_SOURCE_TYPE", sourceType);
        args.putSerializable(KEY_MODE, mode);
        args.putString(KEY_FOLDER_ID, folderId);
        args.putBoolean(KEY_READ_ONLY, readOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the defaults hold: Normal mode, top of the disk, writable, and null
        // domain and source.
        if (null != args) {
            mDomainId = args.getString("KEY_INTENT_DOMAIN_ID");
            mSourceId = args.getString("KEY_INTENT_SOURCE_ID");
            mSourceType = (Dropbox.SourceType) args.getSerializable("KEY_INTENT_SOURCE_TYPE");
            DropboxBaseActivity.Mode mode = (DropboxBaseActivity.Mode) args.getSerializable(KEY_MODE);
            mMode = null == mode ? DropboxBaseActivity.Mode.Normal : mode;
            mReadOnly = args.getBoolean(KEY_READ_ONLY, false);
            String folderId = args.getString(KEY_FOLDER_ID);
            // A starting folder is looked up among the stored files; if it is not stored the
            // fragment starts at the top. Views don't exist yet, so only state is set here and
            // onViewCreated shows the path.
            if (!TextUtils.isEmpty(folderId)) {
                Dropbox folder = CloudDiskFileDao.getInstance().getFile(folderId);
                if (null != folder) {
                    openFolderPath(folder);
                }
            }
        }
    }

    /**
     * Puts a folder and the folders above it on the stack, top one first.
     */
    private void openFolderPath(Dropbox folder) {
        // Walks parentId links through the stored files, inserting each at the front so the list
        // ends up top-first. Example: C under B under A, where A has an empty parentId, gives [A,
        // B, C], so peek is C and mCurrentFolderId is C's id. A parent missing from storage ends
        // the walk there.
        List<Dropbox> path = new ArrayList<>();
        Dropbox current = folder;
        // The cap of 64 stops a parent loop from running forever; a deeper chain keeps only its 64
        // lowest folders.
        while (null != current && path.size() < 64) {
            path.add(0, current);
            current = TextUtils.isEmpty(current.parentId) ? null : CloudDiskFileDao.getInstance().getFile(current.parentId);
        }
        mFolderStack.clear();
        mFolderStack.addAll(path);
        // Set from the folder passed in, so it matches the stack top even when the walk was cut
        // short.
        mCurrentFolderId = folder.mFileId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dropbox_file, container, false);
        mSortLayout = view.findViewById(R.id.sort_layout);
        mSortText = (TextView) view.findViewById(R.id.sort_text);
        mSortArrow = (ImageView) view.findViewById(R.id.sort_arrow);
        mPathLayout = view.findViewById(R.id.folder_path_layout);
        mPathText = (TextView) view.findViewById(R.id.folder_path_text);
        mListView = (ListView) view.findViewById(R.id.dropbox_file_list);
        mEmptyView = view.findViewById(R.id.dropbox_empty_layout);
        mEmptyUploadView = view.findViewById(R.id.dropbox_empty_upload);

        mFooterView = new DropboxListFooterView(getActivity());
        // Added as not selectable; its position yields no Dropbox, so handleItemClick and
        // handleItemLongClick ignore it.
        mListView.addFooterView(mFooterView, null, false);
        // Starts with a DropboxFileList built from nulls; reloadItems later gives it real data
        // through setFileList.
        mAdapter = new DropboxFileAdapter(getActivity(), new DropboxFileList(null, null, mCurrentFolderId, mSortMode), mSelectedIds, mReadOnly, mConfig);
        mAdapter.setListView(mListView);
        mAdapter.setItemSelectedListener(this);
        mAdapter.setDisplayMode(mMode);
        mListView.setAdapter(mAdapter);

        // The empty area needs no fragment, as its handler is the static handleHeaderClick.
        mEmptyView.setOnClickListener(UserDropboxHeaderClickListener.getInstance());
        mSortLayout.setOnClickListener(UserDropboxSortLayoutClickListener.create(this));
        mPathLayout.setOnClickListener(UserDropboxPathClickListener.create(this));
        mEmptyUploadView.setOnClickListener(UserDropboxEmptyUploadClickListener.create(this));
        mListView.setOnItemClickListener(UserDropboxItemClickListener.create(this));
        mListView.setOnItemLongClickListener(UserDropboxItemLongClickListener.create(this));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Receiver and change listener are registered before anything loads, so a change that
        // lands during the first load still triggers a reread.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshReceiver, new IntentFilter("ACTION_DROPBOX_DATA_FRESH"));
        ChatPushService.getInstance().addOnDropboxChangedListener(mChangedListener);
        VoipLoader.getInstance().loadVoipEntityAsync(getActivity(), mSourceId, UserDropboxVoipListener.create(this));
        // Shows the path set up in onCreate before the list arrives.
        updateFolderViews();
        // The stored list shows at once; sync replaces it when the server answers.
        loadLocal();
        sync();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshReceiver);
        ChatPushService.getInstance().removeOnDropboxChangedListener(mChangedListener);
    }

    // ------------------------------------------------------------------ loading

    /**
     * Loads the files from the server; the stored list is shown until they come.
     */
    public void sync() {
        // Callbacks after the fragment is detached are dropped by the isAdded checks.
        ChatPushService.getInstance().syncDropbox(getActivity(), mDomainId, mSourceType, mSourceId, new ChatPushService.DropboxListCallback() {
            @Override
            public void onSuccess(List<Dropbox> dropboxList) {
                if (isAdded()) {
                    // Counted before showing, so a loadLocal read already running finds the count
                    // changed and drops its older stored list.
                    mServerLists++;
                    showItems(dropboxList);
                    // The config is read again on each server list, and handleVoipConfig rebuilds
                    // the adapter if one is found.
                    mConfig = VoipLoader.getInstance().getVoipEntity(getActivity(), mSourceId);
                    handleVoipConfig(mConfig);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On failure the list shown stays as it is; only the error is reported.
                if (isAdded()) {
                    ErrorHandler.handleError(ErrorHandler.ErrorType.Dropbox, errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Reads the stored files of the disk off the main thread, then shows them.
     */
    public void loadLocal() {
        if (!isAdded()) {
            return;
        }
        // The loader is built here on the main thread, with the folder-only flag for Move and
        // Copy.
        final DropboxLoader loader = new DropboxLoader(getActivity(), mSourceId, isChoosingFolder());
        // Snapshot of the server count. Example: it is 0 here, a server list arrives and makes it
        // 1 before the read is posted, so the check below fails and the stored list is dropped; a
        // loadLocal started afterwards snapshots 1 and shows.
        final int serverLists = mServerLists;
        ThreadPool.getExecutor().execute(() -> {
            List<Dropbox> items = loader.loadDropboxes();
            // Picks the same branch as showItems: folders only while choosing a target, otherwise
            // the full list.
            Runnable show = isChoosingFolder() ? DropboxFilterTask.create(this, items, mCurrentFolderId, true) : DropboxRefreshTask.create(this, items);
            mHandler.post(() -> {
                // Shows the stored list only if no server list came since the read began.
                if (serverLists == mServerLists) {
                    show.run();
                }
            });
        });
    }

    /**
     * Move and Copy are the modes that choose a target folder rather than act on files.
     */
    private boolean isChoosingFolder() {
        return DropboxBaseActivity.Mode.Move.equals(mMode) || DropboxBaseActivity.Mode.Copy.equals(mMode);
    }

    private void showItems(List<Dropbox> items) {
        if (isChoosingFolder()) {
            filterItems(items, mCurrentFolderId, true);
        } else {
            reloadItems(items);
        }
    }

    /**
     * Keeps the folders only (dirsOnly: a target folder is chosen), or the folders and the files
     * of the folder given, then shows them.
     */
    void filterItems(List items, String folderId, boolean dirsOnly) {
        // Items are cast one by one, so an element that is not a Dropbox throws. Example: dirsOnly
        // false and folderId f1 keeps every folder of the disk plus files whose parentId is f1;
        // with dirsOnly true every folder is kept whatever its parent.
        List<Dropbox> kept = new ArrayList<>();
        for (Object item : items) {
            Dropbox dropbox = (Dropbox) item;
            if (dropbox.mIsDir || (!dirsOnly && TextUtils.equals(folderId, dropbox.parentId))) {
                kept.add(dropbox);
            }
        }
        reloadItems(kept);
    }

    /**
     * Shows the files of the current folder out of all files of the disk.
     */
    void reloadItems(List items) {
        // Dropped before onCreateView has made the adapter, or after detach.
        if (!isAdded() || null == mAdapter) {
            return;
        }
        mAllFiles = new ArrayList<>();
        for (Object item : items) {
            mAllFiles.add((Dropbox) item);
        }
        // If a folder is shown but is gone from the new list, the view jumps to the top. Example:
        // stack [A, B] and B is deleted elsewhere, so the stack empties, the id becomes empty and
        // the path bar hides.
        if (!mFolderStack.isEmpty() && null == findFile(mCurrentFolderId)) {
            // the folder shown was deleted or moved away
            mFolderStack.clear();
            mCurrentFolderId = "";
            updateFolderViews();
        }
        DropboxFileList fileList = new DropboxFileList(mAllFiles, null, mCurrentFolderId, mSortMode);
        mAdapter.setFileList(fileList);
        // The empty view depends on what DropboxFileList keeps for this folder, not on the size of
        // the whole disk.
        mEmptyView.setVisibility(fileList.files.isEmpty() ? View.VISIBLE : View.GONE);
        // The upload button shows only in Normal mode when changes are allowed.
        mEmptyUploadView.setVisibility(DropboxBaseActivity.Mode.Normal.equals(mMode) && canChange() ? View.VISIBLE : View.GONE);
        mFooterView.setUsedText(getUsedText());
    }

    private Dropbox findFile(String fileId) {
        for (Dropbox dropbox : mAllFiles) {
            if (dropbox.mFileId.equals(fileId)) {
                return dropbox;
            }
        }
        return null;
    }

    /**
     * Sums sizes over the whole disk, skipping folders and uploading or failed entries. Example:
     * files of 3 MB and 5 MB plus a 2 MB upload in progress give 8 MB used. In Move and Copy
     * mAllFiles holds folders only, so the sum is 0.
     */
    private String getUsedText() {
        long used = 0;
        for (Dropbox dropbox : mAllFiles) {
            if (!dropbox.mIsDir && !Dropbox.UploadStatus.Uploading.equals(dropbox.mUploadStatus) && !Dropbox.UploadStatus.Fail.equals(dropbox.mUploadStatus)) {
                used += dropbox.mFileSize;
            }
        }
        long total = getTotalLimit();
        // A positive limit picks the used-of-total text; 0 shows the used size alone.
        return total > 0
                ? getString(R.string.dropbox_used_space_of, ChatFileUtils.formatFileSize(used), ChatFileUtils.formatFileSize(total))
                : getString(R.string.dropbox_used_space, ChatFileUtils.formatFileSize(used));
    }

    /**
     * Missing settings give 0; organization disks use orgTotalLimit, discussion disks
     * userDiscussionTotalLimit, and any other source type, null included, userTotalLimit.
     */
    private long getTotalLimit() {
        DomainSettings settings = DomainSettingsManager.getInstance().getDomainSettings(getActivity());
        PanSettings pan = null == settings ? null : settings.panSettings;
        if (null == pan) {
            return 0;
        }
        if (Dropbox.SourceType.Organization.equals(mSourceType)) {
            return pan.orgTotalLimit;
        }
        if (Dropbox.SourceType.Discussion.equals(mSourceType)) {
            return pan.userDiscussionTotalLimit;
        }
        return pan.userTotalLimit;
    }

    /**
     * The config is a constructor argument of the adapter, so a new adapter is built with the
     * current mAllFiles and the list view, listener and mode are set again. A null config is
     * ignored and the previous one stays.
     */
    void handleVoipConfig(CloudDiskConfig config) {
        if (!isAdded() || null == config) {
            return;
        }
        mConfig = config;
        mAdapter = new DropboxFileAdapter(getActivity(), new DropboxFileList(mAllFiles, null, mCurrentFolderId, mSortMode), mSelectedIds, mReadOnly, mConfig);
        mAdapter.setListView(mListView);
        mAdapter.setItemSelectedListener(this);
        mAdapter.setDisplayMode(mMode);
        mListView.setAdapter(mAdapter);
        mEmptyUploadView.setVisibility(DropboxBaseActivity.Mode.Normal.equals(mMode) && canChange() ? View.VISIBLE : View.GONE);
    }

    /**
     * Read-only wins over any right the config grants.
     */
    private boolean canChange() {
        return !mReadOnly && ChatPushService.hasCloudDiskRight(mConfig);
    }

    void onDropboxChanged(String key, Dropbox dropbox) {
        // Changes to other disks are ignored, matched by source id.
        if (!isAdded() || null == mAdapter || !TextUtils.equals(mSourceId, dropbox.mSourceId)) {
            return;
        }
        // An unchanged id updates the row in place; a different key means the entry itself
        // changed, so the stored list is reread.
        if (key.equals(dropbox.mFileId)) {
            ChatPushService.queueAdapterUpdate(mAdapter, dropbox);
        } else {
            // an upload became a file of the disk under the id the server gave it
            loadLocal();
        }
    }

    // ------------------------------------------------------------------ folders

    /**
     * Shows a folder's files (from a search, or a tap on the folder).
     */
    public void openFolder(Dropbox folder) {
        // Null is ignored and a file opens its detail screen, so callers may pass any entry.
        if (null == folder) {
            return;
        }
        if (!folder.mIsDir) {
            openFile(folder);
            return;
        }
        // The stack is rebuilt from stored parents, then the path bar, then the list is shown
        // again from mAllFiles without a reread.
        openFolderPath(folder);
        updateFolderViews();
        showItems(mAllFiles);
    }

    /**
     * One folder up; false at the top of the disk.
     */
    public boolean goUp() {
        // Example: stack [A, B]; the first call pops B and shows A; the second pops A and shows
        // the top with an empty id; the third returns false so back can leave the screen.
        if (mFolderStack.isEmpty()) {
            return false;
        }
        mFolderStack.pop();
        mCurrentFolderId = mFolderStack.isEmpty() ? "" : mFolderStack.peek().mFileId;
        updateFolderViews();
        showItems(mAllFiles);
        return true;
    }

    private void updateFolderViews() {
        // Null until onCreateView runs, as when onCreate opens a starting folder.
        if (null == mPathLayout) {
            return;
        }
        boolean home = mFolderStack.isEmpty();
        mPathLayout.setVisibility(home ? View.GONE : View.VISIBLE);
        StringBuilder path = new StringBuilder();
        // A Stack iterates bottom to top, so [A, B] gives /A/B.
        for (Dropbox folder : mFolderStack) {
            path.append("/").append(folder.mFileName);
        }
        mPathText.setText(path.toString());
        // Only the page the user sees sets the title, so a hidden fragment doesn't overwrite it;
        // the title is empty and the icon layout shows only at the top in Normal mode.
        if (getActivity() instanceof DropboxBaseActivity && getUserVisibleHint()) {
            DropboxBaseActivity activity = (DropboxBaseActivity) getActivity();
            activity.setTitle(home ? "" : mFolderStack.peek().mFileName);
            activity.setIconLayoutVisibility(home && DropboxBaseActivity.Mode.Normal.equals(mMode));
        }
    }

    public String getCurrentFolderId() {
        return mCurrentFolderId;
    }

    // ------------------------------------------------------------------ clicks

    /**
     * The sort bar: time or name.
     */
    void onSortLayoutClick(View view) {
        // The arrow turns 180 while the popup is open; onSortDismissed turns it back to 0.
        SortedTimeAndNamePopup popup = new SortedTimeAndNamePopup(getActivity());
        popup.setSortedMode(mSortMode);
        popup.setPopItemOnClickListener(UserDropboxPopupListener.create(this));
        popup.setOnPopupDismissListener(UserDropboxSortListener.create(this));
        mSortArrow.setRotation(180);
        popup.show(mSortLayout);
    }

    void handlePopupSelect(String title, int position) {
        // Position 0 is Time, any other position Name; the list is shown again from mAllFiles with
        // no reread.
        mSortMode = 0 == position ? SortMode.Time : SortMode.Name;
        mSortText.setText(title);
        showItems(mAllFiles);
    }

    void onSortDismissed() {
        mSortArrow.setRotation(0);
    }

    /**
     * The path bar: one folder up.
     */
    void onPathClick(View view) {
        goUp();
    }

    /**
     * The upload button of an empty folder.
     */
    void onEmptyUploadClick(View view) {
        // Only a DropboxBaseActivity host can upload; with any other host the tap does nothing.
        if (getActivity() instanceof DropboxBaseActivity) {
            ((DropboxBaseActivity) getActivity()).onUploadRequested();
        }
    }

    /**
     * A tap on the empty area closes the keyboard.
     */
    static void handleHeaderClick(View view) {
        KeyboardUtil.hideKeyboard(view);
    }

    void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer, month headers and any other non-Dropbox position are ignored.
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof Dropbox) || ((Dropbox) item).header) {
            return;
        }
        Dropbox dropbox = (Dropbox) item;
        // Uploading and failed rows take no tap; their own buttons handle them.
        if (Dropbox.UploadStatus.Uploading.equals(dropbox.mUploadStatus) || Dropbox.UploadStatus.Fail.equals(dropbox.mUploadStatus)) {
            return;
        }
        // Select toggles the tapped entry; Send opens folders and toggles files through the
        // activity; Move and Copy open folders only; Normal opens a folder, or a file's detail
        // through openFolder.
        switch (mMode) {
            case Select:
                toggleSelected(dropbox);
                break;
            case Send:
                if (dropbox.mIsDir) {
                    openFolder(dropbox);
                } else {
                    ((DropboxBaseActivity) getActivity()).toggleSelection(dropbox, mSelectedIds);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case Move:
            case Copy:
                if (dropbox.mIsDir) {
                    openFolder(dropbox);
                }
                break;
            default:
                openFolder(dropbox);
                break;
        }
    }

    boolean handleItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // A long press enters Select only from Normal mode with change rights; returning true
        // consumes it, false leaves it unhandled.
        if (!(item instanceof Dropbox) || ((Dropbox) item).header || !DropboxBaseActivity.Mode.Normal.equals(mMode) || !canChange()
                || !(getActivity() instanceof DropboxBaseActivity)) {
            return false;
        }
        ((DropboxBaseActivity) getActivity()).setMode(DropboxBaseActivity.Mode.Select);
        toggleSelected((Dropbox) item);
        return true;
    }

    private void openFile(Dropbox dropbox) {
        // Whatever the detail screen returns, onActivityResult rereads the stored list.
        startActivityForResult(FileDetailActivity.newIntent(getActivity(), dropbox, mConfig), REQUEST_DETAIL);
    }

    private void toggleSelected(Dropbox dropbox) {
        // Set.remove returns false when the id was absent, so one call both tests and removes;
        // absent ids are then added.
        if (!mSelectedIds.remove(dropbox.mFileId)) {
            mSelectedIds.add(dropbox.mFileId);
        }
        mAdapter.notifyDataSetChanged();
        ((DropboxBaseActivity) getActivity()).updateSelectButtons(mSelectedIds);
    }

    // ------------------------------------------------------------------ row actions

    /**
     * The row's select mark or expand icon: picks the file in a picking mode, else opens its menu.
     */
    @Override
    public void onFileClick(Dropbox dropbox) {
        // In a picking mode the mark toggles selection the same way a row tap does; otherwise the
        // file menu opens.
        if (DropboxBaseActivity.Mode.Select.equals(mMode)) {
            toggleSelected(dropbox);
        } else if (DropboxBaseActivity.Mode.Send.equals(mMode)) {
            ((DropboxBaseActivity) getActivity()).toggleSelection(dropbox, mSelectedIds);
            mAdapter.notifyDataSetChanged();
        } else {
            ChatPushService.getInstance().showFileMenu(this, dropbox);
        }
    }

    @Override
    public void onReupload(Dropbox dropbox) {
        ChatPushService.getInstance().reupload(getActivity(), dropbox);
    }

    @Override
    public void onCancel(Dropbox dropbox) {
        ChatPushService.getInstance().cancelUpload(getActivity(), dropbox);
    }

    /**
     * Gives up a failed upload, once confirmed.
     */
    @Override
    public void onDelete(final Dropbox dropbox) {
        // Confirming cancels the upload; closing the dialog either way leads to handleDismiss,
        // which rereads the stored list.
        final CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
        dialog.setTitleRes(R.string.give_up);
        dialog.setContentText(ChatPushService.fullName(dropbox));
        dialog.setRightButtonTextRes(R.string.ok);
        dialog.setLeftButtonTextRes(R.string.cancel);
        dialog.setPositiveListener(callbacks -> ChatPushService.getInstance().cancelUpload(getActivity(), dropbox));
        dialog.setOnDismissListener(DropboxDeleteDismissListener.create(this, dialog, dropbox));
        dialog.show();
    }

    @Override
    public void handleDismiss(CommonAlertDialog dialog, Dropbox dropbox, DialogInterface dialogInterface) {
        loadLocal();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onDropboxRemoved(List<String> fileIds) {
        // Removed ids leave the selection so they are no longer counted.
        mSelectedIds.removeAll(fileIds);
        loadLocal();
    }

    // ------------------------------------------------------------------ what the activity asks

    public void setMode(DropboxBaseActivity.Mode mode) {
        mMode = mode;
        // Leaving for Normal clears the selection so no marks linger.
        if (DropboxBaseActivity.Mode.Normal.equals(mode)) {
            mSelectedIds.clear();
        }
        // The adapter is null before onCreateView, so only the mode is stored then.
        if (null != mAdapter) {
            mAdapter.setDisplayMode(mode);
            mEmptyUploadView.setVisibility(DropboxBaseActivity.Mode.Normal.equals(mMode) && canChange() ? View.VISIBLE : View.GONE);
        }
        // Entering Select refreshes the activity's buttons from the current selection.
        if (DropboxBaseActivity.Mode.Select.equals(mode) && getActivity() instanceof DropboxBaseActivity) {
            ((DropboxBaseActivity) getActivity()).updateSelectButtons(mSelectedIds);
        }
    }

    /**
     * Rereads so loadLocal can take the folders-only branch for Move and Copy.
     */
    public void enterMoveMode(DropboxBaseActivity.Mode mode) {
        setMode(mode);
        loadLocal();
    }

    public void enterNormalMode(DropboxBaseActivity.Mode mode) {
        setMode(mode);
        // Title and icon layout depend on the mode, so the folder views are refreshed.
        updateFolderViews();
    }

    /**
     * Selects every file and folder of the folder shown.
     */
    public void selectAll() {
        // Adds the entries directly in the folder shown, failed ones included, uploading ones not;
        // ids already selected elsewhere stay.
        for (Dropbox dropbox : mAllFiles) {
            if (TextUtils.equals(mCurrentFolderId, dropbox.parentId) && !Dropbox.UploadStatus.Uploading.equals(dropbox.mUploadStatus)) {
                mSelectedIds.add(dropbox.mFileId);
            }
        }
        mAdapter.notifyDataSetChanged();
        ((DropboxBaseActivity) getActivity()).updateSelectButtons(mSelectedIds);
    }

    public void onDone() {
        mSelectedIds.clear();
        setMode(DropboxBaseActivity.Mode.Normal);
    }

    public void deleteSelected() {
        // With nothing selected no dialog opens.
        if (mSelectedIds.isEmpty()) {
            return;
        }
        CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
        dialog.setTitleRes(R.string.delete_these_files);
        dialog.setContentRes(R.string.delete_these_files_message);
        dialog.setRightButtonTextRes(R.string.ok);
        dialog.setLeftButtonTextRes(R.string.cancel);
        // A copy of the ids, so later changes to the selection don't change what gets deleted.
        dialog.setPositiveListener(DropboxSortCallback.create(this, new ArrayList<>(mSelectedIds)));
        dialog.setNegativeListener(DropboxUpdateCallback.create(dialog));
        dialog.show();
    }

    void onDeleteConfirmed(final List fileIds, DialogCallbacks dialog) {
        // Each id is cast to String, so a non-string element throws here.
        final List<String> ids = new ArrayList<>();
        for (Object id : fileIds) {
            ids.add((String) id);
        }
        // Captured before the request, so the stored files are still removed if the fragment
        // detaches before the answer.
        final Activity activity = getActivity();
        ChatPushService.getInstance().deleteDropboxFiles(activity, ids, mCurrentFolderId, mDomainId, mSourceType, mSourceId, new DropboxApi.DeleteCallback() {
            @Override
            public void onSuccess(List<Dropbox> dropboxList) {
                ChatPushService.getInstance().deleteLocalFiles(activity, ids);
                if (isAdded()) {
                    ((DropboxBaseActivity) activity).setMode(DropboxBaseActivity.Mode.Normal);
                    // Counted so a stored-list read already running doesn't show over the list the
                    // server returned.
                    mServerLists++;
                    reloadItems(dropboxList);
                }
            }

            @Override
            public void onError(int errorCode) {
                // One specific error code gets the no-right message; any other code shows the
                // network error.
                ToastUtils.showToast(204003 == errorCode ? R.string.no_right_delete_file : R.string.dropbox_network_error);
            }
        });
    }

    static void handleUpdateAction(CommonAlertDialog dialog, DialogCallbacks callbacks) {
        // Cancel only closes the dialog and keeps the selection.
        dialog.dismiss();
    }

    public void moveSelected() {
        if (mSelectedIds.isEmpty()) {
            return;
        }
        // The current folder goes along as the source and a copy of the ids as the entries; the
        // activity returns to Normal at once.
        MoveToDropboxActivity.start(getActivity(), mDomainId, mSourceId, mSourceType, mCurrentFolderId, new ArrayList<>(mSelectedIds));
        ((DropboxBaseActivity) getActivity()).setMode(DropboxBaseActivity.Mode.Normal);
    }

    public void createNewFolder() {
        // The new folder is made in the folder shown; on RESULT_OK the stored list is reread.
        startActivityForResult(DropboxModifyActivity.newFolderIntent(getActivity(), mDomainId, mSourceType, mSourceId, mCurrentFolderId), REQUEST_NEW_FOLDER);
    }

    /**
     * Move or Copy mode: the folder shown is the target.
     */
    public void moveToCurrentFolder() {
        // Any host other than these two does nothing.
        if (getActivity() instanceof MoveToDropboxActivity) {
            ((MoveToDropboxActivity) getActivity()).moveTo(mCurrentFolderId);
        } else if (getActivity() instanceof SaveToDropboxActivity) {
            ((SaveToDropboxActivity) getActivity()).saveTo(mCurrentFolderId);
        }
    }

    public void upload(List<FileItem> files, String domainId, String sourceId, Dropbox.SourceType sourceType) {
        // Null or empty input does nothing.
        if (CollectionUtils.isEmpty(files)) {
            return;
        }
        // Files go into the folder shown, then the stored list is reread.
        ChatPushService.getInstance().uploadFiles(getActivity(), files, domainId, sourceId, sourceType, mCurrentFolderId);
        loadLocal();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // New folder and rename reread only on RESULT_OK; the detail screen rereads on any result.
        if (Activity.RESULT_OK == resultCode && (REQUEST_NEW_FOLDER == requestCode || REQUEST_RENAME == requestCode)) {
            loadLocal();
        } else if (REQUEST_DETAIL == requestCode) {
            loadLocal();
        }
    }

    /**
     * Back leaves select mode first, then goes up one folder.
     */
    @Override
    protected boolean onBackPressed() {
        // Returning true means back was used here; leaving Select mode takes priority over going
        // up.
        if (DropboxBaseActivity.Mode.Select.equals(mMode) && getActivity() instanceof DropboxBaseActivity) {
            ((DropboxBaseActivity) getActivity()).setMode(DropboxBaseActivity.Mode.Normal);
            return true;
        }
        return goUp();
    }

    public boolean handleBack() {
        // A public way in for callers, since onBackPressed is protected.
        return onBackPressed();
    }

    // ------------------------------------------------------------------ order

    static int compareByName(Dropbox first, Dropbox second) {
        // Delegates to Dropbox's own compareTo, so name order is whatever Dropbox defines.
        return first.compareTo(second);
    }

    /**
     * Newest first.
     */
    static int compareByTime(Dropbox first, Dropbox second) {
        // Arguments are swapped for newest first. Example: times 200 and 100 give
        // Long.compare(100, 200), which is negative, so the 200 entry comes first.
        return Long.compare(second.mLastModifyTime, first.mLastModifyTime);
    }
}
