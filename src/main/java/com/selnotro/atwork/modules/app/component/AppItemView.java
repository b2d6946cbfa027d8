/*
 * Grid cell that shows one app and reacts to it. bind fills the name, icon, remove badge, unread
 * notice and native-download overlay, and can be called again to show another app. Taps open the
 * app according to its concrete App subclass, and onLongPress asks the AppActionListener to toggle
 * edit mode. confirmRemove leads through a dialog to installApp and from there to removeApp, which
 * deletes the local copy. bind must run before any click handler, since all of them read the app
 * field, and setAppRemoveListener must be called before a removal.
 */
package com.selnotro.atwork.modules.app.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.app.AppInstallManager;
import com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeJson;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.helper.NativeAppDownloader;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.app.SystemApp;
import com.selnotro.atwork.infrastructure.model.app.enums.DisplayMode;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.PackageUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.encryption.FileCache;
import com.selnotro.atwork.modules.app.listener.AppActionListener;
import com.selnotro.atwork.modules.app.loader.AppLoader;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.builder.ChatItemBuilder;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.common.component.LightNoticeItemView;
import com.selnotro.atwork.modules.main.home.HomeHelper;
import com.selnotro.atwork.modules.main.manager.UnreadNoticeCache;
import com.selnotro.atwork.support.listener.MailClickListener;
import com.selnotro.atwork.utils.AppIconUtils;
import com.selnotro.atwork.utils.AppListChecker;
import com.selnotro.atwork.utils.CameraUtil;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppItemView extends RelativeLayout {

    private TextView nameView;
    private ImageView iconView;
    private ImageView removeView;
    private AppActionListener removeListener;
    /**
     * Copy of the flag last passed to bind. While it is true, item clicks are ignored and the
     * notice stays hidden. onLongPress sends its negation to the listener but never changes it
     * here.
     */
    private boolean editMode;
    /**
     * Set only by bind and null until the first bind. isAppChanged compares the next item against
     * it.
     */
    private App app;
    private MailClickListener k9MailClickListener;
    private AppGroup appGroup;
    /**
     * Assigned after every init call in the constructor, so none of them may use it.
     */
    private Activity mActivity;

    private RelativeLayout containerLayout;
    /**
     * The overlay views used while a native app downloads. They are passed together to
     * NativeAppDownloader.refreshView, and progressView also goes to updateProgress.
     */
    private RelativeLayout nativeBackground;
    private TextView progressView;
    private TextView statusView;

    private LightNoticeItemView noticeView;

    /**
     * initViews must run before initListeners, because removeView is only found during inflation.
     */
    public AppItemView(Activity activity) {
        super(activity);
        initViews();
        initListeners();
        initExtra();
        mActivity = activity;
    }

    private void initExtra() {
    }

    private void initListeners() {
        removeView.setOnClickListener(AppItemRemoveClickListener.create(this));
        setOnLongClickListener(AppItemLongClickListener.create(this));
        setOnClickListener(AppItemActionClickListener.create(this));
    }

    void confirmRemove(View view) {
        // Apps in Enforce display mode cannot be removed: the user gets a toast and no dialog is
        // created.
        if (DisplayMode.Enforce.equals(app.displayMode)) {
            ToastUtils.showToast(mActivity.getString(R.string.app_is_enforce));
        } else {
            final CommonAlertDialog dialog = new CommonAlertDialog(mActivity, CommonAlertDialog.Style.CLASSIC);
            dialog.setTitleRes(R.string.remove_app);
            dialog.setContentRes(R.string.remove_app_submit);
            dialog.setCancelable(true);
            // The positive button runs installApp, which performs the removal; the negative button
            // only closes the dialog.
            dialog.setPositiveListener(AppItemHandlerListener.create(this));
            dialog.setNegativeListener(AppItemHandlerBridge.create(dialog));
            dialog.show();
        }
    }

    /**
     * An installed native app is stored in the listener's map under its package name, and the
     * system uninstall is started. No server request is made in that case. For any other app,
     * the server request goes first, and only on success is the local copy deleted through
     * removeApp.
     */
    void installApp(final DialogCallbacks dialogCallbacks) {
        if(app instanceof NativeApp) {
            NativeApp nativeApp = (NativeApp) app;
            if(AppListChecker.isInAppList(getContext(), nativeApp.mPackageName)) {
                // removeListener must already be set, because its map is written without a null
                // check.
                removeListener.getNativeApps().put(nativeApp.mPackageName, nativeApp);
                PackageUtils.uninstallApp(mActivity, nativeApp.mPackageName);
                return;
            }
        }

        // The server request carries a one-element list holding this app's id. On success
        // removeApp deletes the local record; on error the code and message go to ErrorHandler and
        // removeApp is not called.
        List<String> appIdList = new ArrayList<>();
        appIdList.add(app.appId);
        new AppInstallManager(mActivity).installOrRemoveApps(mActivity, OrgManager.getInstance().getCurrentOrgCode(mActivity), appIdList, false, new AppInstallManager.InstallCallback() {
            @Override
            public void onInstalled(InstallOrRemoveAppResponseJson resultJson) {
                removeApp();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(ErrorHandler.ErrorType.App, errorCode, errorMsg);
            }
        });
    }

    /**
     * Returns true so the long press counts as consumed even with no listener; the toggle uses the
     * editMode stored at the last bind.
     */
    boolean onLongPress(View v) {
        if (null != removeListener) {
            removeListener.setEditMode(!editMode);
        }
        return true;
    }

    void onItemClick(View v) {
        // Clicks are dropped in edit mode and whenever KeyboardUtil.isFastClick(500) returns true.
        // After that the App subclass picks the opener, tested in the order below, and an app of
        // none of these types does nothing.
        if (editMode || KeyboardUtil.isFastClick(500)) {
            return;
        }

        if(app instanceof LightApp) {
            CameraUtil.openApp(mActivity, app);

        } else if(app instanceof LocalApp) {
            openLocalApp();

        } else if(app instanceof NativeApp) {
            openNativeApp();

        } else if(app instanceof ServiceApp) {
            openServiceApp();

        } else if(app instanceof SystemApp){
            openSystemApp();
        }
    }

    private void openSystemApp() {
        SystemApp systemApp = (SystemApp) app ;

        CameraUtil.openApp(getContext(), systemApp);
    }

    /**
     * The session is registered with ChatDataStore before ChatDetailActivity is started for
     * app.appId, with return_back set to true and a right-to-left slide transition.
     */
    private void openServiceApp() {
        ChatItemBuilder chatBuilder = ChatItemBuilder.fromListItem(SessionType.Service, app).setOrgId(app.mOrgId);
        ChatDataStore.getInstance().enterSession(chatBuilder);
        Intent intent = ChatDetailActivity.getIntent(getContext(), app.appId);
        intent.putExtra("return_back", true);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * There are four cases, tested in order. A missing package name, or an app that is not
     * installed and has no pkgId, only gets a toast. An app that is not installed but has a pkgId
     * installs a cached APK or starts a download. An installed package is opened through
     * CameraUtil.openInstalledApp.
     */
    private void openNativeApp() {
        NativeApp tempApp = (NativeApp)app;

        if(StringUtils.isEmpty(((NativeApp) app).mPackageName)) {
            ToastUtils.showToast("不正确的原生应用，未指定包名");
            return;

        } else if(!AtworkApplication.getInstalledPackages().contains(tempApp.mPackageName) && StringUtils.isEmpty(tempApp.pkgId)) {
            ToastUtils.showToast("未安装且未指定下载地址");
            return;

        } else if(!AtworkApplication.getInstalledPackages().contains(tempApp.mPackageName) && !StringUtils.isEmpty(tempApp.pkgId)) {
            // The cached APK is looked up by a name built from the app name: an app named Mail is
            // expected as Mail.apk in the logged-in user's APK directory. A null list from
            // getApkFileNames counts as not cached.
            String[] fileNames = KeyboardUtil.getApkFileNames(mActivity);
            String fileName = tempApp.mAppName + ".apk";

            if(fileNames != null && Arrays.asList(fileNames).contains(fileName)) {
                String apkFilePath = FilePaths.getInstance().getApkDirectory(AccountManager.getInstance().getLoginUserId(mActivity)) + "/" + fileName;
                // A cached file is resolved through FileCache and the result goes to
                // AppItemTextCallback, so no download starts.
                FileCache.getInstance().resolvePath(apkFilePath, false, AppItemTextCallback.create(this));
            } else {

                // extraCode acts as an in-progress flag. It becomes 1 when a download starts, so a
                // second tap returns here. Only onFailure resets it to 0; success leaves it at 1.
                if(((NativeApp) app).extraCode == 1) {
                    return;
                }

                final NativeAppDownloader nativeAppDownloader = NativeAppDownloader.getInstance();
                final NativeApp nativeApp = tempApp;
                final NativeAppDownloader.Task task = new NativeAppDownloader.Task(mActivity,tempApp);
                ((NativeApp) app).extraCode = 1;
                // The task is marked as downloading and registered under appId before refreshView,
                // so the overlay shows the download before any progress arrives.
                task.status = NativeAppDownloader.DownloadStatus.STATUS_DOWNLOADING;
                nativeAppDownloader.downloadTasks.put(tempApp.appId, task);
                nativeAppDownloader.refreshView(getContext(), nativeApp, containerLayout, nativeBackground, statusView, progressView);

                nativeAppDownloader.download(getContext(), nativeApp, task, new UploadManager.DownloadCallback() {
                    @Override
                    public String getMsgId() {
                        return nativeApp.appId;
                    }

                    @Override
                    public void onSuccess() {
                        // On success the task moves to downloaded-not-installed and the overlay is
                        // redrawn from that status.
                        task.status = NativeAppDownloader.DownloadStatus.STATUS_DOWNLOADED_NOT_INSTALL;
                        nativeAppDownloader.refreshView(getContext(), nativeApp, containerLayout, nativeBackground, statusView, progressView);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg, boolean canceled) {
                        // Failure clears the flag and resets the task to not-installed, so a later
                        // tap can retry. The toast is skipped only when errorCode is -99 and
                        // errorMsg is null together.
                        nativeApp.extraCode = 0;
                        task.status = NativeAppDownloader.DownloadStatus.STATUS_NOT_INSTALL;
                        nativeAppDownloader.refreshView(getContext(), nativeApp, containerLayout, nativeBackground, statusView, progressView);
                        if(errorCode!=-99 || errorMsg!=null) ToastUtils.showToast(getContext().getString(R.string.download_native_app_fail));
                    }

                    @Override
                    public void onProgress(double percent) {
                        // The cast to long drops the fraction, so a percent of 42.7 is shown as
                        // 42.
                        nativeAppDownloader.updateProgress(nativeApp.appId, progressView, (long)percent, NativeAppDownloader.DownloadStatus.STATUS_DOWNLOADING);
                    }
                });
            }
        } else {
            CameraUtil.openInstalledApp(getContext(), tempApp.mPackageName, true, this.app);
        }
    }

    static void cancelInstallDialog(CommonAlertDialog dialog, DialogCallbacks dialogCallbacks) {
        // Only dismisses the given dialog.
        dialog.dismiss();
    }

    void openWebUrl(String downloadFilePath) {
        // The path is handed to CameraUtil.installApk; no web request is made here.
        CameraUtil.installApk(getContext(), downloadFilePath);
    }

    private void openLocalApp() {
        // Nothing happens without a mail listener. With one, the listener opens the local app, and
        // if ChatDataStore already holds a session for its appId, that chat opens too.
        if(k9MailClickListener != null) {
            LocalApp localApp = (LocalApp) app;
            k9MailClickListener.openLocalApp(localApp);

            ChatSession session = ChatDataStore.getInstance().getSession(localApp.appId, null);
            if(session != null) {
                ChatDataStore.getInstance().openChatSession(mActivity, session);
            }
        }
    }

    public void removeApp() {
        // Deletes only the local record through AppLoader. The callbacks run later on the main
        // thread and read the app and appGroup fields at that time, so a bind in between changes
        // which app is reported. On success the listener is notified first, then the chat session
        // for the appId is removed.
        AppLoader.getInstance().removeApp(app.appId, new AppLoader.RemoveCallback() {
            @Override
            public void onRemoveSuccess() {
                removeListener.onAppUpdate(appGroup, app);
                ChatDataStore.getInstance().removeSession(app.appId, false);
            }

            @Override
            public void onRemoveFailure() {
                ToastUtils.showToast(getResources().getString(R.string.remove_app_fail));
            }
        });
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as the root, item_grid_apps_child is attached to it, so every lookup
        // below finds children of this view.
        View rootView = inflater.inflate(R.layout.item_grid_apps_child, this);
        iconView = (ImageView) rootView.findViewById(R.id.app_icon);
        nameView = (TextView) rootView.findViewById(R.id.app_name);
        removeView = (ImageView) rootView.findViewById(R.id.app_remove);
        containerLayout = (RelativeLayout) rootView.findViewById(R.id.app_container);
        nativeBackground = (RelativeLayout)rootView.findViewById(R.id.native_app_background);
        progressView = (TextView)rootView.findViewById(R.id.native_app_progress);
        statusView = (TextView)rootView.findViewById(R.id.native_app_status);

        noticeView = (LightNoticeItemView) rootView.findViewById(R.id.app_item_view);
    }

    public void bind(AppGroup group, App item, boolean isEditable) {
        // isAppChanged must run before app is overwritten, since it compares the incoming item
        // with the one bound before. Its result is passed to AppIconUtils.loadAppIcon at the end.
        boolean appChanged = isAppChanged(item);

        editMode = isEditable;
        app = item;
        appGroup = group;

        nameView.setText(item.mAppName);

        // In edit mode the notice is always hidden. Outside edit mode, non-LightApp items hide it
        // here and LightApp items leave the choice to updateNotice below.
        if(isEditable) {
            removeView.setVisibility(VISIBLE);
            noticeView.setVisibility(GONE);

        } else {
            removeView.setVisibility(GONE);
            if (!(item instanceof LightApp)) {
                noticeView.setVisibility(GONE);
            }
        }


        // Because bind can run again with another app, native apps redraw the overlay from the
        // downloader's state and every other app hides it, so an earlier native app's overlay does
        // not stay visible.
        if(item instanceof NativeApp) {
            statusView.setTag(((NativeApp) item).appId);
            NativeApp nativeApp = (NativeApp) item;
            NativeAppDownloader.getInstance().refreshView(getContext(), nativeApp,  containerLayout, nativeBackground, statusView, progressView);
        } else {
            nativeBackground.setVisibility(GONE);
        }

        if(app instanceof LightApp) {
            // The unread notice is fetched from UnreadNoticeCache by the current org id and this
            // app's id.
            updateNotice(UnreadNoticeCache.getInstance().getNoticeForSession(HomeHelper.getCurrentOrgId(), item.appId));

        }

        AppIconUtils.loadAppIcon(getContext(), item, iconView, appChanged);
    }

    private boolean isAppChanged(App app) {
        // The first bind always counts as a change; later binds rely on App.equals.
        if(this.app == null) {
            return true;
        }

        return !this.app.equals(app);
    }

    private void updateNotice(@Nullable LightNoticeJson noticeJson) {
        // A null notice leaves the previous notice content set on the view but hides it. The view
        // is shown only outside edit mode with a notice present.
        if(null != noticeJson) {
            noticeView.setNotice(noticeJson);
        }


        if(!editMode && null != noticeJson) {
            noticeView.setVisibility(VISIBLE);

        } else {
            noticeView.setVisibility(GONE);
        }
    }

    /**
     * installApp's native branch and removeApp's success callback call this listener without a
     * null check; only onLongPress checks it.
     */
    public void setAppRemoveListener(AppActionListener listener) {
        removeListener = listener;
    }

    public void setOnK9MailClickListener(MailClickListener l) {
        this.k9MailClickListener = l;
    }
}
