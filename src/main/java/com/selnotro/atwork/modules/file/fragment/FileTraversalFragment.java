/*
 * Lists the local files of one category (audio, video or downloads) and lets the user toggle them
 * into the host activity's shared selection. After the view is created, a single-thread executor
 * runs FileTraversalRunnable, which calls loadFiles off the main thread. loadFiles appends into
 * files and posts message 18, and the handler then dismisses the loading dialog and refreshes the
 * adapter. The category must be set with setFileType before the view is created; it survives
 * recreation through the saved instance state, and a null category loads nothing.
 */
package com.selnotro.atwork.modules.file.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.infrastructure.model.file.AudioInfo;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.file.MediaStoreManager;
import com.selnotro.atwork.infrastructure.model.file.VideoFile;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.adapter.FileCategoryAdapter;
import com.selnotro.atwork.modules.file.adapter.FileFolderAdapter;
import com.selnotro.atwork.modules.file.component.FileItemLinearLayoutView;
import com.selnotro.atwork.modules.file.util.FileScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileTraversalFragment extends BaseFileSelectFragment {

    public static final String TAG = FileTraversalFragment.class.getSimpleName();

    private ListView fileListView;
    private FileFolderAdapter adapter;

    /**
     * This private field shadows the inherited mActivity. This class's own code uses it, while the
     * code in BaseFileSelectFragment reads the inherited field.
     */
    private Activity mActivity;

    /**
     * The adapter is given this same list object, and loadFiles appends to it on the background
     * thread.
     */
    private List<FileItem> files = new ArrayList<>();
    private List<FileItem> selectedFiles;

    private FileCategoryAdapter.FileCategory fileType;
    private LoadingController progressDialog;
    private ExecutorService executor;
    private int currentMessageWhat;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            currentMessageWhat = msg.what;
            switch (currentMessageWhat) {
                // recent files loaded
                case 4240:
                    // Here the list is replaced by the one carried in the message rather than
                    // filled in place.
                    files = (List<FileItem>) msg.obj;
                    adapter.refreshData(files);
                    break;
                // local files of the chosen type loaded
                case 18:

                    // refresh creates the dialog before starting the load, so it normally exists
                    // by the time this message arrives.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // loadFiles filled files in place, so the adapter is refreshed with the same
                    // list object.
                    adapter.refreshData(files);
                    break;
            }
        }
    };

    /**
     * Rejects null with IllegalArgumentException. The value is written to the saved state so
     * onCreate can restore it after recreation.
     */
    public void setFileType(FileCategoryAdapter.FileCategory fileType) {
        if (fileType == null) {
            throw new IllegalArgumentException("invalid argument on setlocakFileType()");
        }
        this.fileType = fileType;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        selectedFiles = ((FileSelectActivity) activity).selectedFileList;
        // MediaStoreManager is initialised here so that getAudioList and getVideoList can be
        // called later from loadFiles.
        MediaStoreManager.getInstance().init(mActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved value is used only when setFileType has not already set one, for example after
        // the system recreates the fragment.
        if (fileType == null && savedInstanceState != null) {
            fileType = (FileCategoryAdapter.FileCategory) savedInstanceState.getSerializable("fileType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("fileType", fileType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_traversal, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initViews creates the adapter that message 18 refreshes, and refresh
        // needs the executor that initExecutor creates.
        initViews();
        initExecutor();
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initViews() {
        fileListView = (ListView) getView().findViewById(R.id.file_list_view);
        adapter = new FileFolderAdapter(mActivity, files, selectedFiles, isSelectMode());
        fileListView.setAdapter(adapter);
        fileListView.setOnItemClickListener(mItemClickListener);
    }

    private void initExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    private void refresh() {
        progressDialog = new LoadingController(mActivity);
        progressDialog.show();
        // The single-thread executor runs one load at a time; the runnable calls loadFiles on that
        // thread.
        executor.execute(FileTraversalRunnable.create(this));
    }

    /**
     * Package-private so FileTraversalRunnable can call it, and it runs off the main thread. It
     * appends to files without clearing them first. Categories outside the three cases add nothing
     * but still post message 18.
     */
    void loadFiles() {
        if (fileType == null) {
            return;
        }
        switch (fileType) {
            case Audio:
                loadAudioFiles();
                break;
            case Video:
                loadVideoFiles();
                break;
            case DownloadFile:
                loadDownloadFiles();
                break;
        }
        // Hands control back to the handler's thread so the dialog and the adapter are touched
        // there.
        mHandler.obtainMessage(18).sendToTarget();
    }

    /**
     * 加载音频文件
     */
    private void loadAudioFiles() {
        // Each non-null entry becomes a FileItem carrying the type, path, title and size; null
        // entries are skipped. The video loader below follows the same pattern.
        List<AudioInfo> audioInfoList = MediaStoreManager.getInstance().getAudioList();
        for (AudioInfo audioInfo : audioInfoList) {
            if (audioInfo != null) {
                FileItem file = new FileItem();
                file.fileType = FileItem.FileType.File_Audio;
                file.filePath = audioInfo.path;
                file.title = audioInfo.title;
                file.size = audioInfo.size;
                files.add(file);
            }
        }
    }

    /**
     * 加载视频文件
     */
    private void loadVideoFiles() {
        List<VideoFile> videoInfoList = MediaStoreManager.getInstance().getVideoList();
        for (VideoFile videoInfo : videoInfoList) {
            if (videoInfo != null) {
                FileItem file = new FileItem();
                file.fileType = FileItem.FileType.File_Video;
                file.filePath = videoInfo.videoPath;
                file.title = videoInfo.videoTitle;
                file.size = videoInfo.size;
                files.add(file);
            }
        }
    }

    /**
     * 加载下载到本地的文件
     */
    private void loadDownloadFiles(){
        // The scanner's items are appended as they are, with no conversion or null filtering.
        List<FileItem> downloadFileInfoList = FileScanner.listLocalFiles();
        files.addAll(downloadFileInfoList);
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            List<Object> monitorArgs = new ArrayList<>();
            monitorArgs.add(parent);
            monitorArgs.add(view);
            monitorArgs.add(Integer.valueOf(position));
            monitorArgs.add(Long.valueOf(id));
            MobileDispatcher.monitorListener(monitorArgs,
                    "com/selnotro/atwork/modules/file/fragement/FileTraversalFragment$2", "onItemClick",
                    "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
            // The position indexes files, the list the adapter shows.
            FileItem file = files.get(position);
            if (file == null) {
                return;
            }
            // Only selecting is limit-checked. A true result from checkSelectionLimit means a
            // toast was shown, or that select mode already toggled the file.
            if (!file.isSelect) {//不是已经选中的，超过限制时，弹窗提示
                if (checkSelectionLimit(file)) {
                    return;
                }
            }
            file.isSelect = !file.isSelect;
            FileItemLinearLayoutView fileItemLinearLayoutView = (FileItemLinearLayoutView) view;
            fileItemLinearLayoutView.setChecked(file.isSelect);
            onSelectionChanged(file);
        }
    };

    @Override
    protected void onSelectionChanged(FileItem file) {
        boolean isSelected = false;
        for (FileItem temp : selectedFiles) {
            if (temp == null) {
                continue;
            }
            if (temp.filePath.equalsIgnoreCase(file.filePath) && temp.fileType.equals(file.fileType)) {
                selectedFiles.remove(temp);
                ((FileSelectActivity) mActivity).onSelectedFilesChanged();
                isSelected = true;
                break;
            }
        }
        if (!isSelected) {
            selectedFiles.add(file);
            ((FileSelectActivity) mActivity).onSelectedFilesChanged();
        }
    }

    @Override
    protected List<FileItem> getSelectedFiles() {
        return selectedFiles;
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (executor != null) {
            // shutdownNow interrupts a load that is still running once the view is gone.
            // onViewCreated creates a new executor the next time the view is built.
            executor.shutdownNow();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // All pending messages are removed.
        mHandler.removeCallbacksAndMessages(null);
    }

}
