/*
 * Shows the list of local file categories and opens the chosen one through the host activity.
 * While the view is being created, one background task reads the image, audio and video counts
 * from MediaStoreManager and shows a loading dialog. The task then posts message 4097 to mHandler,
 * which closes the dialog and passes the counts to the adapter. A click on Image opens
 * ImageSelectFragment. PhoneRam and SDCard open SDCardFilesFragment with a root path, and any
 * other category opens FileTraversalFragment for that type. The host activity must implement
 * FileHost, and pressing back finishes the activity.
 */
package com.selnotro.atwork.modules.file.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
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
import com.selnotro.atwork.infrastructure.model.file.MediaStoreManager;
import com.selnotro.atwork.modules.file.adapter.FileCategoryAdapter;
import com.selnotro.atwork.modules.file.adapter.FileCategoryAdapter.FileCategory;
import com.selnotro.atwork.modules.file.listener.FileHost;
import com.selnotro.atwork.modules.image.actions.ImageSelectFragment;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalFileFragment extends BaseFragment {
    public static final String TAG = LocalFileFragment.class.getSimpleName();

    /**
     * The array has six slots, but only indices 0 to 2 are written here and the rest stay 0. The
     * adapter receives this same array object.
     */
    private int[] folderCounts = new int[6];

    private ListView mListView;
    private LoadingController loadingDialog;
    private FileCategoryAdapter adapter;
    private Activity mActivity;
    private FileHost host;

    private int lastMessageWhat;
    private ExecutorService threadPool;

    public LocalFileFragment(){
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // If the activity does not implement FileHost, this cast throws ClassCastException.
        this.host = (FileHost) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_file,container,false);
        initView(view);
        loadFolderCounts();
        return view;
    }

    private void initView(View view){
        this.mListView = (ListView)view.findViewById(R.id.local_file_folder_listview);
        this.adapter = new FileCategoryAdapter(mActivity);
        mListView.setAdapter(this.adapter);
        this.mListView.setOnItemClickListener(mItemClickListener);
    }

    private void loadFolderCounts(){
        // The manager is set up with the activity before the worker thread asks it for counts.
        MediaStoreManager.getInstance().init(mActivity);
        // Each call creates a new pool and shuts it down right after queueing the task. The queued
        // task still runs, but the pool accepts no more work, and its thread ends once the task
        // finishes.
        threadPool = Executors.newFixedThreadPool(4);
        this.loadingDialog = new LoadingController(mActivity);
        this.loadingDialog.show();
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // thread tracking for the monitoring agent
                MobileDispatcher.IxnodorThreadStart();
                // The counts are written on the worker thread and read on the handler's thread
                // only after the 4097 message arrives.
                folderCounts[0] = MediaStoreManager.getInstance().getImageCount();
                folderCounts[1] = MediaStoreManager.getInstance().getAudioCount();
                folderCounts[2] = MediaStoreManager.getInstance().getVideoCount();
                mHandler.obtainMessage(4097).sendToTarget();
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
        threadPool.shutdown();
    }

    /**
     * A Handler with no arguments binds to the looper of the thread that creates this fragment, so
     * handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            lastMessageWhat = msg.what;
            switch (msg.what){
                case 4097:
                    // Both fields are checked for null before use, because the message runs later
                    // than the view setup.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (adapter != null) {
                        adapter.setFolderCounts(folderCounts);
                    }
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // report the click to the monitoring agent
            List<Object> monitorArgs = new ArrayList<>();
            monitorArgs.add(parent);
            monitorArgs.add(view);
            monitorArgs.add(Integer.valueOf(position));
            monitorArgs.add(Long.valueOf(id));
            MobileDispatcher.monitorListener(monitorArgs, "com/selnotro/atwork/modules/file/fragement/LocalFileFragment$3",
                    "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
            // The adapter item at the clicked position is taken to be a FileCategory, and the row
            // title is passed on as "TITLE".
            FileCategory category = (FileCategory) adapter.getItem(position);
            Bundle args = new Bundle();
            args.putString("TITLE", adapter.getItemTitle(position));
            // Image opens ImageSelectFragment and returns early, so the TITLE bundle is not used
            // for it.
            if (category == FileCategory.Image){
                ImageSelectFragment imageSelectFragment = new ImageSelectFragment();
                host.changeFragment(imageSelectFragment, ImageSelectFragment.TAG);
                return;
            }else if (category == FileCategory.PhoneRam || category == FileCategory.SDCard){
                SDCardFilesFragment fragment = new SDCardFilesFragment();
                // The default root is the external storage directory. For SDCard, the root is
                // replaced by the path that FileCategoryAdapter finds.
                String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (category == FileCategory.SDCard){
                    rootPath = FileCategoryAdapter.getSdCardPath(LocalFileFragment.this.getActivity());
                }
                // SDCardFilesFragment.loadFolder reads this key and "TITLE" from its arguments.
                args.putString("SDCARD_PATH", rootPath);
                fragment.setArguments(args);
                host.changeFragment(fragment, SDCardFilesFragment.TAG);
            }else {
                FileTraversalFragment fragment = new FileTraversalFragment();
                // The file type is set on the fragment before the host shows it.
                fragment.setFileType(category);
                fragment.setArguments(args);
                host.changeFragment(fragment, FileTraversalFragment.TAG);
            }

        }
    };


    @Override
    protected boolean onBackPressed() {
        // Back from this screen closes the whole activity rather than popping a fragment.
        LocalFileFragment.this.getActivity().finish();
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any 4097 message still waiting, so it is not handled after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
