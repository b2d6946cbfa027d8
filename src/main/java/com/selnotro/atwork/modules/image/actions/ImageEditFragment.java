/*
 * Hosts a two-mode image editor that draws over a picture or places text on it, then returns the
 * result to its activity. The ImageFile comes from the fragment arguments, and its bitmap is
 * loaded asynchronously into mBitmap. The mode buttons do nothing until that bitmap exists.
 * Switching modes flattens the outgoing view's edits into mBitmap and hands that bitmap to the
 * incoming view, so drawing and text build up in one image. Send writes the image as a PNG off the
 * main thread and returns the new path with RESULT_OK; back and cancel ask before discarding
 * edits.
 */
package com.selnotro.atwork.modules.image.actions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jarlen.photoedit.operate.ImageObject;
import cn.jarlen.photoedit.operate.MultiInputTextView;
import cn.jarlen.photoedit.operate.TextObject;
import cn.jarlen.photoedit.scrawl.GraffitiView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.model.file.ImageFile;
import com.selnotro.atwork.infrastructure.utils.BitmapUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.FileBytesStore;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.image.activity.ImageEditActivity;
import com.selnotro.atwork.modules.image.component.ImageEditTextInputDialogFragment;
import com.selnotro.atwork.modules.image.component.ItemEnlargeImageView;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ImageLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ImageEditFragment extends BaseFragment {

    private RelativeLayout bottomBar;
    private TextView sendView;
    private ImageView textInputButton;
    private ImageView graffitiButton;
    private TextView cancelView;
    private HorizontalScrollView subsetScroll;
    private View violetDot;
    private FrameLayout violetFrame;
    private View blueDot;
    private FrameLayout blueFrame;
    private View greenDot;
    private FrameLayout greenFrame;
    private View yellowDot;
    private FrameLayout yellowFrame;
    private View orangeDot;
    private FrameLayout orangeFrame;
    private View redDot;
    private FrameLayout redFrame;
    private View whiteDot;
    private FrameLayout whiteFrame;
    private ImageView rollbackView;
    private ItemEnlargeImageView previewView;
    private GraffitiView graffitiView;
    private MultiInputTextView textInputView;
    private LinearLayout showLayout;


    /**
     * Set to DRAW through setEditMode in onViewCreated. onSendClick and applyColorToSelection read
     * it to decide which view to use.
     */
    private EditMode editMode = EditMode.DRAW;
    /**
     * Every setEditMode call overwrites this with RED, so WHITE applies only until the view is
     * created.
     */
    private PaintColor paintColor = PaintColor.WHITE;

    /**
     * Working image, null until the loader callback in onActivityCreated fills it. Each mode
     * switch, and each send with new edits, may replace it with a bitmap taken from the active
     * view.
     */
    private Bitmap mBitmap;
    /**
     * Set once a mode switch bakes edits into mBitmap, so that send writes it and leaving asks
     * first even when the current mode's view holds nothing new.
     */
    private boolean mBitmapEdited;
    /**
     * Holds one swatch frame per PaintColor, filled by initColorViews; highlightColor walks it to
     * mark the chosen color.
     */
    private HashMap<PaintColor, FrameLayout> colorFrames = new HashMap<>();

    /**
     * Read from the fragment arguments. On a send with edits, its imagePath is replaced by the
     * saved file's path before it is returned as the result.
     */
    private ImageFile imageFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so the receiver lives for the whole
        // fragment instance rather than only while the view exists.
        registerInputReceiver();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_edit, container, false);
        bindViews(view);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters: loadImageFile reads the arguments and fills colorFrames, and
        // setEditMode's color highlight relies on those frames already being in the map.
        setListeners();
        loadImageFile();
        setEditMode(EditMode.DRAW);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.considerExifParams(true);

        // imageFile was set in onViewCreated, which runs before onActivityCreated in the fragment
        // lifecycle.
        ImageLoader.loadSized(imageFile.imagePath, null, options.build(), new ImageLoader.BitmapLoadCallback() {
            @Override
            public void onLoadComplete(Bitmap bitmap) {
                // The loaded bitmap goes through b_2.a together with the graffiti view, and the
                // return value becomes the working bitmap.
                mBitmap = cn.jarlen.photoedit.operate.b_2.a(getActivity(), bitmap, graffitiView);

                // Only applyEditMode is needed because setEditMode(DRAW) already ran in
                // onViewCreated; this sizes the graffiti view to mBitmap and hands it over.
                applyEditMode(EditMode.DRAW);
            }

            @Override
            public void onLoadFailed() {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterInputReceiver();
    }

    public void bindViews(View view) {
        bottomBar = (RelativeLayout) view.findViewById(R.id.ll_function_bottom);
        sendView = (TextView) view.findViewById(R.id.tv_send);
        textInputButton = (ImageView) view.findViewById(R.id.iv_text_input);
        graffitiButton = (ImageView) view.findViewById(R.id.iv_graffiti);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        subsetScroll = (HorizontalScrollView) view.findViewById(R.id.hs_subset_function);
        violetFrame = (FrameLayout) view.findViewById(R.id.fl_violet);
        violetDot = view.findViewById(R.id.v_violet);
        blueFrame = (FrameLayout) view.findViewById(R.id.fl_blue);
        blueDot = view.findViewById(R.id.v_blue);
        greenFrame = (FrameLayout) view.findViewById(R.id.fl_green);
        greenDot = view.findViewById(R.id.v_green);
        yellowFrame = (FrameLayout) view.findViewById(R.id.fl_yellow);
        yellowDot = view.findViewById(R.id.v_yellow);
        orangeFrame = (FrameLayout) view.findViewById(R.id.fl_orange);
        orangeDot = view.findViewById(R.id.v_orange);
        redFrame = (FrameLayout) view.findViewById(R.id.fl_red);
        redDot = view.findViewById(R.id.v_red);
        whiteFrame = (FrameLayout) view.findViewById(R.id.fl_white);
        whiteDot = view.findViewById(R.id.v_white);
        rollbackView = (ImageView) view.findViewById(R.id.iv_rollback);
        previewView = (ItemEnlargeImageView) view.findViewById(R.id.image_preview);
        graffitiView = (GraffitiView) view.findViewById(R.id.v_draw);
        textInputView = (MultiInputTextView) view.findViewById(R.id.v_add_text);
        showLayout = (LinearLayout) view.findViewById(R.id.ll_image_edit_show);
    }

    private void setListeners() {
        // Each listener holds this fragment and calls back into the matching package-private
        // handler below.
        rollbackView.setOnClickListener(UndoClickListener.create(this));
        cancelView.setOnClickListener(ImageEditBackClickListener.create(this));
        sendView.setOnClickListener(ImageEditSendClickListener.create(this));
        whiteFrame.setOnClickListener(WhiteClickListener.create(this));
        redFrame.setOnClickListener(RedClickListener.create(this));
        greenFrame.setOnClickListener(GreenClickListener.create(this));
        blueFrame.setOnClickListener(BlueClickListener.create(this));
        orangeFrame.setOnClickListener(OrangeClickListener.create(this));
        violetFrame.setOnClickListener(VioletClickListener.create(this));
        yellowFrame.setOnClickListener(YellowClickListener.create(this));
        graffitiButton.setOnClickListener(DrawModeClickListener.create(this));
        textInputButton.setOnClickListener(TextModeClickListener.create(this));
    }


    void onUndoClick(View v) {
        // Passes straight to graffitiView.bd(). setEditMode hides this button outside draw mode.
        graffitiView.bd();
    }

    void onBackClick(View v) {
        confirmExit();
    }

    /**
     * Only the view of the current mode is read. If aV() is false there and no edits were baked
     * into mBitmap by a mode switch, the original imageFile is returned unchanged and nothing is
     * written.
     */
    void onSendClick(View v) {
        boolean needCreate = mBitmapEdited;
        // Example: draw, switch to text (mBitmapEdited becomes true), add nothing, then send.
        // needCreate stays true, and the drawing already in mBitmap is written.
        if (EditMode.TEXT == editMode) {
            if (textInputView.aV()) {
                mBitmap = textInputView.getBitmapByView();
                needCreate = true;
            }
        } else if (EditMode.DRAW == editMode) {
            if (graffitiView.aV()) {
                mBitmap = graffitiView.getGraffitiBitmap();
                needCreate = true;
            }
        }

        if (needCreate) {
            final LoadingController loadingController = new LoadingController(getActivity());
            loadingController.show();

            // writes the edited bitmap to a file off the main thread, then returns its path
            new AsyncTask<Void, Void, String>() {


                @Override
                protected String doInBackground(Void... params) {
                    // Must stay paired with IxnodorThreadEnd before every return path.
                    MobileDispatcher.IxnodorThreadStart();
                    // Null or empty PNG bytes skip the save and leave the path null.
                    byte[] byteHolder = BitmapUtils.bitmapToPng(mBitmap);
                    String saveFilePath = null;
                    if (null != byteHolder && byteHolder.length != 0) {
                        saveFilePath = FileBytesStore.saveToFile(AtworkApplication.appContext, byteHolder, null, false);
                    }
                    MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                    return saveFilePath;
                }

                @Override
                protected void onPostExecute(String saveFilePath) {
                    // The loader is dismissed on both outcomes. When the path is empty, the
                    // fragment stays open with its edits and no result is set.
                    loadingController.dismiss();

                    if (!StringUtils.isEmpty(saveFilePath)) {
                        // The same ImageFile object is returned, now pointing at the saved PNG
                        // instead of the source image.
                        imageFile.imagePath = saveFilePath;
                        finishWithResult();
                    }
                }
            }.executeOnExecutor(ThreadPool.getExecutor());

        } else {
            // Nothing changed, so the untouched ImageFile is returned with RESULT_OK and no file
            // is written.
            finishWithResult();
        }
    }


    /**
     * Each color handler stores the choice, moves the highlight, then pushes the color to the
     * active view. In text mode, this also restyles any selected text.
     */
    void onWhiteClick(View v) {
        setPaintColor(PaintColor.WHITE);
        applyColorToSelection();
    }

    void onRedClick(View v) {
        setPaintColor(PaintColor.RED);
        applyColorToSelection();
    }

    void onGreenClick(View v) {
        setPaintColor(PaintColor.GREEN);
        applyColorToSelection();
    }

    void onBlueClick(View v) {
        setPaintColor(PaintColor.BLUE);
        applyColorToSelection();
    }

    void onOrangeClick(View v) {
        setPaintColor(PaintColor.ORANGE);
        applyColorToSelection();
    }

    void onVioletClick(View v) {
        setPaintColor(PaintColor.VIOLET);
        applyColorToSelection();
    }

    void onYellowClick(View v) {
        setPaintColor(PaintColor.YELLOW);
        applyColorToSelection();
    }


    void onDrawModeClick(View v) {
        // Ignored when already drawing, or before mBitmap is loaded, because applyEditMode reads
        // the bitmap's width and height.
        if (EditMode.DRAW != editMode && mBitmap != null) {
            // setEditMode must run first, because applyEditMode ends with applyColorToSelection,
            // which checks editMode to pick the graffiti view.
            setEditMode(EditMode.DRAW);
            applyEditMode(EditMode.DRAW);
        }
    }

    void onTextModeClick(View v) {
        // Same guard as onDrawModeClick. Running setEditMode first also resets paintColor to RED
        // before applyEditMode passes getColor() to the text view.
        if (EditMode.TEXT != editMode && mBitmap != null) {
            setEditMode(EditMode.TEXT);
            applyEditMode(EditMode.TEXT);
        }
    }


    /**
     * Asks for confirmation when either view reports aV() or a mode switch baked edits into
     * mBitmap. Otherwise it closes at once without setting a result.
     */
    private void confirmExit() {
        // Reads both views, not just the current one, so text left behind after switching to draw
        // mode also triggers the prompt.
        if (mBitmapEdited || textInputView.aV() || graffitiView.aV()) {
            new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.SIMPLE)
                    .setContentRes(R.string.not_yet_save_content)
                    .setRightButtonTextRes(R.string.give_up)
                    .setPositiveListener(ComponentEventAdapter.create(this))
                    .show();
        } else {
            finish();
        }
    }

    /**
     * Closes without setting a result, discarding any edits.
     */
    void onExitConfirmed(DialogCallbacks dialog) {
        finish();
    }


    private void finishWithResult() {
        // The whole ImageFile goes back under ImageEditActivity.IMAGE_EXTRA_KEY, the same key
        // loadImageFile read it from.
        Intent intent = new Intent();
        intent.putExtra(ImageEditActivity.IMAGE_EXTRA_KEY, imageFile);
        getActivity().setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void setPaintColor(PaintColor color) {
        paintColor = color;
        highlightColor(color);
    }

    private void loadImageFile() {
        Bundle args = getArguments();
        imageFile = (ImageFile) args.getSerializable(ImageEditActivity.IMAGE_EXTRA_KEY);

        // initColorViews runs here, so it stays ahead of the first setPaintColor call in
        // onViewCreated; moved later, no swatch would be highlighted on entry.
        initColorViews();
    }

    private void setEditMode(EditMode mode) {
        // Only the controls change here: button icons, undo visibility and which editing view is
        // shown. The bitmap handoff happens in applyEditMode.
        this.editMode = mode;

        switch (mode) {
            case DRAW:
                graffitiButton.setImageResource(R.mipmap.icon_graffiti_open);
                textInputButton.setImageResource(R.mipmap.icon_text_input_close);
                rollbackView.setVisibility(View.VISIBLE);
                graffitiView.setVisibility(View.VISIBLE);
                textInputView.setVisibility(View.GONE);
                // Both branches reset the color to RED, so a color picked in one mode does not
                // carry over into the other.
                setPaintColor(PaintColor.RED);
                break;
            case TEXT:
                graffitiButton.setImageResource(R.mipmap.icon_graffiti_close);
                textInputButton.setImageResource(R.mipmap.icon_text_input_open);
                rollbackView.setVisibility(View.GONE);
                graffitiView.setVisibility(View.GONE);
                textInputView.setVisibility(View.VISIBLE);
                setPaintColor(PaintColor.RED);
                break;
        }
    }


    private void applyEditMode(EditMode mode) {

        switch (mode) {
            case DRAW:
                // Leaving text mode: if the text view reports aV(), its rendered bitmap replaces
                // mBitmap and is marked as edited, and aQ() runs on the text view before drawing
                // starts on the new base.
                if (textInputView.aV()) {
                    mBitmap = textInputView.getBitmapByView();
                    mBitmapEdited = true;
                    textInputView.aQ();
                }

                // The graffiti view is sized to the bitmap in pixels; a 1080x720 bitmap gives
                // params of 1080 by 720.
                LinearLayout.LayoutParams drawParams = new LinearLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight());
                graffitiView.setLayoutParams(drawParams);
                graffitiView.setBitmap(mBitmap);
                // Applies the current color, RED after setEditMode, to the graffiti view.
                applyColorToSelection();
                break;
            case TEXT:
                // Leaving draw mode: the strokes are flattened into mBitmap through
                // getGraffitiBitmap and marked as edited, and clearPath is called before text is
                // placed on the new base.
                if (graffitiView.aV()) {
                    mBitmap = graffitiView.getGraffitiBitmap();
                    mBitmapEdited = true;
                    graffitiView.clearPath();
                }

                textInputView.setBitmap(mBitmap);

                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight());
                textInputView.setLayoutParams(textParams);
                textInputView.setMultiAdd(true);
                textInputView.setColor(getColor());
                // TextObjectAdapter receives the text view's edit events and holds this fragment.
                textInputView.setOnEditTextListener(TextObjectAdapter.create(this));

                // These are integer halves of the bitmap size: 1080x720 gives f(540, 360), and an
                // odd width such as 1081 also gives 540.
                int centerWidth = mBitmap.getWidth()/2;
                int centerHeight = mBitmap.getHeight()/2;
                textInputView.f(centerWidth, centerHeight);

                break;
        }
    }


    void showTextEditor(TextObject textObj) {
        textInputView.aR();

        ImageEditTextInputDialogFragment dialogFragment = new ImageEditTextInputDialogFragment();
        Bundle args = new Bundle();
        // The text object travels as a Parcelable under the literal key data_text_obj. The dialog
        // is shown through the child fragment manager with the tag imgedit_edittext.
        args.putParcelable("data_text_obj", textObj);
        dialogFragment.setArguments(args);
        dialogFragment.show(getChildFragmentManager(), "imgedit_edittext");
    }


    private void applyColorToSelection() {
        if (EditMode.DRAW == editMode) {
            // Draw mode only passes the color to the graffiti view.
            graffitiView.setColor(getColor());
        } else if (EditMode.TEXT == editMode) {
            // Text mode sets the color for new text and also recolors the selected object if it is
            // a TextObject.
            textInputView.setColor(getColor());
            ImageObject selected = textInputView.getSelected();
            if (selected != null && selected instanceof TextObject) {
                TextObject seletectedObject = (TextObject) selected;
                seletectedObject.setColor(getColor());
                // The selected text's size is reset to 24dp, converted to pixels, on every color
                // change; commit and invalidate then redraw it.
                seletectedObject.setTextSize(DensityUtils.dip2px(getActivity(), 24.0F));
                seletectedObject.commit();
                textInputView.invalidate();
            }
        }
    }

    public static void sendRefreshBroadcast() {
        // Static, so no fragment instance is needed. The action string must match the filter in
        // registerInputReceiver for any receiver to fire.
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent("action_refresh_input_text"));
    }

    private void registerInputReceiver() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(inputReceiver, new IntentFilter("action_refresh_input_text"));
    }

    private void unregisterInputReceiver() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(inputReceiver);
    }

    private BroadcastReceiver inputReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every matching broadcast calls aS() on the text view.
            textInputView.aS();
        }
    };

    @Override
    protected boolean onBackPressed() {
        // Back always goes through confirmExit and reports the press as handled.
        confirmExit();

        return true;
    }

    private void highlightColor(PaintColor color) {
        Iterator<Map.Entry<PaintColor, FrameLayout>> iterator = colorFrames.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<PaintColor, FrameLayout> next = iterator.next();

            // Compares enum identity. Every other frame gets background 0, which clears it, so
            // exactly one swatch shows as picked.
            if (color == next.getKey()) {
                next.getValue().setBackgroundResource(R.mipmap.icon_color_picked);
            } else {
                next.getValue().setBackgroundResource(0);
            }
        }
    }


    private int getColor() {
        // White is the fallback, but the switch covers all seven PaintColor values, so it is
        // always overwritten.
        int color = ContextCompat.getColor(getActivity(), R.color.white);
        switch (paintColor) {
            case WHITE:
                color = ContextCompat.getColor(getActivity(), R.color.white);
                break;
            case RED:
                color = ContextCompat.getColor(getActivity(), R.color.red);
                break;
            case GREEN:
                color = ContextCompat.getColor(getActivity(), R.color.green);
                break;
            case YELLOW:
                color = ContextCompat.getColor(getActivity(), R.color.yellow);
                break;
            case BLUE:
                color = ContextCompat.getColor(getActivity(), R.color.blue);
                break;
            case VIOLET:
                color = ContextCompat.getColor(getActivity(), R.color.violet);
                break;
            case ORANGE:
                color = ContextCompat.getColor(getActivity(), R.color.orange);
                break;
        }

        return color;
    }

    private void initColorViews() {
        // Every PaintColor needs an entry here; a color left out would never be highlighted.
        colorFrames.put(PaintColor.BLUE, blueFrame);
        colorFrames.put(PaintColor.WHITE, whiteFrame);
        colorFrames.put(PaintColor.GREEN, greenFrame);
        colorFrames.put(PaintColor.RED, redFrame);
        colorFrames.put(PaintColor.ORANGE, orangeFrame);
        colorFrames.put(PaintColor.YELLOW, yellowFrame);
        colorFrames.put(PaintColor.VIOLET, violetFrame);
    }


    /**
     * DRAW works through graffitiView and TEXT through textInputView.
     */
    enum EditMode {
        DRAW, TEXT,
    }

    enum PaintColor {
        WHITE, RED, GREEN, YELLOW, BLUE, VIOLET, ORANGE,
    }
}
