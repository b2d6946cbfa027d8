/*
 * Lets the user browse folders under a root path and select files into a list shared with the
 * host. onAttach takes FileSelectActivity's selectedFileList itself, so every toggle here changes
 * the activity's list, and the activity is told after each change. Opening a folder stores its
 * DirectoryListing in folderStack under a depth counter. goBack pops one level and refreshes the
 * adapter and path label. Clicking a file toggles its selection, but a new selection is allowed
 * only when checkSelectionLimit returns false. The current path is saved to and restored from
 * instance state under "currentPath".
 */
package com.selnotro.atwork.modules.file.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.DirectoryListing;
import com.selnotro.atwork.infrastructure.model.file.DirectoryListing.FileEntry;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.modules.file.adapter.FileItemAdapter;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.component.SDCardFileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDCardFilesFragment extends BaseFileSelectFragment {
    public static final String TAG = SDCardFilesFragment.class.getSimpleName();

    private String rootPath;
    private String mTitle;
    private Activity mActivity;

    private TextView directoryPathView;
    private ListView mListView;
    private TextView emptyView;
    private FileItemAdapter fileAdapter;
    private List<FileItem> selectedFiles;

    /**
     * Depth 0 is the root folder, and each folder opened adds one.
     */
    private int currentLevel = 0;
    private DirectoryListing currentFolder;

    /**
     * The map goes from depth to listing. goBack expects an entry for every level from 0 up to
     * currentLevel.
     */
    private Map<Integer, DirectoryListing> folderStack = new HashMap<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        // The host must be a FileSelectActivity. The list reference is shared, not copied, so the
        // activity sees every add and remove.
        this.selectedFiles = ((FileSelectActivity)activity).selectedFileList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sdcard_file, container, false);
        initView(view);
        loadFolder();
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The saved path is applied only when a listing already exists and there is state to read.
        if (currentFolder == null || savedInstanceState == null) {
            super.onViewStateRestored(savedInstanceState);
            return;
        }
        String currentPath = savedInstanceState.getString("currentPath");
        currentFolder.path = currentPath;
        if (currentFolder.path == null) {
            // If no path was saved, the root path is used.
            currentFolder.path = rootPath;
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (currentFolder == null) {
            super.onSaveInstanceState(outState);
            return;
        }
        // This key matches the one read in onViewStateRestored.
        outState.putString("currentPath", currentFolder.path);
        super.onSaveInstanceState(outState);
    }

    private void initView(View view){
        this.directoryPathView = (TextView) view.findViewById(R.id.directory_path);
        this.mListView = (ListView) view.findViewById(R.id.sdcard_file_list_view);
        this.emptyView = (TextView) view.findViewById(R.id.empty);
    }

    private void loadFolder(){
        // The arguments must be set, and LocalFileFragment supplies both "TITLE" and
        // "SDCARD_PATH".
        this.mTitle = this.getArguments().getString("TITLE");
        this.rootPath = this.getArguments().getString("SDCARD_PATH");
        // The root is entered only when there is no listing yet. A fragment that still holds a
        // listing keeps its current folder when its view is rebuilt.
        if (this.currentFolder == null) {
            this.enterFolder(null);
        }
        // The adapter gets the current listing, the shared selection list and the select-mode
        // flag.
        this.fileAdapter = new FileItemAdapter(mActivity, currentFolder, selectedFiles, isSelectMode());
        mListView.setAdapter(this.fileAdapter);
        this.mListView.setOnItemClickListener(mItemClickListener);
    }

    private void enterFolder(String path){
        ArrayList<FileEntry> fileList = new ArrayList<>();
        // A null or empty path means the root, and the depth resets to 0. Any other path raises
        // the depth by one. For example, starting at the root (depth 0) and opening A then B gives
        // {0: root, 1: A, 2: B} at depth 2.
        if (TextUtils.isEmpty(path)){
            this.currentFolder = new DirectoryListing(fileList, null, this.rootPath);
            currentLevel = 0;
        }else {
            this.currentFolder = new DirectoryListing(fileList, null, path);
            currentLevel++;
        }
        // A listing already stored at the same depth is replaced.
        folderStack.put(currentLevel, currentFolder);

        // The empty check runs after the DirectoryListing is built, on the list that was passed to
        // it, and it switches between the empty-view text and the list.
        if (fileList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

        this.updatePathText(this.currentFolder.path);

    }

    /**
     * The path is shown with the root replaced by the title. For example, root "/r", title "Phone"
     * and path "/r/Docs" give "Phone/Docs". String.replace changes every occurrence of the root,
     * not only the leading one. If either the path or the root is empty, the label keeps its
     * earlier text.
     */
    private void updatePathText(String selectedPath){
        if (!TextUtils.isEmpty(selectedPath) && !TextUtils.isEmpty(rootPath)){
            String showPath = selectedPath;
            if (showPath.contains(rootPath)){
                showPath = showPath.replace(rootPath, mTitle);
            }

            this.directoryPathView.setText(showPath);
        }
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // report the click to the monitoring agent
            List<Object> monitorArgs = new ArrayList<>();
            monitorArgs.add(parent);
            monitorArgs.add(view);
            monitorArgs.add(Integer.valueOf(position));
            monitorArgs.add(Long.valueOf(id));
            MobileDispatcher.monitorListener(monitorArgs, "com/selnotro/atwork/modules/file/fragement/SDCardFilesFragment$1",
                    "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
            FileEntry fileEntry = (FileEntry) fileAdapter.getItem(position);
            if (fileEntry != null) {
                if (fileEntry.isDirectory()) {//进入下一层目录
                    // Opening a folder raises the depth, and then the adapter gets the new listing
                    // to show.
                    enterFolder(fileEntry.path);
                    if (fileAdapter != null) {
                        fileAdapter.refreshData(currentFolder, selectedFiles);
                    }
                } else {//文件
                    // Unticking is always allowed. checkSelectionLimit is called only for an entry
                    // that is not yet selected, and the toggle goes ahead only when it returns
                    // false.
                    if (fileEntry.selected || (!checkSelectionLimit(fileEntry.toFileItem(fileEntry)))) {
                        fileEntry.selected = !fileEntry.selected;
                        ((SDCardFileItem) view).checkBox.setChecked(fileEntry.selected);
                        FileItem sdCardFileItem = fileEntry.toFileItem(fileEntry);
                        onSelectionChanged(sdCardFileItem);
                    }
                }
            }
        }
    };

    @Override
    protected void onSelectionChanged(FileItem selectedFileItem) {
        boolean removed = false;
        for (FileItem fileItem:selectedFiles){
            if (fileItem != null && fileItem.filePath.equalsIgnoreCase(selectedFileItem.filePath) &&
                    fileItem.fileType.equals(selectedFileItem.fileType)){
                selectedFiles.remove(fileItem);
                ((FileSelectActivity)this.mActivity).onSelectedFilesChanged();
                removed = true;
                break;
            }
        }
        if (!removed) {
            selectedFiles.add(selectedFileItem);
            ((FileSelectActivity)this.mActivity).onSelectedFilesChanged();
        }
    }

    @Override
    protected List<FileItem> getSelectedFiles() {
        return selectedFiles;
    }

    @Override
    protected boolean onBackPressed() {
        // This closes the activity. Going up through folders is done by goBack.
        SDCardFilesFragment.this.getActivity().finish();
        return false;
    }

    /**
     * Returns false when already at the root or when only one level is stored. Otherwise it
     * removes the current level, steps down one level, and shows that listing along with its path.
     * For example, at depth 2 it removes key 2 and shows folderStack[1].
     */
    public boolean goBack(){
        if (folderStack == null) {
            return false;
        }
        if (currentLevel == 0 || folderStack.size() == 1) {
            return false;
        }
        folderStack.remove(currentLevel);
        currentLevel -= 1;
        currentFolder = folderStack.get(currentLevel);
        // The list is shown without checking whether the parent listing is empty.
        emptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        if (fileAdapter != null) {
            fileAdapter.refreshData(currentFolder, selectedFiles);
        }
        this.updatePathText(this.currentFolder.path);
        return true;
    }
}
