/*
 * Shows a confirm-style dialog whose title, icon, message and cancel-button visibility come from
 * the fragment's argument Bundle. Callers chain withTitle, withIcon, withIconResId and withMessage
 * before showing, and these only write into the Bundle. onCreateView builds the SelectDialogItem
 * and onViewCreated wires its two buttons; then onStart copies the Bundle values onto that view.
 * The left button dismisses the dialog. The right one only calls the ConfirmListener, so closing
 * the dialog after a confirm is up to the caller.
 */
package com.selnotro.atwork.component;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

public class SelectDialogFragment extends DialogFragment {
    private SelectDialogItem selectDialogItem;

    private ConfirmListener confirmListener;

    public interface ConfirmListener {
        void onConfirm();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        selectDialogItem = new SelectDialogItem(getActivity());
        // A window feature must be requested before the dialog's content is set, which is why the
        // no-title feature is requested while the view is still being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches will not close the dialog, so it closes only through a
        // dismiss() call, such as the one behind the left button.
        setCancelable(false);
        return selectDialogItem;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindClickListeners();
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.white);

    }

    /**
     * Creates an empty argument Bundle on first use so the with* builders and applyArguments can
     * read and write without null checks. Later calls return that same Bundle.
     */
    private Bundle getBundle() {
        if (getArguments() == null) {
            this.setArguments(new Bundle());
        }

        return getArguments();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start and re-applies the Bundle to the view, so a builder called after
        // showing takes effect at the next start.
        applyArguments();
    }

    private void applyArguments() {
        if (!StringUtils.isEmpty(getBundle().getString("title"))) {
            selectDialogItem.setTitle(getBundle().getString("title"));
        }
        // The media id and the resource id are independent; if both are set, setIcon runs first
        // and setIconResId runs after it.
        String imageCircleId = getBundle().getString("ICON_MEDIAID");
        if (!StringUtils.isEmpty(imageCircleId)) {
            selectDialogItem.setIcon(imageCircleId);
        }
        // getInt returns 0 for a missing key, so 0 is read as no resource id.
        int imageResId = getBundle().getInt("ICON_RESID");
        if (imageResId != 0) {
            selectDialogItem.setIconResId(imageResId);
        }
        String message = getBundle().getString("MESSAGE");
        if (!StringUtils.isEmpty(message)) {
            selectDialogItem.setMessage(message);
        }

        // No builder here writes no_cancel; it is honoured only when a caller puts it into the
        // arguments directly. It defaults to false, which keeps the left button.
        if(getBundle().getBoolean("no_cancel", false)) {
            selectDialogItem.hideLeftButton();
        }

    }

    public SelectDialogFragment withTitle(String title) {
        getBundle().putString("title", title);
        return this;
    }

    public SelectDialogFragment withIcon(String imageCircleId) {
        getBundle().putString("ICON_MEDIAID", imageCircleId);
        return this;
    }
    public SelectDialogFragment withIconResId(int resId) {
        getBundle().putInt("ICON_RESID", resId);
        return this;
    }
    public SelectDialogFragment withMessage(String message) {
        getBundle().putString("MESSAGE", message);
        return this;
    }

    private void bindClickListeners() {
        selectDialogItem.leftText.setOnClickListener(DismissClickListener.create(this));
        selectDialogItem.rightText.setOnClickListener(ConfirmClickListener.create(this));
    }

    void onCancelClick(View v) {
        dismiss();
    }

    /**
     * With no listener set, the right button does nothing.
     */
    void onConfirmClick(View v) {
        if(confirmListener != null) {
            confirmListener.onConfirm();
        }
    }

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }
}
