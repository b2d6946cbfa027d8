/*
 * Shows a camera preview sized to the configured video aspect ratio, records video into a
 * timestamped file and reports start, cancel, success or error to a listener. The outer view keeps
 * a replaceable SurfaceView preview at the bottom and a focus icon above it. The preview's surface
 * callbacks set the preview size, start the camera and notify the registered preview callbacks
 * before and after it starts. Callers set the activity and the listener, then call init, which
 * builds a new recorder, replaces the preview and opens the camera. A one-thread scheduler counts
 * recorded seconds and stops recording on the UI thread when the limit is reached. release() frees
 * the camera and the recorder and shuts the scheduler down, and a later init() creates a new
 * scheduler.
 */
package com.selnotro.atwork.modules.chat.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.utils.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RecordPreviewView extends FrameLayout {

    /**
     * Tick limit in whole seconds. For example, a configured 10000 ms gives 10, so the timeout is
     * posted on the tenth tick.
     */
    final int maxCount = AppConfig.VIDEO_RECORD_MAX_DURATION / 1000;
    private ImageView focusView;
    private Animation focusAnimation;
    private Activity mActivity;
    private int cameraId;
    /**
     * Callbacks notified around preview start, on preview failure and on each autofocus result;
     * openCamera adds the recorder here, and the list is cleared on detach.
     */
    private List<sz.itguy.wxlikevideo.a_2> previewCallbacks = new ArrayList<>();
    private sz.itguy.wxlikevideo.b.b_2 recorder;
    private File recordingFile = null;
    public Camera mCamera;
    private OnRecordListener recordListener;
    /**
     * Seconds counted since startRecording, or −1 once a stop has been reported, so later ticks
     * and repeated stops do nothing.
     */
    private int recordSeconds = 0;
    private ScheduledFuture recordTimer;
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private CameraPreview previewView;

    public RecordPreviewView(Context context) {
        this(context, null);
    }

    public RecordPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFocusView(context);
    }

    /**
     * Requires setActivity first, because the camera is opened with the stored activity. The
     * scheduler is recreated here when release() has shut it down. The old recorder is removed
     * from the callbacks so only the new one gets added by openCamera.
     */
    public void init() {
        if (scheduler.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(1);
        }
        if (recorder != null) {
            previewCallbacks.remove(recorder);
        }
        recorder = new sz.itguy.wxlikevideo.b.b_2();
        recorder.ae(AppConfig.VIDEO_WIDTH, AppConfig.VIDEO_HEIGHT);
        refreshLayout();
        if (previewView != null) {
            removeView(previewView);
        }
        previewView = new CameraPreview(getContext());
        // Inserting at index 0 keeps the preview beneath the focus icon added in the constructor,
        // since children are drawn in index order.
        addView(previewView, 0);
        openCamera(mActivity);
    }


    /**
     * Any open camera is released first so that only one is held. A RuntimeException while opening
     * reports an error, so the listener must already be set; any other failure only releases. The
     * recorder is wired and registered only when opening succeeded, and the contains check stops
     * it being added twice when the camera is reopened.
     */
    public void openCamera(Activity activity) {
        if (mCamera != null) {
            releaseCamera();
        }
        cameraId = sz.itguy.wxlikevideo.a.a_2.aIN();
        try {
            mCamera = sz.itguy.wxlikevideo.a.a_2.km(cameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            recordListener.onRecordError();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
        if (mCamera != null) {
            recorder.setCamera(mCamera);
            sz.itguy.wxlikevideo.a.a_2.a(activity, cameraId, mCamera);
            if (!previewCallbacks.contains(recorder)) {
                addPreviewCallback(recorder);
            }
        }
    }

    private void initFocusView(Context context) {
        focusView = new ImageView(context);
        focusView.setVisibility(INVISIBLE);
        focusView.setImageResource(R.drawable.ms_video_focus_icon);
        addView(focusView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        focusAnimation = AnimationUtils.loadAnimation(context, R.anim.focus_animation);
        // The icon is hidden when the animation ends, so each focus tap shows it only for one run
        // of the animation.
        focusAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                focusView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The counter is reset only after the listener has been told, and the first tick runs one
     * second after start. On the recorder's checked failures the partly created file is deleted;
     * any other failure is only printed, and no timer is started.
     */
    public void startRecording() {
        try {
            prepareRecordingFile();
            recorder.tm(recordingFile.getAbsolutePath());
            recordListener.onRecordStart();
            recordSeconds = 0;
            recordTimer = scheduler.scheduleAtFixedRate(this::onRecordTick, 1000, 1000, TimeUnit.MILLISECONDS);
        } catch (org.bytedeco.a.d.a_2 | org.bytedeco.a.e.a_2 e) {
            e.printStackTrace();
            ToastUtils.showToast("录制出错");

            LogUtil.e("recording_error", e.getMessage());

            if (getVideoRecordingFile() != null) {
                getVideoRecordingFile().delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the scheduler thread. It is synchronized with the reporting block in stopRecording,
     * so a tick cannot change the count while a stop is being reported. The timeout is posted to
     * the UI thread, and only while the view is attached and has a handler.
     */
    synchronized void onRecordTick() {
        if (recordSeconds < 0) {
            return;
        }
        recordSeconds = recordSeconds + 1;
        if (maxCount == recordSeconds && getHandler() != null) {
            getHandler().post(this::onRecordTimeout);
        }
    }

    void onRecordTimeout() {
        stopRecording();
    }

    /**
     * Stopping after 0.9 s leaves the count at 0 and reports a cancel, while 1 or more reports
     * success. Setting -1 afterwards makes a repeated stop report neither.
     */
    public void stopRecording() {
        // cancel(true) may not stop a tick that is already running; the −1 set below makes such a
        // tick return without counting.
        if (recordTimer != null) {
            recordTimer.cancel(true);
        }
        stopRecorder();
        synchronized (this) {
            if (1 <= recordSeconds) {
                recordListener.onRecordSuccess();
            } else if (recordSeconds == 0) {
                recordListener.onRecordCancel();
            }
            recordSeconds = -1;
        }
    }

    public void stopRecorder() {
        try {
            // The recorder is only told to stop when its state check passes. Exceptions are
            // printed, so stopRecording still reports to the listener.
            if (recorder.aIO()) {
                recorder.stopRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Camera getCamera() {
        return mCamera;
    }

    public int getCameraId() {
        return this.cameraId;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    private void stopPreview() {
        try {
            if (mCamera != null) {
                mCamera.stopPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        releaseCamera();
        releaseRecorder();
        scheduler.shutdownNow();
    }

    /**
     * Setting mCamera to null lets later calls here, openCamera and updatePreview skip the camera
     * that was already released.
     */
    public void releaseCamera() {
        try {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseRecorder() {
        if (recorder != null) {
            recorder.aIQ();
            recorder.aIS();
        }
    }

    public void addPreviewCallback(sz.itguy.wxlikevideo.a_2 callback) {
        previewCallbacks.add(callback);
    }


    public void refreshLayout() {
        requestLayout();
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.recordListener = listener;
    }

    /**
     * The directory string is joined to the timestamp with no separator added, which gives a file
     * named like <dir><millis>recording.mp4. On failure the field keeps its previous value.
     */
    private void prepareRecordingFile() {
        String recordingPath = AppConfig.VIDEO_USE_COMMON_DIR
                ? FilePaths.getInstance().getCommonVideoDirPath()
                : FilePaths.getInstance().getVideoDir(mActivity);
        try {
            recordingFile = new File(recordingPath + System.currentTimeMillis() + "recording" + ".mp4");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public File getVideoRecordingFile() {
        return recordingFile;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows the configured video ratio. For example, a width of 1080 with a
        // configured height-to-width of 4:3 gives 1440.
        int height = (int) (width * (1.0f * AppConfig.VIDEO_HEIGHT / AppConfig.VIDEO_WIDTH));
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the callbacks on detach stops the preview from notifying them after the view
        // leaves the window. openCamera adds the recorder again when it runs.
        previewCallbacks.clear();
    }

    private class CameraPreview extends SurfaceView implements Camera.AutoFocusCallback, SurfaceHolder.Callback {

        private int focusAreaSize;
        private long lastTouchTime;
        private ZoomRunnable zoomRunnable;
        private Matrix matrix = new Matrix();

        public CameraPreview(Context context) {
            super(context);
            focusAreaSize = getResources().getDimensionPixelSize(R.dimen.camera_focus_area_size);
            getHolder().addCallback(this);
        }

        /**
         * Camera preview sizes are landscape, so height = width / (previewHeight / previewWidth).
         * For example, a 1280×720 preview gives a ratio of 0.5625, and a width of 720 measures
         * 1280 tall.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (mCamera != null) {
                Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
                float ratio = 1.0f * previewSize.height / previewSize.width;
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = (int) (width / ratio);
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }


        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            if (mActivity != null && mCamera == null) {
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // With no camera open, the call throws and the exception is caught here.
            try {
                mCamera.setPreviewDisplay(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (holder.getSurface() == null) {
                return;
            }

            // Each surface size change restarts the preview with a size picked for the new
            // dimensions.
            updatePreview(holder, width, height);
        }


        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mCamera != null) {
                        long currentTouchTime = System.currentTimeMillis();
                        Camera.Parameters parameters = mCamera.getParameters();
                        if (parameters.isZoomSupported()) {
                            // Two downs within 200 ms toggle the zoom when the camera supports
                            // zoom. Every down also moves the focus to the touch point and becomes
                            // the reference time for the next one.
                            if (currentTouchTime - lastTouchTime <= 200) {
                                toggleZoom();
                            }
                        }
                        lastTouchTime = currentTouchTime;
                        focusAt(event.getX(), event.getY());
                    }

                    break;
            }
            return super.onTouchEvent(event);
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Each autofocus result is passed to every callback, and then the camera and the
            // "continuous-video" value go to the helper.
            for (sz.itguy.wxlikevideo.a_2 callback : previewCallbacks) {
                callback.fC(success);
            }
            sz.itguy.wxlikevideo.a.a_2.a("continuous-video", mCamera);
        }


        /**
         * Steps: stop the preview, choose a supported size using the smaller surface side, apply
         * it, and relayout so the preview remeasures with the new size. The callbacks are notified
         * before and after the preview starts, the focus is set at the view's centre, and the
         * recorder is initialised last. A RuntimeException anywhere reports an error to the
         * listener, while any other exception notifies the callbacks instead.
         */
        private void updatePreview(SurfaceHolder holder, int width, int height) {
            if (mCamera != null) {
                try {
                    stopPreview();
                    Camera.Parameters parameters = mCamera.getParameters();
                    Camera.Size previewSize = sz.itguy.wxlikevideo.a.a_2.h(parameters.getSupportedPreviewSizes()
                            , Math.min(width, height));
                    int camera_width = previewSize.width;
                    int camera_height = previewSize.height;
                    parameters.setPreviewSize(camera_width, camera_height);

                    mCamera.setParameters(parameters);
                    requestLayout();
                    for (sz.itguy.wxlikevideo.a_2 callback : previewCallbacks) {
                        callback.aIJ();
                    }

                    mCamera.setPreviewDisplay(holder);
                    mCamera.startPreview();

                    for (sz.itguy.wxlikevideo.a_2 callback : previewCallbacks) {
                        callback.aIK();
                    }

                    focusAt(RecordPreviewView.this.getWidth() / 2f, RecordPreviewView.this.getHeight() / 2f);

                    recorder.init();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    recordListener.onRecordError();
                } catch (Exception e) {
                    for (sz.itguy.wxlikevideo.a_2 callback : previewCallbacks) {
                        callback.aIL();
                    }
                }
            }
        }

        private void toggleZoom() {
            Camera.Parameters parameters = mCamera.getParameters();
            int currentZoom = parameters.getZoom();
            int wantedZoom = 0;
            // From zoom 0 it goes to about half of the maximum, for example 30 gives (int)(15 +
            // 0.5) = 15. From any other level it goes back to 0.
            if (currentZoom == 0) {
                wantedZoom = (int) (parameters.getMaxZoom() / 2.0f + 0.5);
            }

            if (parameters.isSmoothZoomSupported()) {
                mCamera.stopSmoothZoom();
                mCamera.startSmoothZoom(wantedZoom);
            } else { //step through the zoom levels to simulate smooth zoom
                Handler handler = getHandler();
                if (handler != null) {
                    // A pending stepping run is removed before a new one is posted, so two quick
                    // toggles don't interleave their zoom steps.
                    handler.removeCallbacks(zoomRunnable);
                    zoomRunnable = new ZoomRunnable(wantedZoom, currentZoom, mCamera);
                    handler.post(zoomRunnable);
                }
            }
        }

        /**
         * Needs an open camera. Any focus in progress is cancelled before a new autofocus is
         * started with this view as the callback. The icon is then laid out centred on the point;
         * for example, a 100×100 icon at (300, 400) gets bounds 250, 350, 350 and 450.
         */
        private void focusAt(float x, float y) {
            mCamera.cancelAutoFocus();
            sz.itguy.wxlikevideo.a.a_2.a("auto", mCamera);
            mCamera.autoFocus(this);
            focusAnimation.cancel();
            focusView.clearAnimation();
            int left = (int) (x - focusView.getWidth() / 2f);
            int top = (int) (y - focusView.getHeight() / 2f);
            int right = left + focusView.getWidth();
            int bottom = top + focusView.getHeight();
            focusView.layout(left, top, right, bottom);
            focusView.setVisibility(VISIBLE);
            focusView.startAnimation(focusAnimation);
        }

    }


    public interface OnRecordListener {

        void onRecordStart();

        void onRecordCancel();

        void onRecordSuccess();

        void onRecordError();
    }

    /**
     * Holds the camera weakly so a queued run does not keep a released camera reachable; if the
     * camera is already gone, nothing is applied.
     */
    private static class ZoomRunnable implements Runnable {
        int startZoom;
        int endZoom;
        WeakReference<Camera> cameraRef;

        public ZoomRunnable(int wantedZoom, int currentZoom, Camera camera) {
            startZoom = wantedZoom;
            endZoom = currentZoom;
            cameraRef = new WeakReference<Camera>(camera);
        }

        @Override
        public void run() {
            MobileDispatcher.IxnodorThreadStart();
            Camera camera = cameraRef.get();
            if (camera != null) {
                boolean zoomIn = startZoom > endZoom;
                // Steps one zoom level at a time from the current level to the wanted level, both
                // ends included, in either direction. All steps run in one pass on the handler's
                // thread, with no delay between them.
                for (int i = endZoom; zoomIn ? i <= startZoom : i >= startZoom; i = i + (zoomIn ? 1 : -1)) {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setZoom(i);
                    camera.setParameters(parameters);
                }
            }
            MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
        }
    }
}
