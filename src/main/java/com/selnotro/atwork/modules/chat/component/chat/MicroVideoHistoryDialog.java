/*
 * Shows previously recorded videos in a bottom-anchored dialog fragment: a grid of file names from
 * the video directory, newest first, ending with a "plus_button" entry. onCreateDialog builds the
 * window, binds views and attaches small listener classes that call the package methods here;
 * onActivityCreated later loads the names and creates the adapter, which those methods use. The
 * edit label enters selection mode, and pressing it again closes the dialog; empty-grid touches
 * and video-area clicks leave selection mode. Each dismissal first calls the refresh listener,
 * which the recording dialog uses to reload its thumbnail.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WhiteClickGridView;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;
import com.selnotro.atwork.infrastructure.utils.ViewVisibilityUtils;
import com.selnotro.atwork.modules.chat.adapter.VideoHistoryAdapter;
import com.selnotro.atwork.utils.statusbar.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MicroVideoHistoryDialog extends DialogFragment {

    private static final String TAG = MicroVideoHistoryDialog.class.getSimpleName();

    private View rootView;

    private RelativeLayout cancelLayout;
    private ImageView cancelImage;
    private LinearLayout mainArea;
    private TextView editText;
    private RelativeLayout videoLayout;
    private WhiteClickGridView videoGridView;
    private VideoHistoryAdapter adapter;
    private MicroVideoRecordingDialog.VideoRecordedListener videoRecordedListener;
    private MicroVideoRecordingDialog.RefreshListener refreshListener;

    /**
     * Holds video file names without ".mp4", newest first, followed by one "plus_button" entry;
     * the same list is given to the adapter.
     */
    private List<String> videoNames = new ArrayList<>();

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The bundle comes from setHeight, so that must run before show; without a DATA_HEIGHT key
        // the height falls back to 400 dp in pixels.
        int dataHeight = args.getInt("DATA_HEIGHT", DensityUtils.dip2px(getActivity(), 400f));

        Dialog dialog = new Dialog(getActivity(), R.style.micro_video_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.micro_video_history_popup_window);
        dialog.setCanceledOnTouchOutside(true);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Bottom gravity with full width makes the dialog a sheet across the screen's bottom edge.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);

        // Views must be bound first, because the height, the listeners and the padding below all
        // use those fields.
        bindViews(dialog);
        ViewVisibilityUtils.setHeight(mainArea, dataHeight);
        bindListeners();

        int padding =  (int) (1.5 * DensityUtils.DEFAULT_PADDING);
        int gridSpacing = calculateGridSpacing(getContext());
        // A non-negative spacing means three items fit, so the left padding equals the gap; e.g.
        // at density 2 on a 1080 px screen, (1080 - 3 × 244) / 4 = 87. A negative spacing falls
        // back to uniform padding.
        if (gridSpacing >= 0) {
            videoGridView.setPadding(gridSpacing, padding, 0, padding);
        } else {
            videoGridView.setPadding(padding, padding, padding, padding);
        }

        StatusBarUtil.setTranslucentWindow(win);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadVideoNames();
        // Appended after loading, so "plus_button" is always the last grid cell.
        videoNames.add("plus_button");
        adapter = new VideoHistoryAdapter(getContext(), this, videoNames);
        // Passes the listener given to setOnVideoRecordedListener, which must be set before this
        // point to reach the adapter.
        adapter.setListener(videoRecordedListener);
        videoGridView.setAdapter(adapter);

        // Registered once the dialog exists, routing each dismissal through handleDismiss.
        getDialog().setOnDismissListener(HistoryDismissListener.create(this));
    }

    /* package */ void handleDismiss(DialogInterface dialog) {
        // The refresh listener runs before the fragment's dismiss handling; a null listener is
        // skipped.
        if (null != refreshListener) {
            refreshListener.onRefresh();
        }

        // Exceptions from the fragment's dismiss handling are printed and not thrown on.
        try {
            super.onDismiss(dialog);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void bindViews(Dialog dialog) {
        rootView = dialog.findViewById(R.id.ll_root);
        cancelLayout = (RelativeLayout)dialog.findViewById(R.id.rl_cancel);
        cancelImage = (ImageView)dialog.findViewById(R.id.iv_cancel);
        editText = (TextView)dialog.findViewById(R.id.tv_edit);
        videoLayout = (RelativeLayout)dialog.findViewById(R.id.rl_video);
        videoGridView = (WhiteClickGridView)dialog.findViewById(R.id.gv_video);
        mainArea = (LinearLayout)dialog.findViewById(R.id.ll_main_area);
    }

    private void bindListeners() {
        rootView.setOnClickListener(HistoryRootClickListener.create(this));
        cancelLayout.setOnClickListener(HistoryCancelClickListener.create(this));
        editText.setOnClickListener(HistoryEditClickListener.create(this));
        videoGridView.setOnTouchInvalidPositionListener(HistoryInvalidPositionListener.create(this));
        videoLayout.setOnClickListener(HistoryVideoClickListener.create(this));
    }

    /* package */ void onRootClicked(View view) {
        MicroVideoHistoryDialog.this.dismissAllowingStateLoss();
    }

    /* package */ void onCancelClicked(View view) {
        MicroVideoHistoryDialog.this.dismiss();
    }

    /* package */void onEditClicked(View view) {
        // Acts as a two-state toggle: in selection mode the press closes the dialog, otherwise it
        // enters selection mode with no item selected.
        if (adapter.isSelectionMode()) {
            MicroVideoHistoryDialog.this.dismiss();
        } else {
            editText.setText(R.string.done);
            adapter.setSelectionMode(true);
            adapter.setSelectedPosition(GridView.INVALID_POSITION);
            adapter.notifyDataSetChanged();
        }
    }

    /* package */ boolean onInvalidPositionTouched(int position) {
        // The selection is cleared and the grid redrawn on every such touch; true marks the touch
        // as handled.
        adapter.setSelectedPosition(GridView.INVALID_POSITION);
        if (adapter.isSelectionMode()) {
            editText.setText(R.string.edit);
            adapter.setSelectionMode(false);
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    /* package */ void onVideoClicked(View view) {
        // Same reset as an empty-spot touch, without a result to return.
        adapter.setSelectedPosition(GridView.INVALID_POSITION);
        if (adapter.isSelectionMode()) {
            editText.setText(R.string.edit);
            adapter.setSelectionMode(false);
        }
        adapter.notifyDataSetChanged();
    }

    private void loadVideoNames() {
        File videoDir = new File(FilePaths.getInstance().getVideoDir(getContext()));
        // Every entry in the directory is listed, whatever its extension.
        File[] videoFiles = videoDir.listFiles();

        Arrays.sort(videoFiles, FileModifiedComparator.getInstance());
        for (File videoFile : videoFiles) {
            // replace strips each ".mp4" in the name, so "clip.mp4" becomes "clip".
            String videoName = videoFile.getName().replace(".mp4", "");
            videoNames.add(videoName);
        }
    }

    public void setHeight(int height){
        // A new bundle replaces any earlier arguments, holding only DATA_HEIGHT, which
        // onCreateDialog reads.
        Bundle args = new Bundle();
        args.putInt("DATA_HEIGHT", height);
        setArguments(args);
    }

    public void setOnVideoRecordedListener(MicroVideoRecordingDialog.VideoRecordedListener listener){
        videoRecordedListener = listener;
    }

    private int calculateGridSpacing(Context context) {
        // Four gaps share the width left after three 122 dp items, two at the edges and two
        // between; the result is negative when the items are wider than the screen.
        int itemWidth = DensityUtils.dip2px(context, 122);
        return (ScreenUtils.getScreenWidth(context) - itemWidth * 3) / 4;
    }

    public void setOnRefreshListener(MicroVideoRecordingDialog.RefreshListener listener){
        refreshListener = listener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Exceptions from showing are printed and not thrown on.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
