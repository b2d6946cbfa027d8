/*
 * Builds an alert dialog from one inflated layout and configures it through chained setters that
 * each return the dialog. The constructor must bind views before setStyle runs, because the style
 * only toggles visibility between the progress board and the text board. Both buttons dismiss by
 * default. setPositiveListener and setNegativeListener swap in handlers that run a callback first
 * and then dismiss. Content longer than two lines gets letter spacing and a layout listener that
 * recenters it with side padding.
 */
package com.selnotro.atwork.component.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.textview.LetterSpacingTextView;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.utils.statusbar.StatusBarUtil;

public class CommonAlertDialog extends Dialog implements DialogCallbacks {

    private Context mContext;
    private TextView titleView;
    private View firstDivider;
    private View secondDivider;
    private View horizontalDivider;
    private RelativeLayout textBoard;
    private LetterSpacingTextView contentView;
    private RelativeLayout progressBoard;
    private LinearLayout buttonBar;
    private TextView leftButton;
    private TextView rightButton;
    private TextView progressText;
    private TextView descView;
    private ProgressBar progressBar;
    public boolean cancelable = true;

    public enum Style {
        CLASSIC,
        PROGRESS,
        SIMPLE
    }

    public CommonAlertDialog(Context context) {
        // Defaults to CLASSIC: text board shown, progress board hidden, title left visible.
        this(context, Style.CLASSIC);
    }

    public CommonAlertDialog(Context context, Style style) {
        super(context, R.style.app_alert_dialog);
        // Kept so the ...Res setters can resolve string resources.
        this.mContext = context;

        // Inflated with no parent; bindViews attaches it as the dialog body.
        View view = View.inflate(context, R.layout.dialog_common_alert, null);
        bindViews(view);
        // Default handlers; a later setPositiveListener or setNegativeListener replaces the one on
        // its button.
        bindClickListeners();

        setStyle(style);

        StatusBarUtil.setTranslucentWindow(getWindow());
    }

    /**
     * Looks up each child once and caches it in the fields; the casts assume the layout's widget
     * types, and the final setContentView makes the inflated tree the dialog content.
     */
    public void bindViews(View dialogView) {
        titleView = (TextView) dialogView.findViewById(R.id.tv_tittle);

        firstDivider = dialogView.findViewById(R.id.v_vertical_divider_1st);
        secondDivider = dialogView.findViewById(R.id.v_vertical_divider_2nd);
        horizontalDivider = dialogView.findViewById(R.id.v_horizontal_divider);

        textBoard = (RelativeLayout) dialogView.findViewById(R.id.rl_content_board_text);
        contentView = (LetterSpacingTextView) dialogView.findViewById(R.id.tv_content);

        progressBoard = (RelativeLayout) dialogView.findViewById(R.id.rl_main_board_progress);

        buttonBar = (LinearLayout) dialogView.findViewById(R.id.ll_bottom);
        leftButton = (TextView) dialogView.findViewById(R.id.tv_dead_color);
        rightButton = (TextView) dialogView.findViewById(R.id.tv_bright_color);

        progressText = (TextView) dialogView.findViewById(R.id.tv_progress);
        descView = (TextView) dialogView.findViewById(R.id.tv_desc);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.pb_loading);

        setContentView(dialogView);
    }

    private void bindClickListeners() {
        leftButton.setOnClickListener(LeftButtonListener.create(this));
        rightButton.setOnClickListener(RightButtonListener.create(this));
    }

    /**
     * Default left-button action: close without any callback.
     */
    void onLeftClick(View leftButton) {
        dismiss();
    }

    void onRightClick(View rightButton) {
        dismiss();
    }

    /**
     * Shows exactly one of the progress and text boards; SIMPLE matches CLASSIC except that it
     * also hides the title and first divider.
     */
    public CommonAlertDialog setStyle(Style style) {
        if (Style.PROGRESS == style) {
            progressBoard.setVisibility(View.VISIBLE);
            textBoard.setVisibility(View.GONE);
        } else if (Style.SIMPLE == style) {
            progressBoard.setVisibility(View.GONE);
            textBoard.setVisibility(View.VISIBLE);

            hideTitle();
        } else {
            // Reached for CLASSIC and also for a null style, since both comparisons above fail.
            progressBoard.setVisibility(View.GONE);
            textBoard.setVisibility(View.VISIBLE);
        }

        return this;
    }

    /**
     * Each ...Res setter resolves the string through mContext and delegates to its String
     * counterpart, so both paths end in the same view update.
     */
    public CommonAlertDialog setTitleRes(@StringRes int textRes) {
        String text = mContext.getString(textRes);
        return setTitleText(text);
    }

    public CommonAlertDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    /**
     * Hides the title together with the first vertical divider.
     */
    public CommonAlertDialog hideTitle() {
        titleView.setVisibility(View.GONE);
        firstDivider.setVisibility(View.GONE);
        return this;
    }

    public CommonAlertDialog setContentRes(@StringRes int textRes) {
        String text = mContext.getString(textRes);
        return setContentText(text);
    }

    /**
     * Text is set first because adjustContentSpacing reads the line count of the new text.
     */
    public CommonAlertDialog setContentText(String text) {
        contentView.setText(text);
        adjustContentSpacing();
        return this;
    }

    public CommonAlertDialog setRightButtonTextRes(@StringRes int textRes) {
        String text = mContext.getString(textRes);
        return setRightButtonText(text);
    }

    public CommonAlertDialog setRightButtonText(String text) {
        rightButton.setText(text);
        return this;
    }

    public CommonAlertDialog setRightButtonTextColor(int color) {
        rightButton.setTextColor(color);
        return this;
    }

    public CommonAlertDialog setLeftButtonTextRes(@StringRes int textRes) {
        String text = mContext.getString(textRes);
        return setLeftButtonText(text);
    }

    public CommonAlertDialog setLeftButtonText(String text) {
        leftButton.setText(text);
        return this;
    }

    public CommonAlertDialog setLeftButtonTextColor(int color) {
        leftButton.setTextColor(color);
        return this;
    }

    public CommonAlertDialog setDescText(String text) {
        descView.setText(text);
        return this;
    }

    /**
     * Both buttons share one horizontal divider: showing either button shows it, and hiding either
     * hides it, whatever the other button's state.
     */
    public CommonAlertDialog showRightButton() {
        horizontalDivider.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);

        return this;
    }

    public CommonAlertDialog showLeftButton() {
        horizontalDivider.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);

        return this;
    }

    public CommonAlertDialog hideRightButton() {
        horizontalDivider.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        return this;
    }

    public CommonAlertDialog hideLeftButton() {
        horizontalDivider.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
        return this;
    }

    /**
     * Set the maximum before setProgress, whose label reads getMax; with max 10 and progress 3 the
     * label reads "3/10".
     */
    public CommonAlertDialog setProgressMax(int max) {
        progressBar.setMax(max);
        return this;
    }

    /**
     * Not chainable, unlike the other setters; the label is built from the raw value passed in.
     */
    public void setProgress(int progress) {
        String progressStr = progress + "/" + progressBar.getMax();
        progressText.setText(progressStr);
        progressBar.setProgress(progress);
    }

    /**
     * Replaces the default left-button handler; the listener then runs before the dialog is
     * dismissed.
     */
    public CommonAlertDialog setNegativeListener(NegativeListener listener) {
        leftButton.setOnClickListener(NegativeActionListener.create(this, listener));
        return this;
    }

    /**
     * Callback first, dismiss second, so the listener runs while the dialog is still showing.
     */
    void onNegativeClick(NegativeListener listener, View leftButton) {
        listener.onAction(this);
        this.dismiss();
    }

    public CommonAlertDialog setPositiveListener(PositiveListener listener) {
        rightButton.setOnClickListener(PositiveActionListener.create(this, listener));
        return this;
    }

    /**
     * Same order as onNegativeClick: the listener runs, then the dialog closes.
     */
    void onPositiveClick(PositiveListener listener, View rightButton) {
        listener.onAction(this);
        this.dismiss();
    }

    public CommonAlertDialog setDismissListener(OnDismissListener listener) {
        this.setOnDismissListener(listener);
        return this;
    }

    /**
     * Back presses are consumed by BackKeyListener, so back does not close the dialog; other keys
     * keep default handling.
     */
    public CommonAlertDialog blockBackKey() {
        setOnKeyListener(BackKeyListener.getInstance());
        return this;
    }

    /**
     * Above two lines, widens letter spacing and registers a ContentLayoutListener so padding is
     * recomputed after layout, when the measured width reflects the new spacing.
     */
    private void adjustContentSpacing() {
        if (2 < contentView.getLineCount()) {
            contentView.setLetterSpacing(1);
            ViewTreeObserver vto = contentView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(ContentLayoutListener.create(this));
        }
    }

    /**
     * Centers the text in a fixed 270dp area by splitting the leftover width into equal side
     * paddings. At 3x density the area is 810px; a measured width of 600px gives (810 - 600) / 2 =
     * 105px per side. Top and bottom padding are kept.
     */
    void centerContentPadding() {
        int contentWidth = contentView.getMeasuredWidth();
        int areaWidth = DensityUtils.dip2px(getContext(), 270);
        int padding = (areaWidth - contentWidth) / 2;

        contentView.setPadding(padding, contentView.getPaddingTop(), padding, contentView.getPaddingBottom());
    }
}
