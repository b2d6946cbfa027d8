/*
 * Lists the non-directory files of one display type from a single source's cloud disk, sorted by
 * DropboxTimeComparator and grouped under month labels in an always-expanded list. onCreateView
 * reads the arguments, registers a ChatPushService change listener (removed in onDestroyView) and
 * asks VoipLoader for the disk config. Every reload runs refreshDropbox on a ThreadPool thread
 * against CloudDiskFileDao, then posts the grouped map to showGroups on the UI thread. Reloads are
 * triggered by onResume, a type picked from the title popup, changes for the same source, removals
 * and the give-up dialog closing.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velbevan.db.service.dao.CloudDiskFileDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.helper.ChatPushService;
import com.selnotro.atwork.helper.VoipLoader;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.dropbox.activity.FileDetailActivity;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxTimelineAdapter;
import com.selnotro.atwork.modules.dropbox.component.DropboxFileItem;
import com.selnotro.atwork.modules.dropbox.component.SortedFileTypePopup;
import com.selnotro.atwork.modules.dropbox.component.SortedTypeItem;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The files of one display type on a disk, grouped by month, newest first; images as a grid.
 * The title switches to another type.
 */
public class SortedByTypeDropboxFragment extends BaseFragment implements DropboxFileItem.FileActionListener,
        SortedTypeItem.OnDropboxSelectedListener, ChatPushService.Entry, SortedByTypeDismissHelper {

    /**
     * File unless the arguments carry a type or the title popup picks one; value() minus one
     * indexes the dropbox_sorted_file_type names.
     */
    private Dropbox.DisplayType mDisplayType = Dropbox.DisplayType.File;
    private Dropbox.SourceType mSourceType;
    private String mSourceId;
    private String mDomainId;
    /**
     * Null until the async load reaches handleVoipConfig, so adapters or detail intents built
     * before then get null.
     */
    private CloudDiskConfig mConfig;

    private TextView mTitleView;
    private View mEmptyView;
    private ExpandableListView mListView;
    /**
     * Month label to files, in insertion order. The field is final and the adapter is handed this
     * same map, so showGroups clears and refills it; onDelete searches it.
     */
    private final LinkedHashMap<String, List<Dropbox>> mGroups = new LinkedHashMap<>();

    /**
     * One instance per fragment, so the object added in onCreateView is the one removed in
     * onDestroyView.
     */
    private final ChatPushService.OnDropboxChangedListener mChangedListener = DropboxSaveListener.create(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sorted_by_type, container, false);
        Bundle args = getArguments();
        // args is used without a check, so the fragment must be created with arguments.
        Dropbox.DisplayType type = (Dropbox.DisplayType) args.getSerializable("KEY_INTENT_DISPLAY_TYPE");
        if (null != type) {
            mDisplayType = type;
        }
        // Not defaulted; mSourceId must be non-null because onDropboxChanged calls equals on it.
        mSourceType = (Dropbox.SourceType) args.getSerializable("KEY_INTENT_SOURCE_TYPE");
        mSourceId = args.getString("KEY_INTENT_SOURCE_ID");
        mDomainId = args.getString("KEY_INTENT_DOMAIN_ID");

        mTitleView = (TextView) view.findViewById(R.id.title_name);
        mEmptyView = view.findViewById(R.id.sorted_empty);
        mListView = (ExpandableListView) view.findViewById(R.id.sorted_type_list);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> onBackPressed());
        mTitleView.setOnClickListener(SortedByTypeClickListener.create(this));
        mListView.setOnGroupClickListener(SortedByTypeGroupClickListener.getInstance());
        mListView.setOnChildClickListener(SortedByTypeChildClickListener.create(this));
        // Pushes reach this fragment only between here and onDestroyView.
        ChatPushService.getInstance().addOnDropboxChangedListener(mChangedListener);
        VoipLoader.getInstance().loadVoipEntityAsync(getActivity(), mSourceId, DropboxVoipListener.create(this));
        showTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the list from the database on a pool thread.
        ThreadPool.getExecutor().execute(DropboxRefreshRunnable.create(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ChatPushService.getInstance().removeOnDropboxChangedListener(mChangedListener);
    }

    private void showTitle() {
        String[] names = getResources().getStringArray(R.array.dropbox_sorted_file_type);
        // Display type values start at 1, so value 3 shows names[2]; a value past the array's
        // length gives an empty title.
        int index = mDisplayType.value() - 1;
        mTitleView.setText(index < names.length ? names[index] : "");
    }

    /**
     * Reads the disk's files of this type (off the main thread) and groups them by month.
     */
    void refreshDropbox() {
        List<Dropbox> files = new ArrayList<>();
        // Runs off the UI thread; reads every file of the source and keeps plain files whose
        // displayType equals the current type.
        for (Dropbox dropbox : CloudDiskFileDao.getInstance().getFilesBySource(mSourceId)) {
            if (!dropbox.mIsDir && mDisplayType.equals(dropbox.displayType)) {
                files.add(dropbox);
            }
        }
        // Sorting before grouping sets the order inside each month and, through LinkedHashMap
        // insertion order, the order of the months.
        Collections.sort(files, DropboxTimeComparator.getInstance());
        final LinkedHashMap<String, List<Dropbox>> groups = new LinkedHashMap<>();
        for (Dropbox dropbox : files) {
            String time = DateUtils.formatTime(dropbox.mLastModifyTime, DateUtils.getMonthYearPattern(AtworkApplication.appContext));
            // The modify time is formatted with the month-year pattern, then turned into a label
            // against the current offset time; files with equal labels share one group.
            String label = DateUtils.formatMonthLabel(AtworkApplication.appContext, DateUtils.getCurrentTimeWithOffset(), time);
            List<Dropbox> group = groups.get(label);
            if (null == group) {
                group = new ArrayList<>();
                groups.put(label, group);
            }
            group.add(dropbox);
        }
        // Once detached, getActivity() is null and the result is dropped.
        if (null != getActivity()) {
            getActivity().runOnUiThread(() -> showGroups(groups));
        }
    }

    private void showGroups(LinkedHashMap<String, List<Dropbox>> groups) {
        // The fragment may have been removed while the pool thread ran; nothing is touched then.
        if (!isAdded()) {
            return;
        }
        mGroups.clear();
        mGroups.putAll(groups);
        // A fresh adapter each time, built with whatever mConfig holds now; this is passed twice.
        DropboxTimelineAdapter adapter = new DropboxTimelineAdapter(getActivity(), mGroups, mDisplayType, mConfig, this, this);
        mListView.setAdapter(adapter);
        // Every group is opened, since taps on headers do not toggle them.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
        // The empty view shows when no file of this type exists.
        mEmptyView.setVisibility(mGroups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Only stores the config; an adapter already built keeps the previous value until the next
     * reload.
     */
    void handleVoipConfig(CloudDiskConfig config) {
        mConfig = config;
    }

    void onDropboxChanged(String key, Dropbox dropbox) {
        // Only changes to a file of this source trigger a reload, and only while the fragment is
        // added.
        if (isAdded() && mSourceId.equals(dropbox.mSourceId)) {
            ThreadPool.getExecutor().execute(DropboxRefreshRunnable.create(this));
        }
    }

    /**
     * The title: switch to another type.
     */
    void onSortClick(View view) {
        final SortedFileTypePopup popup = new SortedFileTypePopup(getActivity());
        List<String> names = Arrays.asList(getResources().getStringArray(R.array.dropbox_sorted_file_type));
        // Seven icons in the same order as the type names; the chosen position plus one becomes
        // the display type value, matching showTitle's minus one.
        List<Integer> icons = Arrays.asList(R.mipmap.icon_dropbox_file, R.mipmap.icon_dropbpx_achive, R.mipmap.icon_dropbox_image,
                R.mipmap.icon_dropbox_video, R.mipmap.icon_dropbox_audio, R.mipmap.icon_dropbox_app, R.mipmap.icon_dropbox_others);
        popup.setFileTypes(names, icons);
        popup.setPopItemOnClickListener((title, position) -> {
            popup.dismiss();
            // For example, position 2 selects value 3, which showTitle shows as names[2].
            mDisplayType = Dropbox.DisplayType.valueOf(position + 1);
            showTitle();
            ThreadPool.getExecutor().execute(DropboxRefreshRunnable.create(this));
        });
        popup.show(mTitleView);
    }

    /**
     * Groups stay open: a tap on a month label does nothing.
     */
    static boolean handleGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        return true;
    }

    boolean handleChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // In Image mode the tap is left unconsumed and no file opens from here.
        if (Dropbox.DisplayType.Image.equals(mDisplayType)) {
            return false;
        }
        // The child comes from the adapter; anything that is not a Dropbox is left unconsumed.
        Object child = parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
        if (child instanceof Dropbox) {
            openFile((Dropbox) child);
            return true;
        }
        return false;
    }

    private void openFile(Dropbox dropbox) {
        // Files uploading or failed never open the detail screen.
        if (Dropbox.UploadStatus.Uploading.equals(dropbox.mUploadStatus) || Dropbox.UploadStatus.Fail.equals(dropbox.mUploadStatus)) {
            return;
        }
        startActivity(FileDetailActivity.newIntent(getActivity(), dropbox, mConfig));
    }

    @Override
    public void onSelected(Dropbox dropbox) {
        openFile(dropbox);
    }

    @Override
    public void onFileClick(Dropbox dropbox) {
        // This fragment is passed as the ChatPushService.Entry that shows the menu.
        ChatPushService.getInstance().showFileMenu(this, dropbox);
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
    public void onDelete(Dropbox dropbox) {
        CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
        dialog.setTitleRes(R.string.give_up);
        dialog.setContentText(ChatPushService.fullName(dropbox));
        dialog.setRightButtonTextRes(R.string.ok);
        dialog.setLeftButtonTextRes(R.string.cancel);
        // Picks the month list holding the file, the last match if several do; if none does, an
        // empty new list is passed and removing from it changes nothing shown.
        List<Dropbox> group = new ArrayList<>();
        for (List<Dropbox> files : mGroups.values()) {
            if (files.contains(dropbox)) {
                group = files;
            }
        }
        // Confirming goes to DropboxLoadCallback with that list and file, cancelling goes to
        // DropboxTaskCallback, and the dismiss listener gets this fragment, the dialog and the
        // file.
        dialog.setPositiveListener(DropboxLoadCallback.create(this, group, dropbox));
        dialog.setNegativeListener(DropboxTaskCallback.create(dialog));
        dialog.setOnDismissListener(DropboxDismissListener.create(this, dialog, dropbox));
        dialog.show();
    }

    void handleModifyAction(List items, Dropbox dropbox, DialogCallbacks dialog) {
        // items is the month list found in onDelete, so the removal edits a list held by mGroups
        // before the upload is cancelled.
        items.remove(dropbox);
        ChatPushService.getInstance().cancelUpload(getActivity(), dropbox);
    }

    static void handleDialogAction(CommonAlertDialog dialog, DialogCallbacks callbacks) {
        // Closing the dialog is the whole action.
        dialog.dismiss();
    }

    @Override
    public void handleDismiss(CommonAlertDialog dialog, Dropbox dropbox, DialogInterface dialogInterface) {
        // Reloads after the dialog closes, so the list matches the database again.
        ThreadPool.getExecutor().execute(DropboxRefreshRunnable.create(this));
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onDropboxRemoved(List<String> fileIds) {
        // The ids are not matched; any removal reloads the whole list for this source and type.
        ThreadPool.getExecutor().execute(DropboxRefreshRunnable.create(this));
    }

    @Override
    protected boolean onBackPressed() {
        // Closes the screen and reports the back press as consumed.
        finish();
        return true;
    }
}
