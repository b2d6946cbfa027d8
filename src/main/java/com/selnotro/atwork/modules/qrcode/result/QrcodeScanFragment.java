/*
 * Turns camera preview frames, or one picture picked from the gallery, into luminance sources and
 * decodes them as QR codes with a single zxing reader. The camera is opened in onResume and
 * released in onPause. The preview starts once both the camera and the preview surface exist,
 * whichever is ready last. Each preview frame is decoded while the scanning flag is set. A hit
 * clears the flag and passes the text to QrCodeHandler, and the onDismiss callback given to the
 * handler sets the flag again. A picked picture goes through the same onFrame path, with a toast
 * when no code is found.
 */
package com.selnotro.atwork.modules.qrcode.result;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.modules.qrcode.activity.ScanResultActivity;
import com.selnotro.atwork.modules.qrcode.handler.QrCodeHandler;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans QR codes: the camera preview's frames (or a picture from the gallery) are decoded with
 * zxing, and the text is handed to QrCodeHandler (join a discussion, open a profile, web login);
 * text it does not know is shown as it is.
 */
public class QrcodeScanFragment extends BaseFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_PICK_IMAGE = 1;

    private SurfaceView previewView;
    private View backView;
    private TextView albumView;

    /**
     * Null whenever no camera is held; openCamera and releaseCamera test it, so a second onResume
     * without onPause does not open the camera twice.
     */
    private Camera camera;

    private LoadingDialog loadingDialog;

    /**
     * One reader is shared by preview frames and gallery pictures; its hints are set once in
     * onCreate and its state is reset after every decode.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    /**
     * False while a decoded text is being handled, so later frames are not decoded.
     */
    private boolean scanning = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Limiting the formats to QR_CODE keeps the reader from trying other barcode kinds, and
        // TRY_HARDER trades speed for a better chance of finding a code in each frame.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrcode_scan, container, false);
        previewView = view.findViewById(R.id.qrcode_scan_preview);
        backView = view.findViewById(R.id.title_bar_common_back);
        albumView = view.findViewById(R.id.qrcode_scan_album);
        TextView titleView = view.findViewById(R.id.title_bar_common_title);
        titleView.setText(R.string.qrcode_scan_title);
        loadingDialog = new LoadingDialog(getActivity());
        backView.setOnClickListener(ScanClickListener.create(this));
        albumView.setOnClickListener(ScanClickListener.create(this));
        previewView.getHolder().addCallback(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume so a scan paused by an earlier result starts again when the user
        // comes back to this screen.
        scanning = true;
        openCamera();
    }

    @Override
    public void onPause() {
        // Released before super.onPause so the camera is freed while this screen is hidden.
        releaseCamera();
        super.onPause();
    }

    void handleViewClick(View view) {
        if (view == backView) {
            onBackPressed();
        } else if (view == albumView) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open throws when the camera is busy or not permitted, and returns null when
            // there is no back-facing camera; both cases end in the toast below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastUtils.showToast(R.string.qrcode_camera_unavailable);
            return;
        }
        camera.setPreviewCallback(this);
        startPreview(previewView.getHolder());
    }

    private void startPreview(SurfaceHolder holder) {
        // Called from openCamera and from the surface callbacks, it returns until both the camera
        // and the surface exist; errors from setPreviewDisplay or startPreview are only printed.
        if (camera == null || holder.getSurface() == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame is delivered to a camera being released,
            // and the field is nulled so the next openCamera opens a fresh one.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * A preview frame (NV21: its first width*height bytes are the luminance).
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!scanning || data == null || camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Only the luminance plane is read, so the buffer must hold at least width*height bytes: a
        // 640x480 preview needs 307200 of its 460800 NV21 bytes.
        if (size == null || data.length < size.width * size.height) {
            return;
        }
        onFrame(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_PICK_IMAGE == requestCode && Activity.RESULT_OK == resultCode && data != null && data.getData() != null) {
            decodePicture(data.getData());
        }
    }

    private void decodePicture(Uri uri) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), uri);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One ARGB int per pixel, row by row: a 1000x800 picture fills 800000 entries.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            if (!onFrame(new RGBLuminanceSource(width, height, pixels))) {
                ToastUtils.showToast(R.string.qrcode_not_found);
            }
        } catch (Exception e) {
            ToastUtils.showToast(R.string.qrcode_not_found);
        }
    }

    /**
     * Decodes one picture; a found code is handled and scanning pauses until that is done.
     */
    boolean onFrame(LuminanceSource source) {
        String text;
        try {
            // HybridBinarizer turns the luminance into black and white; decodeWithState uses the
            // hints set in onCreate and throws NotFoundException when no QR code is found.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            text = result.getText();
        } catch (NotFoundException e) {
            return false;
        } finally {
            // Runs on success and failure alike, so state from this decode does not carry into the
            // next frame.
            reader.reset();
        }
        // Cleared before the text is handled so following preview frames stop decoding until
        // onDismiss sets the flag again.
        scanning = false;
        handleResult(text);
        return true;
    }

    private void handleResult(final String text) {
        QrCodeHandler.getInstance().handleScanResult(mActivity, text, new QrCodeHandler.ActionCallback() {
            @Override
            public void onLoading() {
                loadingDialog.show();
            }

            @Override
            public void onComplete() {
                loadingDialog.dismiss();
            }

            @Override
            public void onInvalid() {
                // Not one of the app's codes: the text itself is the result.
                startActivity(ScanResultActivity.createIntent(mActivity, text));
                // The scan screen finishes so it is not left behind the result screen.
                mActivity.finish();
            }

            @Override
            public void onFailed() {
                loadingDialog.dismiss();
            }

            @Override
            public void onDismiss() {
                scanning = true;
            }
        });
    }

    @Override
    protected boolean onBackPressed() {
        mActivity.finish();
        return false;
    }
}
