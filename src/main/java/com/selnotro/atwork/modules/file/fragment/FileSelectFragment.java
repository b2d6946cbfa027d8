/*
 * Builds the first screen of the file picker. It lists recently used files and has entries that
 * open the local file browser and, optionally, Dropbox. The recent list is loaded asynchronously
 * by RecentFileLoader and comes back to mHandler as message 4240, which builds the adapter.
 * selectedFiles is the host activity's own selectedFileList, so toggles made here change the same
 * list that other picker fragments and the activity see. A tap on an unselected file first goes
 * through checkSelectionLimit. Files picked in Dropbox come back through onActivityResult and are
 * passed on as the activity's result.
 */
package com.selnotro.atwork.modules.file.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.adapter.FileFolderAdapter;
import com.selnotro.atwork.modules.file.component.FileItemLinearLayoutView;
import com.selnotro.atwork.modules.file.listener.FileHost;
import com.selnotro.atwork.modules.file.loader.RecentFileLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择文件
 */
public class FileSelectFragment extends BaseFileSelectFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = FileSelectFragment.class.getSimpleName();

    private RelativeLayout localFileLayout;
    private ListView recentFilesListView;
    private TextView currentFileText;
    private View upLine, dividerView;
    private FileFolderAdapter adapter;
    /**
     * Stays null until message 4240 arrives, and onItemClick indexes into it by row position.
     */
    private List<FileItem> recentFiles;
    /**
     * This is the same list object as FileSelectActivity.selectedFileList, taken in onAttach, not
     * a copy.
     */
    private List<FileItem> selectedFiles;

    private View dropboxFileLayout;
    private FileHost selectHost;
    private boolean showDropboxItem;
    private int currentMessageWhat;
    /**
     * A Handler built without a Looper argument uses the Looper of the thread that constructs the
     * fragment, which is where the loader's result is handled and the views are updated.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Remembered as the last message type handled.
            currentMessageWhat = msg.what;
            switch (currentMessageWhat) {
                // recent files loaded
                case 4240:
                    // RecentFileLoader only sends this message with a non-empty list. If there are
                    // no recent files, no adapter is ever set and the section headers stay hidden.
                    recentFiles = (List<FileItem>) msg.obj;
                    if (!recentFiles.isEmpty()) {
                        currentFileText.setVisibility(View.VISIBLE);
                        upLine.setVisibility(View.VISIBLE);
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    // The adapter is given the shared selectedFiles list and the select mode flag,
                    // so rows can show their checked state.
                    adapter = new FileFolderAdapter(mActivity, recentFiles, selectedFiles, isSelectMode());
                    recentFilesListView.setAdapter(adapter);
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a FileSelectActivity.
        selectHost = (FileSelectActivity) activity;
        selectedFiles = ((FileSelectActivity)activity).selectedFileList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_file, container, false);
        // bindViews has to run before initData, because initData sets the visibility of
        // dropboxFileLayout.
        bindViews(v);
        initData();
        return v;
    }


    private void bindViews(View v) {
        localFileLayout = (RelativeLayout) v.findViewById(R.id.select_local_file_layout);
        localFileLayout.setOnClickListener(mOnClickListener);
        recentFilesListView = (ListView) v.findViewById(R.id.recent_files_listview);
        recentFilesListView.setOnItemClickListener(this);
        currentFileText = (TextView) v.findViewById(R.id.current_file_tv);
        upLine = v.findViewById(R.id.lineview_up);
        dividerView = v.findViewById(R.id.v_qrcode_common_divider);

        // The recent-files header and lines stay hidden until a non-empty recent list arrives in
        // mHandler.
        currentFileText.setVisibility(View.GONE);
        upLine.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);

        dropboxFileLayout = v.findViewById(R.id.select_dropbox_file_layout);
        dropboxFileLayout.setOnClickListener(mOnClickListener);
    }

    private void initData() {
        // Starts the asynchronous load, whose result is delivered back to mHandler as message
        // 4240.
        RecentFileLoader.getInstance().loadRecentFiles(mHandler);

        // getArguments() must not be null here. The Dropbox row shows only when both this argument
        // and AppConfig.DROPBOX_ENABLED are true.
        showDropboxItem = getArguments().getBoolean("show_dropbox_item", false);
        dropboxFileLayout.setVisibility(showDropboxItem && AppConfig.DROPBOX_ENABLED ? View.VISIBLE : View.GONE);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click's arguments, together with this listener's class path, method name and JVM
        // signature, are passed to MobileDispatcher.monitorListener before the normal handling.
        List<Object> monitorArgs = new ArrayList<>();
        monitorArgs.add(parent);
        monitorArgs.add(view);
        monitorArgs.add(Integer.valueOf(position));
        monitorArgs.add(Long.valueOf(id));
        MobileDispatcher.monitorListener(monitorArgs, "com/selnotro/atwork/modules/file/fragement/FileSelectFragment",
                "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        // The position indexes recentFiles directly, which is the same list the adapter was built
        // from.
        FileItem file = recentFiles.get(position);
        if (file == null) {
            return;
        }
        // Only selecting is checked against the limits, so deselecting a file is never blocked.
        if (!file.isSelect) {//不是已经选中的，超过限制时，弹窗提示
            // A true result means a toast was shown, or that select mode already toggled the file
            // inside checkSelectionLimit, so toggling here would apply it twice.
            if (checkSelectionLimit(file)) {
                return;
            }
        }
        // The flag is flipped first, then the row is redrawn and the shared list is updated. The
        // cast requires the adapter's rows to be FileItemLinearLayoutView.
        file.isSelect = !file.isSelect;
        FileItemLinearLayoutView fileItemLinearLayoutView = (FileItemLinearLayoutView) view;
        fileItemLinearLayoutView.setChecked(file.isSelect);
        onSelectionChanged(file);
    }

    @Override
    protected void onSelectionChanged(FileItem file) {
        boolean isSelected = false;
        for (FileItem temp : selectedFiles) {
            if (temp == null) {
                continue;
            }
            if (!TextUtils.isEmpty(temp.getMediaId()) && !TextUtils.isEmpty(file.getMediaId())) {
                if (temp.getMediaId().equalsIgnoreCase(file.getMediaId())) {
                    selectedFiles.remove(temp);
                    ((FileSelectActivity) mActivity).onSelectedFilesChanged();
                    isSelected = true;
                    break;
                }
            } else if (file.filePath.equalsIgnoreCase(temp.filePath) && temp.fileType.equals(file.fileType)) {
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
        // Back closes the whole host activity, not just this fragment.
        getActivity().finish();
        return false;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<Object> monitorArgs = new ArrayList<>();
            monitorArgs.add(v);
            MobileDispatcher.monitorListener(monitorArgs, "com/selnotro/atwork/modules/file/fragement/FileSelectFragment$2",
                    "onClick", "onClick(Landroid/view/View;)V");
            switch (v.getId()) {
                case R.id.select_local_file_layout://打开本地文件列表页
                    LocalFileFragment fileFragment = new LocalFileFragment();
                    // The host swaps this screen for a fresh LocalFileFragment.
                    selectHost.changeFragment(fileFragment, LocalFileFragment.TAG);
                    break;

                case R.id.select_dropbox_file_layout:

                    // Describes the logged-in user's own Dropbox in the configured domain. It is
                    // opened in Send mode with request code 123, which onActivityResult matches.
                    Dropbox dropbox = new Dropbox();
                    dropbox.mDomainId = AppConfig.DOMAIN_ID;
                    // app用户
                    dropbox.mSourceId = AccountManager.getInstance().getLoginUserId(mActivity);
                    dropbox.sourceType = Dropbox.SourceType.User;
                    Intent intent = SaveToDropboxActivity.newIntent(mActivity, dropbox, DropboxBaseActivity.Mode.Send, true);
                    startActivityForResult(intent, 123);

                    break;
            }
        }
    };


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Clearing the handler drops a pending 4240 message so it is not handled after the
        // fragment is destroyed.
        super.onDestroy();
        // Removes every pending message and callback.
        mHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 123 is handled. The list read from the extra, which can be
        // null if the extra is absent, is passed on unchanged under GET_FILE_LIST_FLAG as the
        // activity's result before this screen closes.
        if (resultCode == Activity.RESULT_OK && requestCode == 123) {
            if (null != data) {

                ArrayList<FileItem> files = (ArrayList<FileItem>) data.getSerializableExtra("KEY_INTENT_SELECT_DROPBOX_SEND_EMAIL");

                Intent intentResult = new Intent();
                intentResult.putExtra("GET_FILE_LIST_FLAG", files);
                mActivity.setResult(Activity.RESULT_OK, intentResult);
                finish();
                mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        }

    }
}
