/*
 * Lets a screen replace the user's avatar: chooseAvatar opens a source picker, whose choice starts
 * the camera or a content picker. onActivityResult then uploads the resulting file in an AsyncTask
 * on the thread pool and passes the new media id to updateAvatar, which subclasses override. The
 * camera file is kept in a field between the request and its result, and a loading dialog, created
 * on first use, covers the upload. onRefreshData and updateAvatar do nothing here.
 */
package com.selnotro.atwork.modules.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.net.FileTransferClient;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.FileProviderUtils;
import com.selnotro.atwork.modules.aboutme.account.AvatarPopupFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A screen that lets the user set a new avatar: chooseAvatar asks for a photo or an album
 * picture, which is uploaded; updateAvatar then gets the new media id. It is also told to reload
 * its data (onRefreshData).
 */
public class BaseFragment extends com.selnotro.atwork.support.BaseFragment implements AvatarPopupFragment.AvatarPopupCallback {

    /**
     * Request codes that tell onActivityResult which of the two pickers answered.
     */
    protected static final int REQUEST_AVATAR_CAMERA = 0x301;

    protected static final int REQUEST_AVATAR_ALBUM = 0x302;

    /**
     * Set just before the camera starts, so the result handler knows which file the camera wrote
     * to.
     */
    private File mCameraFile;

    private LoadingController mProgress;

    public void onRefreshData() {
    }

    /**
     * Asks where the new avatar comes from.
     */
    protected void chooseAvatar() {
        AvatarPopupFragment.show(this, this);
    }

    @Override
    public void onAvatarSourceSelected(boolean fromCamera) {
        if (fromCamera) {
            // The camera writes into this file through a content uri with write permission
            // granted, so no image data comes back in the result intent.
            mCameraFile = newAvatarFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = FileProviderUtils.getProviderUri(mActivity, mCameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_AVATAR_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_AVATAR_ALBUM);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick uploads nothing.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (REQUEST_AVATAR_CAMERA == requestCode && null != mCameraFile) {
            uploadAvatar(mCameraFile, null);
        } else if (REQUEST_AVATAR_ALBUM == requestCode && null != data && null != data.getData()) {
            // A picked picture arrives as a content uri, so it is first copied into a fresh local
            // file before the upload.
            uploadAvatar(newAvatarFile(), data.getData());
        }
    }

    /**
     * The new avatar is on the server under mediaId: the screen stores it as the user's avatar.
     */
    protected void updateAvatar(String mediaId) {
    }

    protected void showProgress() {
        // Created on first use and reused after that.
        if (null == mProgress) {
            mProgress = new LoadingController(mActivity);
        }
        mProgress.show();
    }

    protected void dismissProgress() {
        if (null != mProgress) {
            mProgress.dismiss();
        }
    }

    private File newAvatarFile() {
        // Files go into the logged-in user's directory and are named by the current time in
        // milliseconds, so each pick gets its own file.
        File dir = new File(FilePaths.getInstance().getUserDir(com.selnotro.atwork.infrastructure.orgsettings.AccountManager.getInstance().getLoginUserId(mActivity)));
        dir.mkdirs();
        return new File(dir, "avatar_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Copies the picked picture (when source is given) into the file, uploads it, and hands the
     * media id to updateAvatar.
     */
    private void uploadAvatar(final File file, final Uri source) {
        showProgress();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                String mediaId = null;
                try {
                    if (null != source) {
                        copy(source, file);
                    }
                    // The random id fills the upload url's placeholder and is passed to the upload
                    // call, so on success the same id becomes the media id.
                    String id = UUID.randomUUID().toString();
                    String url = String.format(ApiConfig.getInstance().getUploadUrl(AtworkApplication.appContext), id) + "&type=file";
                    ApiResponse response = FileTransferClient.getInstance().uploadFile(id, url, null, file.getAbsolutePath(), false);
                    if (null != response && response.isSuccess()) {
                        mediaId = id;
                    }
                } catch (Exception e) {
                    // Any failure, in copying or in uploading, leaves mediaId null, and
                    // onPostExecute reports that as a failed update.
                    e.printStackTrace();
                }
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return mediaId;
            }

            @Override
            protected void onPostExecute(String mediaId) {
                // The progress is dismissed here only on failure; on success it is still showing
                // when updateAvatar runs.
                if (null == mediaId) {
                    dismissProgress();
                    toast(R.string.update_avatar_fail);
                } else {
                    updateAvatar(mediaId);
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    private void copy(Uri source, File target) throws java.io.IOException {
        // Both streams are closed when the copy ends or throws; data moves in 8192-byte chunks
        // until read returns -1.
        try (InputStream in = AtworkApplication.appContext.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
