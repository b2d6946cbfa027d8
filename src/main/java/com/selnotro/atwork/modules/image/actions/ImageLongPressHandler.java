/*
 * Turns a long press on an image into a menu that is built only after the bitmap has been scanned
 * for a QR code in the background. attach installs a listener that calls onImageLongClick, which
 * decodes off the main thread and passes the result to showMenu. The dialog's callback brings the
 * chosen item back to handleScanResultItem, which either writes the bitmap as a JPEG or shows a
 * loading message for one second and then passes the decoded text to decodeWithLoading. The
 * bitmap, the saveable flag and the result travel with each press, so the only state shared
 * between presses is the activity and the decoder.
 */
package com.selnotro.atwork.modules.image.actions;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.modules.chat.component.AttachPopDialog;
import com.selnotro.atwork.modules.qrcode.activity.ScanResultActivity;
import com.selnotro.atwork.modules.qrcode.handler.QrCodeHandler;
import com.selnotro.atwork.qrcode.core.decode.QrCodeLoader;
import com.selnotro.atwork.utils.ToastUtils;
import com.google.zxing.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The long press on an image of the preview pager: a menu offers saving the image to the phone
 * (where the image may be saved) and, when the image holds a QR code, handling that code (a code
 * of the app is followed, any other text is shown).
 */
public class ImageLongPressHandler {

    private final FragmentActivity activity;

    /**
     * One decoder, built with the activity, serves every long press; decode is called on a pool
     * thread.
     */
    private final QrCodeLoader qrDecoder;

    public ImageLongPressHandler(FragmentActivity activity) {
        this.activity = activity;
        this.qrDecoder = new QrCodeLoader(activity);
    }

    /**
     * Lets a long press on the view open the menu for the bitmap it shows.
     */
    public void attach(View view, Bitmap bitmap, boolean saveable) {
        view.setOnLongClickListener(ImageLongClickListener.create(this, bitmap, saveable));
    }

    /**
     * A null bitmap returns false, so the press is not consumed. Otherwise the method returns true
     * at once, before decoding ends, and the menu appears later.
     */
    boolean onImageLongClick(final Bitmap bitmap, final boolean saveable, View view) {
        if (null == bitmap) {
            return false;
        }
        // THREAD_POOL_EXECUTOR keeps the decode from queuing behind tasks on the default serial
        // executor. A null result leaves the QR item out of the menu.
        new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                return qrDecoder.decode(bitmap);
            }

            @Override
            protected void onPostExecute(Result result) {
                // No dialog is opened for a screen that is already closing when decoding ends.
                if (!activity.isFinishing()) {
                    showMenu(bitmap, saveable, result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    /**
     * The save item is added only when saveable, and the QR item only when result is non-null. For
     * example, a picked image without a code gives no items, so no dialog appears.
     */
    private void showMenu(Bitmap bitmap, boolean saveable, Result result) {
        ArrayList<String> items = new ArrayList<>();
        if (saveable) {
            items.add(activity.getString(R.string.save_image_to_mobile));
        }
        if (null != result) {
            items.add(activity.getString(R.string.qrcode_recognition));
        }
        if (items.isEmpty()) {
            return;
        }
        AttachPopDialog dialog = new AttachPopDialog();
        Bundle args = new Bundle();
        args.putStringArrayList(AttachPopDialog.DATA_ITEMS_LIST, items);
        dialog.setArguments(args);
        // The callback carries the bitmap, the saveable flag and the result, so the choice can be
        // handled without storing them here.
        dialog.setCallback(LongPressScanResultCallback.create(this, bitmap, saveable, result));
        dialog.show(activity.getSupportFragmentManager(), "PREVIEW_IMAGE_DIALOG");
    }

    /**
     * The item is matched by its localized text, so these strings must stay the ones added in
     * showMenu. The saveable and null checks repeat that method's conditions.
     */
    void handleScanResultItem(Bitmap bitmap, boolean saveable, Result result, String item) {
        if (saveable && activity.getString(R.string.save_image_to_mobile).equals(item)) {
            saveToPhone(bitmap);
        } else if (null != result && activity.getString(R.string.qrcode_recognition).equals(item)) {
            LoadingController loading = new LoadingController(activity);
            loading.showMessage(activity.getString(R.string.loading));
            // The 1000 ms delay keeps the loading message on screen before decodeWithLoading
            // dismisses it. A Handler made without a looper posts to the looper of the thread that
            // creates it.
            new Handler().postDelayed(DecodeRunnable.create(this, loading, result.getText()), 1000);
        }
    }

    private void saveToPhone(Bitmap bitmap) {
        // Files go into the image directory of the logged-in user, named IMG_ followed by the
        // current time in milliseconds.
        File dir = new File(FilePaths.getInstance().getImageDir(AccountManager.getInstance().getLoginUserId(activity)));
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality is 95 of 100. The success toast shows the directory, not the file name,
            // and try-with-resources closes the stream either way.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            ToastUtils.showToastFormat(R.string.save_image_to_mobile_success, dir.getAbsolutePath());
        } catch (IOException e) {
            // Only an IOException gives the failure toast.
            ToastUtils.showToast(R.string.save_image_to_mobile_fail);
        }
    }

    /**
     * Handles the code read: a link of the app, a web page, or plain text.
     */
    void decodeWithLoading(LoadingController loading, final String text) {
        // The loading message is dismissed before QrCodeHandler takes over.
        loading.dismiss();
        // Only onInvalid and onFailed act; the loading, complete and dismiss callbacks do nothing
        // here.
        QrCodeHandler.getInstance().handleScanResult(activity, text, new QrCodeHandler.ActionCallback() {
            @Override
            public void onInvalid() {
                // not a code of the app: the text is shown, links in it can be opened there
                activity.startActivity(ScanResultActivity.createIntent(activity, text));
            }

            @Override
            public void onLoading() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onFailed() {
                ToastUtils.showToast(R.string.dropbox_network_error);
            }

            @Override
            public void onDismiss() {
            }
        });
    }
}
