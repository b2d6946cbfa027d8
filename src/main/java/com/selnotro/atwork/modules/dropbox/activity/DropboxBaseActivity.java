/*
 * Hosts a cloud file browser screen. onCreate binds the views, styles the icons, reads the source,
 * domain, selection limit and titles from the launching intent, wires the click listeners and
 * registers a local error receiver that onDestroy removes. A pager shows the pages given to
 * setPages, and the first page becomes currentFragment; most toolbar and bottom bar actions are
 * forwarded to it when it is a DropboxFileFragment. setMode switches between Normal, Select, Send,
 * Move and Copy by toggling which top and bottom bars are visible and by telling the fragment its
 * mode. The file picker and search screens return through onActivityResult, which uploads the
 * picked files (after a warning on mobile data) or opens a found folder. Selections live in a
 * static list shared by every instance, with a size limit and a running total that is shown in
 * Send mode.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevan.db.service.dao.CloudDiskConfigDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.helper.ChatPushService;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.NetworkUtils;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxFileAdapter;
import com.selnotro.atwork.modules.dropbox.adapter.DropboxPagerAdapter;
import com.selnotro.atwork.modules.dropbox.detail.DropboxFileFragment;
import com.selnotro.atwork.modules.dropbox.component.SortedFileTypePopup;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.support.FragmentStack;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.utils.ChatItemViewUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.atwork.utils.ViewAnimUtil;
import com.selnotro.theme.view.ThemeColors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public abstract class DropboxBaseActivity extends AtworkBaseActivity {

    /**
     * Screen state: Select and Send put the fragment in its select mode, and Move and Copy put it
     * in its move mode; setMode maps each value to views.
     */
    public enum Mode implements Serializable {
        Normal, Select, Move, Copy, Send
    }

    /**
     * Read by updateTopBar, updateBottomLayouts and setIconLayoutVisibility; change it through
     * setMode so that the bars follow.
     */
    public Mode mode = Mode.Normal;

    public Dropbox.SourceType sourceType;
    public String sourceId;
    public String domainId;
    /**
     * This default is replaced in initIntentData by the intent extra, which also defaults to 9;
     * isSelectionFull compares against it.
     */
    public int maxSelectNum = 9;
    /**
     * Passed unchanged to the sorted-by-type screen when a file type is picked from the filter
     * popup.
     */
    public String fileTypeKey = "";

    /**
     * Because it is static, the same list is shared by every instance of this activity in the
     * process and outlives any one screen; entries are matched by mFileId, not by identity.
     */
    public static List<Dropbox> selectedFiles = new ArrayList<>();
    /**
     * Holds the files picked for upload between the picker's result and either the upload or the
     * mobile-data cancel, which clears it.
     */
    public List<FileItem> fileList;

    public Button sendBtn;
    public ImageView backBtn;
    public View dropboxLayout;
    public View fragmentPagerLayout;
    public DropboxFileFragment dropboxFileFragment;
    public FragmentStack fragmentStack;
    public Fragment currentFragment;
    public TextView titleName;
    public TextView subTitleName;

    public TextView orgFileBtn;
    public TextView myFileBtn;
    public TextView delBtn;
    public TextView moveBtn;
    public TextView newFolderBtn;
    public TextView moveToBtn;
    public TextView doneBtn;
    public TextView cancelBtn;
    public TextView fileSelectedSize;
    public View moveModeBottomLayout;
    protected View orgSwitchLayout;
    private View selectModeBottomLayout;
    private View dropboxBottomLayout;
    public View titleLayout;
    public View selectFileStatisticsLayout;
    public View iconLayout;
    private ImageView filterBtn;
    private ImageView searchBtn;
    public ImageView uploadBtn;
    public DropboxFileAdapter fileAdapter;
    /**
     * Title from the launching intent; setTitle falls back to it when given an empty title.
     */
    public String mRootName;

    /**
     * Registered for ACTION_FILTER_ERR_CODE in onCreate and removed in onDestroy. A missing
     * ERROR_CODE becomes -1, and SHOW_ERROR defaults to true, so an error is shown unless the
     * sender sets that extra to false.
     */
    public BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int errorCode = intent.getIntExtra("ERROR_CODE", -1);
            boolean showError = intent.getBooleanExtra("SHOW_ERROR", true);

            if (showError) {
                ErrorHandler.handleError(ErrorHandler.ErrorType.Dropbox, errorCode, "");
            }
        }
    };

    /**
     * Static and built on the application context, so code can ask open dropbox screens to reload
     * without holding an activity; it goes through the local broadcast manager, so it stays within
     * this app's process.
     */
    public static final void sendDataFreshBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent("ACTION_DROPBOX_DATA_FRESH"));
    }


    /**
     * findViews must run first, because every later step dereferences the view fields it fills;
     * the receiver is registered last and is paired with the unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox);

        findViews();
        initStyles();
        initIntentData();
        setListeners();
        registerErrorReceiver();
    }

    /**
     * Several controls are looked up inside their container rather than the whole layout, so an id
     * such as done_btn resolves within title_layout.
     */
    private void findViews() {
        dropboxLayout = findViewById(R.id.dropbox_layout);
        backBtn = findViewById(R.id.back_btn);
        iconLayout = findViewById(R.id.icon_layout);
        filterBtn = iconLayout.findViewById(R.id.filter_btn);
        searchBtn = iconLayout.findViewById(R.id.search_btn);
        uploadBtn = iconLayout.findViewById(R.id.upload_btn);
        dropboxBottomLayout = findViewById(R.id.dropbox_bottom_layout);
        titleName = findViewById(R.id.title_name);
        subTitleName = findViewById(R.id.sub_title_name);
        orgSwitchLayout = findViewById(R.id.org_switch_layout);
        myFileBtn = orgSwitchLayout.findViewById(R.id.my_file_btn);
        orgFileBtn = orgSwitchLayout.findViewById(R.id.org_file_btn);

        selectModeBottomLayout = findViewById(R.id.select_mode_bottom_layout);
        delBtn = selectModeBottomLayout.findViewById(R.id.del_btn);
        moveBtn = selectModeBottomLayout.findViewById(R.id.move_btn);

        moveModeBottomLayout = findViewById(R.id.move_mode_bottom_layout);
        newFolderBtn = moveModeBottomLayout.findViewById(R.id.new_folder_btn);
        moveToBtn = moveModeBottomLayout.findViewById(R.id.move_to_btn);

        titleLayout = findViewById(R.id.title_layout);
        doneBtn = titleLayout.findViewById(R.id.done_btn);
        cancelBtn = titleLayout.findViewById(R.id.cancel_btn);

        fragmentPagerLayout = findViewById(R.id.fragment_pager_layout);

        selectFileStatisticsLayout = (View) findViewById(R.id.select_file_statistics_layout);
        fileSelectedSize = selectFileStatisticsLayout.findViewById(R.id.file_selected_size);
        sendBtn = selectFileStatisticsLayout.findViewById(R.id.send_btn);
    }

    /**
     * Makes the delete and move buttons clickable only while at least one id is selected; with an
     * empty set both become unclickable and show the hint color with unselected icons. The themed
     * move icon is looked up by name and may be null, in which case the button keeps its previous
     * icon while its text color still changes. Icons are 30 dp, converted to pixels for the screen
     * density.
     */
    public void updateSelectButtons(Set<String> selectedIdsSet) {
        Drawable delDrawable;
        Drawable moveDrawable;
        int delTextColor;
        int moveTextColor;

        int iconSize = DensityUtils.dip2px(this, 30.0F);

        if (CollectionUtils.isEmpty(selectedIdsSet)) {
            delDrawable = ContextCompat.getDrawable(this, R.mipmap.icon_del_file_unselected);
            delTextColor = ContextCompat.getColor(this, R.color.dropbox_hint_text_color);
            moveDrawable = ContextCompat.getDrawable(this, R.mipmap.file_move_unselected);
            moveTextColor = ContextCompat.getColor(this, R.color.dropbox_hint_text_color);
            delBtn.setClickable(false);
            moveBtn.setClickable(false);
        } else {
            delDrawable = ContextCompat.getDrawable(this, R.mipmap.icon_del_file_selected);
            delTextColor = ContextCompat.getColor(this, R.color.red_lock);
            moveDrawable = ChatItemViewUtils.getDrawableByName(this, "file_move");
            moveTextColor = ThemeColors.getTabSelectedColor();
            delBtn.setClickable(true);
            moveBtn.setClickable(true);
        }
        // setCompoundDrawables draws nothing useful unless the drawable has bounds, so setBounds
        // must come before each call.
        delDrawable.setBounds(0, 0, iconSize, iconSize);
        delBtn.setCompoundDrawables(null, delDrawable, null, null);

        if (moveDrawable != null) {
            moveDrawable.setBounds(0, 0, iconSize, iconSize);
            moveBtn.setCompoundDrawables(null, moveDrawable, null, null);
        }
        delBtn.setTextColor(delTextColor);
        moveBtn.setTextColor(moveTextColor);
    }

    /**
     * Scales the title bar's height by 1.3 and puts the themed icons on the move-mode buttons; an
     * icon that cannot be found by name leaves the button's layout icon in place.
     */
    private void initStyles(){
        ViewAnimUtil.scaleHeight(titleLayout, 1.3F);

        Drawable newFolderDrawable = ChatItemViewUtils.getDrawableByName(this, "file_create_new_floder");
        Drawable moveToDrawable = ChatItemViewUtils.getDrawableByName(this, "file_move_to");

        int iconSize = DensityUtils.dip2px(this, 30.0F);

        if (null != newFolderDrawable) {
            newFolderDrawable.setBounds(0, 0, iconSize, iconSize);
            newFolderBtn.setCompoundDrawables(null, newFolderDrawable, null, null);
        }

        if (null != moveToDrawable) {
            moveToDrawable.setBounds(0, 0, iconSize, iconSize);
            moveToBtn.setCompoundDrawables(null, moveToDrawable, null, null);
        }

        setupIconViews();
    }

    private void setupIconViews() {
        KeyboardUtil.hideKeyboard(filterBtn);
        KeyboardUtil.hideKeyboard(searchBtn);
        KeyboardUtil.hideKeyboard(uploadBtn);
    }

    /**
     * sourceType is cast from a serializable extra. Both titles are applied only when non-empty;
     * otherwise the layout's text stays and the subtitle keeps its layout visibility.
     */
    private void initIntentData() {
        domainId = getIntent().getStringExtra("KEY_INTENT_DOMAIN_ID");
        sourceId = getIntent().getStringExtra("KEY_INTENT_SOURCE_ID");
        sourceType = (Dropbox.SourceType) getIntent().getSerializableExtra("KEY_INTENT_SOURCE_TYPE");
        maxSelectNum = getIntent().getIntExtra("KEY_INTENT_SELECT_MAX", 9);

        mRootName = getIntent().getStringExtra("KEY_INTENT_TITLE");
        if(!TextUtils.isEmpty(mRootName)){
            titleName.setText(mRootName);
        }

        String subTitle = getIntent().getStringExtra("KEY_INTENT_SUB_TITLE");
        if(!TextUtils.isEmpty(subTitle)){
            subTitleName.setVisibility(View.VISIBLE);
            subTitleName.setText(subTitle);
        }
    }



    /**
     * An empty title means the root: the title falls back to mRootName and the search button is
     * shown. Any other title hides the search button. Example: setTitle("") shows mRootName with
     * search visible, while setTitle("Docs") shows Docs with search gone.
     */
    public void setTitle(String title) {
        boolean needHide = true;

        if (TextUtils.isEmpty(title)) {
            needHide = false;
            title = mRootName;
        }

        titleName.setText(title);
        setSearchButtonVisible(needHide);
    }

    /**
     * A true argument hides the button (GONE); false shows it.
     */
    public void setSearchButtonVisible(boolean needHide) {
        searchBtn.setVisibility(needHide ? View.GONE : View.VISIBLE);
    }

    protected void setListeners() {
        // The bottom bar's listener does nothing but make the bar clickable, so taps on it are
        // consumed and do not reach views underneath.
        dropboxBottomLayout.setOnClickListener(DropboxBaseBottomBarClickListener.create());
        backBtn.setOnClickListener(DropboxBaseBackClickListener.create(this));
        filterBtn.setOnClickListener(DropboxBaseFilterClickListener.create(this));
        searchBtn.setOnClickListener(DropboxBaseSearchClickListener.create(this));
        uploadBtn.setOnClickListener(DropboxBaseUploadClickListener.create(this));
        doneBtn.setOnClickListener(DropboxBaseSelectAllClickListener.create(this));
        cancelBtn.setOnClickListener(DropboxBaseDoneClickListener.create(this));

        delBtn.setOnClickListener(DropboxBaseDeleteClickListener.create(this));
        moveBtn.setOnClickListener(DropboxBaseMoveClickListener.create(this));

        newFolderBtn.setOnClickListener(DropboxBaseNewFolderClickListener.create(this));
        moveToBtn.setOnClickListener(DropboxBaseMoveToClickListener.create(this));
    }

    static void onBottomBarClick(View view) {
        // consumes the tap, see setListeners
    }

    /**
     * Routes through the overridden onBackPressed rather than finishing directly, so the page gets
     * its chance to consume the press.
     */
    void onBackClick(View view){
        onBackPressed();
    }

    /**
     * Builds the popup from the dropbox_sorted_file_type string array and seven icons added in a
     * fixed order, then shows it anchored to the title bar.
     */
    void onFilterClick(View view){
        SortedFileTypePopup popUpview = new SortedFileTypePopup(this);
        List<String> fileTypeList = Arrays.asList(getResources().getStringArray(R.array.dropbox_sorted_file_type));
        List<Integer> fileTypePicList = new ArrayList<>();
        fileTypePicList.add(R.mipmap.icon_dropbox_file);
        fileTypePicList.add(R.mipmap.icon_dropbpx_achive);
        fileTypePicList.add(R.mipmap.icon_dropbox_image);
        fileTypePicList.add(R.mipmap.icon_dropbox_video);
        fileTypePicList.add(R.mipmap.icon_dropbox_audio);
        fileTypePicList.add(R.mipmap.icon_dropbox_app);
        fileTypePicList.add(R.mipmap.icon_dropbox_others);
        popUpview.setFileTypes(fileTypeList, fileTypePicList);
        popUpview.setPopItemOnClickListener(DropboxBaseFileTypeSelectListener.create(this, popUpview));
        popUpview.show(titleLayout);
    }

    /**
     * Maps the tapped row to a display type by adding 1, so the first row (position 0) opens
     * SortedByFileTypeActivity with DisplayType.valueOf(1). The current source, domain and
     * fileTypeKey go along, and the popup is dismissed after the screen is started.
     */
    void onFileTypeSelected(SortedFileTypePopup popUpview, String s, int position){
        startActivity(SortedByFileTypeActivity.newIntent(this, Dropbox.DisplayType.valueOf(position + 1), sourceType, sourceId, domainId, fileTypeKey));
        popUpview.dismiss();
    }

    /**
     * Opens search with the cloud disk config stored for sourceId; request code 2 is matched in
     * onActivityResult, which opens the folder that the search returns.
     */
    void onSearchClick(View view){
        CloudDiskConfig config = CloudDiskConfigDao.getInstance().getConfig(sourceId);
        startActivityForResult(DropboxSearchActivity.newIntent(this, domainId, sourceType, sourceId, config), 2);
    }

    /**
     * Request code 1 is matched in onActivityResult, which takes the picked list from the result;
     * the picker opens in UPLOAD mode.
     */
    void onUploadClick(View view){
        startActivityForResult(FileSelectActivity.newIntent(this, FileSelectActivity.FileSelectMode.UPLOAD, false), 1);
    }

    /**
     * The upload button of an empty folder asks for the same picker as the title bar's.
     */
    public void onUploadRequested() {
        onUploadClick(uploadBtn);
    }

    /**
     * Shows the pages of this screen (one disk, or the user's disk and the organizations' list).
     * The first page is the current one.
     */
    protected void setPages(List<Fragment> pages) {
        // fragmentPagerLayout must be a ViewPager or this cast throws, and pages must not be
        // empty. dropboxFileFragment is set only when the first page is a DropboxFileFragment, and
        // the search result in onActivityResult uses that field.
        ViewPager pager = (ViewPager) fragmentPagerLayout;
        pager.setAdapter(new DropboxPagerAdapter(getSupportFragmentManager(), pages));
        currentFragment = pages.get(0);
        if (currentFragment instanceof DropboxFileFragment) {
            dropboxFileFragment = (DropboxFileFragment) currentFragment;
        }
    }

    /**
     * Back leaves select mode or a folder before it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        // A true return from handleBack means the fragment consumed the press; otherwise the
        // default behaviour runs.
        if (currentFragment instanceof DropboxFileFragment && ((DropboxFileFragment) currentFragment).handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * This action and the delete, move, new folder and move-to actions below only forward to the
     * current page when it is a file list; on any other page the tap does nothing.
     */
    void onSelectAllClick(View view){
        if (currentFragment instanceof DropboxFileFragment) {
            ((DropboxFileFragment) currentFragment).selectAll();
        }
    }

    void onDoneClick(View view){
        // The activity's bars are reset before the fragment's onDone runs, so the mode field is
        // already Normal when the fragment acts.
        setMode(Mode.Normal);
        if (currentFragment instanceof DropboxFileFragment) {
            ((DropboxFileFragment) currentFragment).onDone();
        }
    }

    void onDeleteClick(View view){
        if (currentFragment instanceof DropboxFileFragment) {
            ((DropboxFileFragment) currentFragment).deleteSelected();
        }

    }

    void onMoveClick(View view){
        if (currentFragment instanceof DropboxFileFragment) {
            ((DropboxFileFragment) currentFragment).moveSelected();
        }
    }

    void onNewFolderClick(View view){
        if (currentFragment instanceof DropboxFileFragment) {
            ((DropboxFileFragment) currentFragment).createNewFolder();
        }
    }

    void onMoveToClick(View view){
        if (currentFragment instanceof DropboxFileFragment) {
            ((DropboxFileFragment) currentFragment).moveToCurrentFolder();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the upload picker: on mobile data the user is asked first, and otherwise
        // the files upload at once. A result for code 1 or 2 that is not RESULT_OK falls to the
        // last branch and is forwarded to the current page, as are all other codes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Unchecked cast of the serialized list that the picker returned under
            // GET_FILE_LIST_FLAG.
            fileList = (List<FileItem>) data.getSerializableExtra("GET_FILE_LIST_FLAG");
            if (NetworkUtils.isMobileConnected(this)) {
                showMobileUploadWarning();
            } else {
                uploadFiles();
            }

        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            if (null != data) {
                // Request 2 is search: the chosen folder is opened in dropboxFileFragment, the
                // field set by setPages, rather than through currentFragment.
                Dropbox dirDropbox = data.getParcelableExtra("KEY_INTENT_SEARCH_DIR_SELECT");
                dropboxFileFragment.openFolder(dirDropbox);
            }

        } else {
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * setCancelable(false) keeps back presses and outside taps from closing the dialog, so the
     * user has to answer with one of its two buttons.
     */
    public void showMobileUploadWarning() {
        CommonAlertDialog mobileNetWarningDialog = new CommonAlertDialog(this);
        mobileNetWarningDialog.setTitleRes(R.string.upload_continue);
        mobileNetWarningDialog.setCancelable(false);
        mobileNetWarningDialog.setContentRes(R.string.mobile_network_warning);
        mobileNetWarningDialog.setRightButtonTextRes(R.string.ok);
        mobileNetWarningDialog.setLeftButtonTextRes(R.string.cancel);
        mobileNetWarningDialog.setPositiveListener(DropboxBaseSelectionCallback.create(this, mobileNetWarningDialog));
        mobileNetWarningDialog.setNegativeListener(DropboxBaseCompletionCallback.create(this, mobileNetWarningDialog));
        mobileNetWarningDialog.showRightButton();
        mobileNetWarningDialog.showLeftButton();
        mobileNetWarningDialog.show();

    }

    /**
     * Uploads the held fileList and then closes the dialog that asked.
     */
    void onMobileUploadConfirmed(CommonAlertDialog alertDialog, DialogCallbacks cb){
        uploadFiles();
        alertDialog.dismiss();
    }

    /**
     * Drops the held picks, then closes the dialog without uploading.
     */
    void onMobileUploadCancelled(CommonAlertDialog alertDialog, DialogCallbacks cb){
        fileList = null;
        alertDialog.dismiss();
    }

    /**
     * Checks every picked file's size against this source's upload limit before sending any of
     * them. One file over the limit aborts the whole batch; otherwise the full list goes to the
     * current page's upload. Example: with picks of 5 MB and 50 MB and a limit between them, the
     * loop returns at the second file and neither is uploaded. Nothing happens unless the current
     * page is a file list.
     */
    public void uploadFiles() {
        if (currentFragment instanceof DropboxFileFragment) {
            for (FileItem item : fileList) {
                // The limit is fetched again for each item, and continue moves on while the item
                // is within it.
                if (!ChatPushService.getInstance().isOverUploadLimit(item.size, ChatPushService.getInstance().getUploadLimit(this, sourceId, sourceType))) {
                    continue;
                }

                // a file exceeds the upload limit, nothing is uploaded
                return;
            }

            ((DropboxFileFragment) currentFragment).upload(fileList, domainId, sourceId, sourceType);
        }
    }

    /**
     * modes
     */
    public void setMode(Mode mode) {
        // The field is set before updateTopBar, which reads it. Select and Send share the
        // fragment's select mode, Move and Copy share its move mode, and Normal also returns the
        // fragment to normal mode.
        this.mode = mode;

        updateTopBar();
        updateBottomLayouts(mode);

        switch (mode) {
            case Normal:
                showNormalMode();
                break;
            case Select:
            case Send:
                showSelectMode();
                break;
            case Move:
            case Copy:
                showMoveMode();
                break;
        }

    }

    public void showNormalMode() {
        setFragmentMode(false);
        enterFragmentNormalMode();
    }

    public void showSelectMode() {
        setFragmentMode(true);

    }

    /**
     * The fragment is first set to Normal and only then put into move mode.
     */
    public void showMoveMode() {
        setFragmentMode(false);
        enterFragmentMoveMode();
    }


    /**
     * Each bottom bar belongs to one mode: the org switch to Normal, the delete/move bar to
     * Select, the new folder/move-to bar to Move and Copy, and the selection totals with the send
     * button to Send. Example: Send hides the first three bars and shows only the totals. Move and
     * Copy differ only in the move-to button's label and icon.
     */
    public void updateBottomLayouts(Mode mode) {
        this.mode = mode;

        orgSwitchLayout.setVisibility(this.mode.equals(Mode.Normal) ? View.VISIBLE : View.GONE);
        selectModeBottomLayout.setVisibility(this.mode.equals(Mode.Select) ? View.VISIBLE : View.GONE);
        moveModeBottomLayout.setVisibility(this.mode.equals(Mode.Move) || this.mode.equals(Mode.Copy) ? View.VISIBLE : View.GONE);
        if (mode.equals(Mode.Copy) || mode.equals(Mode.Move)) {
            moveToBtn.setText(mode.equals(Mode.Move) ? getString(R.string.move_to_current_folder) : getString(R.string.save_to_current_folder));
            Drawable moveToDrawable = mode.equals(Mode.Move) ? ChatItemViewUtils.getDrawableByName(this, "file_move_to") : ChatItemViewUtils.getDrawableByName(this, "file_save_to");
            int iconSize = DensityUtils.dip2px(this, 30.0F);
            if (moveToDrawable != null) {
                moveToDrawable.setBounds(0, 0, iconSize, iconSize);
                moveToBtn.setCompoundDrawables(null, moveToDrawable, null, null);
            }
        }
        selectFileStatisticsLayout.setVisibility(this.mode.equals(Mode.Send) ? View.VISIBLE : View.GONE);
    }

    /**
     * Done and cancel show only in Select, where they replace the back button. The icons show only
     * in Normal, so Send, Move and Copy keep the back button but lose the icons.
     */
    public void updateTopBar() {
        doneBtn.setVisibility(this.mode.equals(Mode.Select) ? View.VISIBLE : View.GONE);
        cancelBtn.setVisibility(this.mode.equals(Mode.Select) ? View.VISIBLE : View.GONE);
        backBtn.setVisibility(this.mode.equals(Mode.Select) ? View.GONE : View.VISIBLE);
        iconLayout.setVisibility(this.mode.equals(Mode.Normal) ? View.VISIBLE : View.GONE);
    }

    /**
     * true puts the page in Select and false puts it in Normal; Send mode reaches here as true as
     * well.
     */
    public void setFragmentMode(boolean editMode) {
        if (null != currentFragment && currentFragment instanceof DropboxFileFragment) {
            ((DropboxFileFragment) currentFragment).setMode(editMode ? Mode.Select : Mode.Normal);
        }
    }

    /**
     * Always passes Mode.Move, whether the activity is in Move or in Copy.
     */
    public void enterFragmentMoveMode() {
        if (null != currentFragment && currentFragment instanceof DropboxFileFragment) {
            ((DropboxFileFragment) currentFragment).enterMoveMode(Mode.Move);
        }
    }

    public void enterFragmentNormalMode() {
        if (null != currentFragment && currentFragment instanceof DropboxFileFragment) {
            ((DropboxFileFragment) currentFragment).enterNormalMode(Mode.Normal);
        }
    }

    /**
     * The selection is full when the shared list holds maxSelectNum entries or more, and a toast
     * shows the limit each time it is hit. Example: with the default 9 and nine files picked, this
     * returns true and the tenth pick is refused.
     */
    public boolean isSelectionFull() {
        boolean isFull = selectedFiles.size() >= maxSelectNum;
        if (isFull) {
            ToastUtils.showToastFormat(R.string.max_select_file_num, maxSelectNum);
        }

        return isFull;
    }

    /**
     * Flips one file in both the shared list and the caller's id set, matched by mFileId. When the
     * list is full, a new pick is refused with no other change; otherwise the totals are
     * refreshed.
     */
    public void toggleSelection(Dropbox dropbox, Set<String> selectedIdsSet) {
        if (isSelected(dropbox)) {
            removeSelected(dropbox);
            if (selectedIdsSet.contains(dropbox.mFileId)) {
                selectedIdsSet.remove(dropbox.mFileId);
            }

        } else {
            if (isSelectionFull()) {
                return;
            }
            selectedFiles.add(dropbox);

            selectedIdsSet.add(dropbox.mFileId);
        }
        updateSelectedInfo();
    }

    private boolean isSelected(Dropbox dropbox) {
        boolean selected = false;
        for (Dropbox current : selectedFiles) {
            if (current.mFileId.equals(dropbox.mFileId)) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    /**
     * Finds the last entry with a matching id and removes it after the loop, because removing
     * inside the for-each would throw ConcurrentModificationException; only one entry is removed
     * even if ids repeat.
     */
    private void removeSelected(Dropbox dropbox) {
        Dropbox removedSelected = null;
        for (Dropbox temp : selectedFiles) {
            if (temp.mFileId.equals(dropbox.mFileId)) {
                removedSelected = temp;
            }
        }
        if (removedSelected != null) {
            selectedFiles.remove(removedSelected);
        }
    }

    /**
     * Position 0 highlights the personal tab, and any other position highlights the organization
     * tab. The selected icon is the themed one looked up by name, with the bundled mipmap as the
     * fallback when the theme has none.
     */
    public void updateTabs(int currentPosition) {
        Drawable myFileDrawable;
        Drawable orgFileDrawable;

        int myTextColor;
        int orgTextColor;

        int iconSize = DensityUtils.dip2px(this, 30.0F);
        if (currentPosition == 0) {
            myTextColor = ThemeColors.getTabSelectedColor();
            orgTextColor = ContextCompat.getColor(this, R.color.dropbox_hint_text_color);
            myFileDrawable = ChatItemViewUtils.getDrawableByName(this, "my_file_selected");
            if (myFileDrawable == null) {
                myFileDrawable = ContextCompat.getDrawable(this, R.mipmap.my_file_selected);
            }
            orgFileDrawable = ContextCompat.getDrawable(this, R.mipmap.org_file_unselected);

        } else {
            myTextColor = ContextCompat.getColor(this, R.color.dropbox_hint_text_color);
            orgTextColor = ThemeColors.getTabSelectedColor();
            orgFileDrawable = ChatItemViewUtils.getDrawableByName(this, "org_file_selected");
            if (orgFileDrawable == null) {
                orgFileDrawable = ContextCompat.getDrawable(this, R.mipmap.org_file_selected);
            }
            myFileDrawable = ContextCompat.getDrawable(this, R.mipmap.my_file_unselected);
        }

        myFileDrawable.setBounds(0, 0, iconSize, iconSize);
        orgFileDrawable.setBounds(0, 0, iconSize, iconSize);

        myFileBtn.setCompoundDrawables(null, myFileDrawable, null, null);
        orgFileBtn.setCompoundDrawables(null, orgFileDrawable, null, null);

        orgFileBtn.setTextColor(orgTextColor);
        myFileBtn.setTextColor(myTextColor);
    }

    /**
     * Sums mFileSize over the shared list, skipping null entries, and shows the total formatted.
     * Example: sizes 1024 and 2048 with maxSelectNum 9 give a total of 3072 and a send label of
     * button_send followed by (2/9). With nothing selected the label has no count and uses the
     * greyed background.
     */
    public void updateSelectedInfo() {
        long selectedSize = 0;
        for (Dropbox selectedFile : selectedFiles) {
            if (selectedFile != null) {
                selectedSize += selectedFile.mFileSize;
            }
        }
        fileSelectedSize.setText(String.format(getString(R.string.already_select), ChatFileUtils.formatFileSize(selectedSize)));

        if (selectedFiles.isEmpty()) {
            sendBtn.setText(getString(R.string.button_send));
            sendBtn.setTextColor(getResources().getColor(R.color.common_text_color_999));
            sendBtn.setBackgroundResource(R.mipmap.icon_unsend_btn_bg);
        } else {
            sendBtn.setText(getString(R.string.button_send) + "(" + selectedFiles.size() + "/" + maxSelectNum + ")");
            sendBtn.setTextColor(getResources().getColor(R.color.white));
            sendBtn.setBackgroundResource(R.mipmap.icon_send_btn_bg);
        }
    }

    /**
     * Select mode always hides the icons; in any other mode they show only when isHome is true.
     */
    public void setIconLayoutVisibility(boolean isHome) {
        iconLayout.setVisibility(this.mode.equals(Mode.Select) ? View.GONE: (isHome ? View.VISIBLE : View.GONE));
    }

    private void registerErrorReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(errorReceiver, new IntentFilter("ACTION_FILTER_ERR_CODE"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerErrorReceiver in onCreate, so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(errorReceiver);
    }
}
