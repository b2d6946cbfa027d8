/*
 * Records short videos in a bottom-anchored dialog fragment while the user holds a button: down
 * starts the recorder and a shrinking progress bar, lifting stops it, and lifting after dragging
 * above the button discards the file. A finished recording goes to VideoRecordedListener at most
 * once per resume, guarded by isActive, then the dialog closes. The history button shows the
 * newest video's thumbnail and opens MicroVideoHistoryDialog, whose dismissal reloads that
 * thumbnail through RecordingRefreshListener. Small listener classes forward touch, click and
 * pre-draw events to package methods here. Pausing dismisses the dialog; destruction releases the
 * recorder.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LineView;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.FileBytesStore;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.encryption.SecureFileHelper;
import com.selnotro.atwork.modules.chat.component.RecordPreviewView;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.atwork.utils.statusbar.StatusBarUtil;

import java.io.File;

public class MicroVideoRecordingDialog extends DialogFragment {

    private static final String TAG = MicroVideoRecordingDialog.class.getSimpleName();

    private View rootView;

    private RelativeLayout recordLayout;
    private LinearLayout bottomLayout;
    private ImageView takeVideoButton;
    private ImageView cancelButton;
    private ImageView historyButton;
    /**
     * Measured width of the progress bar, refreshed on every pre-draw pass and used as the
     * animation's starting width.
     */
    private int progressWidth;

    /**
     * Created on each record start and cancelled by reset.
     */
    private Animator mAnimator;
    private LineView progressBar;
    private TextView moveUpTip;
    private RecordPreviewView recorderView;

    /**
     * True while results may be reported: set on resume, cleared after state is saved or after one
     * recording is reported.
     */
    private boolean isActive = true;

    private VideoRecordedListener videoRecordedListener;

    /**
     * Newest video's name without ".mp4", or empty when the directory has none; an empty value
     * keeps the history dialog from opening.
     */
    private String latestVideoName;
    /**
     * Set by move events while the finger is above the record button, read when it lifts.
     */
    private boolean isInCancelZone = false;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.micro_video_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.micro_video_recording_popup_window);
        dialog.setCanceledOnTouchOutside(true);

        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);

        bindViews(dialog);
        StatusBarUtil.setTranslucentWindow(win);
        return dialog;
    }

    public void setOnVideoRecordedListener(VideoRecordedListener listener){
        videoRecordedListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-armed on each resume, and the thumbnail reloaded in case the directory changed
        // meanwhile.
        isActive = true;
        loadLatestThumbnail();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After state is saved, finishRecording stops reporting results until the next resume.
        isActive = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause closes the dialog; the overridden dismiss allows state loss, so this does not
        // throw after the state is saved.
        MicroVideoRecordingDialog.this.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the recorder set up in bindViews.
        recorderView.release();
    }

    private void bindViews(Dialog dialog) {
        rootView = dialog.findViewById(R.id.ll_root);
        recordLayout = (RelativeLayout)dialog.findViewById(R.id.rl_record_video);
        recorderView = (RecordPreviewView)dialog.findViewById(R.id.movieRecorderView);
        progressBar = (LineView)dialog.findViewById(R.id.progressBar);
        moveUpTip = (TextView)dialog.findViewById(R.id.move_up_tip);

        bottomLayout = (LinearLayout)dialog.findViewById(R.id.ll_function_bottom);
        takeVideoButton = (ImageView)dialog.findViewById(R.id.take_micro_video);
        cancelButton = (ImageView)dialog.findViewById(R.id.cancel);
        historyButton = (ImageView)dialog.findViewById(R.id.iv_video_history);

        setupProgressBar();
        bindListeners();

        recorderView.setActivity(getActivity());
        recorderView.init();
    }

    private void setupProgressBar() {
        // The listener is never removed, so the width is re-read before every draw and follows any
        // layout change.
        progressBar.getViewTreeObserver().addOnPreDrawListener(RecordingPreDrawListener.create(this));
    }

    /* package */ boolean measureProgressWidth() {
        progressWidth = progressBar.getMeasuredWidth();
        // Returning true lets the pending draw go ahead.
        return true;
    }


    private void loadLatestThumbnail() {
        latestVideoName = findLatestVideoName();
        // With no videos the history button is hidden.
        if (!StringUtils.isEmpty(latestVideoName)) {
            ImageLoader.displayImage(FileBytesStore.getThumbnailPath(getContext(), latestVideoName),
                    historyButton, ImageLoader.placeholderOptions(R.mipmap.loading_chat_size, R.mipmap.loading_chat_size),
                    new ImageLoader.BitmapLoadCallback(){
                        @Override
                        public void onLoadComplete(Bitmap bitmap) {
                        }

                        @Override
                        public void onLoadFailed() {
                            // Fall back to a thumbnail taken from the video file itself
                            String filePath = SecureFileHelper.toEncryptedFilePath(FilePaths.getInstance().getVideoDir(getContext()) + latestVideoName + ".mp4");
                            File temp = new File(filePath);
                            if (temp.exists()) {
                                // MINI_KIND asks the platform for a small frame of the video; a
                                // null result leaves the placeholder in place.
                                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
                                if (null != bitmap) {
                                    historyButton.setImageBitmap(bitmap);
                                }
                            }
                        }
            });
        } else {
            historyButton.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        bindClickListeners();
        // Start runs the progress animation; cancel deletes the short file, shows a toast and
        // resets the bar; success hands off to finishRecording; an error posts a delayed task
        // built from this callback object, whose runTask shows the permission dialog.
        recorderView.setOnRecordListener(new RecordingTask() {
            @Override
            public void onRecordStart() {
                MicroVideoRecordingDialog.this.startProgressAnimation();
            }

            @Override
            public void onRecordCancel() {
                // The partial file is deleted only when the recorder reports one.
                if(recorderView.getVideoRecordingFile() != null ) {
                    recorderView.getVideoRecordingFile().delete();
                }
                ToastUtils.showToast(MicroVideoRecordingDialog.this.getString(R.string.recording_video_too_short));
                MicroVideoRecordingDialog.this.reset();
            }

            @Override
            public void onRecordSuccess() {
                MicroVideoRecordingDialog.this.finishRecording();
            }

            /* package */ void onCameraFailed() {
                MicroVideoRecordingDialog.this.showPermissionDenied();
            }

            @Override
            void runTask() {
                // a recorder error is the camera or microphone refused
                onCameraFailed();
            }

            @Override
            public void onRecordError() {
                // new Handler() binds to the calling thread's looper, so the task runs on that
                // thread 150 ms later.
                new Handler().postDelayed(TaskRunnable.create(this), 150);
            }
        });

        takeVideoButton.setOnTouchListener(RecordingTouchListener.create(this));
        cancelButton.setOnClickListener(RecordingCancelClickListener.create(this));
        historyButton.setOnClickListener(RecordingHistoryClickListener.create(this));
    }

    /* package */ boolean onRecordTouch(View v, MotionEvent event) {
        // Down clears any leftover cancel state from the previous gesture before starting.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            isInCancelZone = false;
            recorderView.startRecording();
        } else if(event.getAction() == MotionEvent.ACTION_UP){
            // Release inside the cancel zone stops the recorder, deletes the file and resets the
            // progress UI instead of calling stopRecording.
            if (isInCancelZone) {
                recorderView.stopRecorder();
                if(recorderView.getVideoRecordingFile() != null ) {
                    recorderView.getVideoRecordingFile().delete();
                }
                MicroVideoRecordingDialog.this.reset();
            } else {
                recorderView.stopRecording();
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Y is relative to the button, so a negative value means above its top edge; y = -20
            // shows the release tip and arms cancel, y = 5 shows the move-up tip and disarms it.
            if (event.getY() < 0) {
                MicroVideoRecordingDialog.this.showReleaseCancelTip();
                isInCancelZone = true;
            } else {
                MicroVideoRecordingDialog.this.showMoveUpTip();
                isInCancelZone = false;
            }
        }
        // Consuming the down event is what keeps the later move and up events of the same press
        // coming here.
        return true;
    }

    /* package */void onCancelClicked(View view) {
        MicroVideoRecordingDialog.this.dismissAllowingStateLoss();
    }

    /* package */ void onHistoryClicked(View view) {
        if (!StringUtils.isEmpty(latestVideoName)) {
            MicroVideoHistoryDialog dialog = new MicroVideoHistoryDialog();
            // The history dialog gets the record area's height plus the bottom bar's, e.g. 900 +
            // 300 = 1200 px, so it covers the same space.
            int dataHeight = recordLayout.getHeight() + bottomLayout.getHeight();
            dialog.setHeight(dataHeight);
            dialog.setOnVideoRecordedListener(videoRecordedListener);
            // When the history dialog is dismissed this reloads latestVideoName and the thumbnail.
            dialog.setOnRefreshListener(RecordingRefreshListener.create(this));
            dialog.show(getFragmentManager(), "TEXT_POP_DIALOG");
        }
    }

    /* package */ void refreshThumbnail() {
        loadLatestThumbnail();
    }

    private void bindClickListeners() {
        // Root clicks that land outside the record area and bottom bar close the dialog.
        rootView.setOnClickListener(RecordingOuterClickListener.create(this));
        recordLayout.setOnClickListener(RecordingBlankAreaClickListener.create());
        bottomLayout.setOnClickListener(RecordingPanelAreaClickListener.create());
    }

    /* package */ void onOuterClicked(View view) {
        MicroVideoRecordingDialog.this.dismissAllowingStateLoss();
    }

    // Swallows clicks on the record area so they do not reach the root's dismiss handler
    /* package */ static void onBlankAreaClick(View v) {
    }

    // Swallows clicks on the bottom bar so they do not reach the root's dismiss handler
    /* package */ static void onPanelAreaClick(View v) {
    }

    private void showPermissionDenied(){
        // Simple style with the left button hidden leaves a single confirm button.
        final CommonAlertDialog commonDialog = new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.SIMPLE).
                setContentRes(R.string.tip_camera_fail_no_auth).hideLeftButton();

        commonDialog.setPositiveListener(ConfirmResultCallback.create(this, commonDialog));

        commonDialog.setOnKeyListener(DialogKeyListener.create(this, commonDialog));

        commonDialog.show();
    }

    /* package */ void onAuthDialogConfirm(CommonAlertDialog commonDialog, DialogCallbacks callbacks) {
        // Confirming closes the alert and this recording dialog together.
        commonDialog.dismiss();
        MicroVideoRecordingDialog.this.dismiss();
    }

    /* package */ boolean onAuthDialogKey(CommonAlertDialog commonDialog, DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Back closes both dialogs and consumes the key; any other key returns false so default
        // handling applies.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            commonDialog.dismiss();
            MicroVideoRecordingDialog.this.dismiss();
            return true;
        }
        return false;
    }

    private void finishRecording() {
        // isActive makes at most one report per resume; the dialog is dismissed whether or not a
        // report was made.
        if (isActive) {
            isActive = false;
            // Reports success with the file's absolute path only when a listener is set and the
            // recorder has a file.
            if (null != videoRecordedListener && null != recorderView.getVideoRecordingFile()) {
                videoRecordedListener.onVideoRecorded(true, recorderView.getVideoRecordingFile().getAbsolutePath());
            }
        }
        MicroVideoRecordingDialog.this.dismiss();
    }

    public void showReleaseCancelTip() {
        // Removing the drawables drops the move-up icon while the text changes to the release
        // prompt.
        moveUpTip.setCompoundDrawables(null, null, null, null);
        moveUpTip.setText(getResources().getText(R.string.release_cancel));
    }

    public void showMoveUpTip() {
        // Also makes the tip visible, since reset hides it.
        moveUpTip.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_move_up_cancle);
        // setCompoundDrawables draws only with bounds set, so the drawable's minimum size is
        // applied first.
        drawable.setBounds(0,0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
        moveUpTip.setCompoundDrawables(drawable, null, null, null);
        moveUpTip.setText(getResources().getText(R.string.move_up_cancel));
    }

    private void startProgressAnimation(){
        // Animates the bar's "layoutWidth" property linearly from the measured width down to 0
        // over VIDEO_RECORD_MAX_DURATION; e.g. a 1000 px bar is at 500 px halfway through.
        mAnimator = ObjectAnimator.ofInt(progressBar, "layoutWidth", progressWidth, 0);
        mAnimator.setDuration(AppConfig.VIDEO_RECORD_MAX_DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
    }

    public void reset() {
        // Hides the tip, stops the animation and restores the bar; it relies on mAnimator from an
        // earlier startProgressAnimation.
        moveUpTip.setVisibility(View.GONE);
        mAnimator.cancel();
        progressBar.reset();
    }

    private String findLatestVideoName() {
        File videoDir = new File(FilePaths.getInstance().getVideoDir(getContext()));
        File[] videoFiles = videoDir.listFiles();

        File latestFie = null;
        // Linear scan for the greatest lastModified; on a tie the earlier listed file stays, and
        // an empty directory gives "".
        for (File videoFile : videoFiles) {
            if (null == latestFie) {
                latestFie = videoFile;
            } else if (latestFie.lastModified() < videoFile.lastModified()) {
                latestFie = videoFile;
            }
        }
        return null == latestFie ? "" : latestFie.getName().replace(".mp4", "");
    }

    @Override
    public void dismiss() {
        // Every dismiss here allows state loss, so closing from onPause or a callback does not
        // throw after the state is saved.
        this.dismissAllowingStateLoss();
    }

    /**
     * Implemented by RecordingRefreshListener and called by the history dialog when it is
     * dismissed.
     */
    public interface RefreshListener{
        void onRefresh();
    }

    public interface VideoRecordedListener {
        /**
         * This class only ever reports success as true, with the recording's absolute path.
         */
        void onVideoRecorded(boolean success, String fileUri);
    }
}
