/*
 * Lets the user edit the text of a TextObject in a full-screen dialog and writes the result back
 * to that object. The object arrives in the arguments under "data_text_obj". onCreateView binds
 * the views, reads the object, wires the listeners and fills the input, in that order, because
 * populateText needs both the views and the object. Tapping the background or Finish saves. Cancel
 * closes without saving. Clear empties the input. Every dismissal sends ImageEditFragment's
 * refresh broadcast.
 */
package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.jarlen.photoedit.operate.TextObject;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.MaxInputEditText;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.image.actions.ImageEditFragment;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageEditTextInputDialogFragment extends DialogFragment {

    private View mRootView;
    private TextView finishView;
    private TextView clearView;
    private TextView cancelView;
    private MaxInputEditText inputEditText;

    /**
     * Read from the arguments; when it is absent, populateText leaves the input empty.
     */
    private TextObject textObject;

    public ImageEditTextInputDialogFragment() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window = getDialog().getWindow();
        // Dims the backdrop and resizes the window for the soft keyboard so the input and buttons
        // stay visible above it.
        window.setBackgroundDrawableResource(R.color.transparent_70);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NORMAL with a Holo light theme that has no action bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_imgedit_text_edit, null);
        bindViews(view);
        // Must run before populateText, which leaves the input blank while textObject is still
        // null.
        readArguments();
        bindListeners();
        populateText();
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the keyboard comes up again each time the dialog returns to the
        // foreground.
        showKeyboardDelayed();
    }

    private void bindViews(View view) {
        mRootView = view;
        finishView = (TextView)view.findViewById(R.id.tv_finish);
        clearView = (TextView) view.findViewById(R.id.tv_clear);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        inputEditText = (MaxInputEditText) view.findViewById(R.id.et_input);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            textObject = bundle.getParcelable("data_text_obj");
        }
    }

    private void populateText() {
        if (textObject != null) {
            inputEditText.setTextColor(textObject.getColor());
            inputEditText.setText(textObject.aX());
            // Puts the cursor after the existing text so typing appends to it.
            inputEditText.setSelection(inputEditText.getText().length());
        }
    }

    private void bindListeners() {
        // A tap on the background goes to onConfirmClick, which saves directly and skips the
        // 30-character check in onSubmitClick.
        mRootView.setOnClickListener(v -> {
            List<Object> list = new ArrayList<>();
            list.add(v);
            MobileDispatcher.monitorListener(list,
                    "com/selnotro/atwork/modules/image/component/ImageEditTextInputDialogFragment$$Lambda$1", "onClick",
                    "onClick(Landroid/view/View;)V");
            ImageEditTextInputDialogFragment.this.onConfirmClick(v);
        });
        cancelView.setOnClickListener(v -> {
            List<Object> list = new ArrayList<>();
            list.add(v);
            MobileDispatcher.monitorListener(list,
                    "com/selnotro/atwork/modules/image/component/ImageEditTextInputDialogFragment$$Lambda$2", "onClick",
                    "onClick(Landroid/view/View;)V");
            ImageEditTextInputDialogFragment.this.onCancelClick(v);
        });
        clearView.setOnClickListener(v -> {
            List<Object> list = new ArrayList<>();
            list.add(v);
            MobileDispatcher.monitorListener(list,
                    "com/selnotro/atwork/modules/image/component/ImageEditTextInputDialogFragment$$Lambda$3", "onClick",
                    "onClick(Landroid/view/View;)V");
            ImageEditTextInputDialogFragment.this.onClearClick(v);
        });
        finishView.setOnClickListener(v -> {
            List<Object> list = new ArrayList<>();
            list.add(v);
            MobileDispatcher.monitorListener(list,
                    "com/selnotro/atwork/modules/image/component/ImageEditTextInputDialogFragment$$Lambda$4", "onClick",
                    "onClick(Landroid/view/View;)V");
            ImageEditTextInputDialogFragment.this.onSubmitClick(v);
        });

        // Caps input at 30, the same limit onSubmitClick checks.
        inputEditText.setMaxInput(30, true);
    }

    void onConfirmClick(View view) {
        goSave();
    }

    void onCancelClick(View view) {
        KeyboardUtil.hideKeyboard(getActivity(), inputEditText);
        dismissAllowingStateLoss();
    }

    void onClearClick(View view) {
        inputEditText.setText("");
    }

    void onSubmitClick(View view) {
        // Counts with StringUtils.countChars rather than length(). Above 30 it shows a toast and
        // leaves the dialog open for further editing.
        if (30 < StringUtils.countChars(inputEditText.getText().toString())) {
            ToastUtils.showToast(R.string.edit_text_letter_max);
        } else {
            goSave();
        }

    }

    private void goSave() {
        textObject.setText(inputEditText.getText().toString());
        // Passes false for empty input and true otherwise.
        textObject.g(StringUtils.isEmpty(inputEditText.getText().toString()) ? false : true);
        // Commits only after both setters, so the object receives the text and the flag together.
        textObject.commit();

        // Hides the keyboard before dismissing; the same order is used in onCancelClick.
        KeyboardUtil.hideKeyboard(getActivity(), inputEditText);
        dismissAllowingStateLoss();
    }

    private void showKeyboardDelayed() {
        inputEditText.setFocusable(true);
        // Waits 100 ms, posting on the activity's decor view, before asking for the keyboard.
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                showKeyboard();
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        }, 100);
    }

    void showKeyboard() {
        // The delayed task can run after the fragment is detached. getActivity() would then return
        // null, so the task does nothing.
        if (isAdded()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                inputEditText.requestFocus();
                // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which goSave
                // and onCancelClick do through KeyboardUtil.
                imm.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Fires on every dismissal, including Cancel, so the editor refreshes even when nothing
        // was saved.
        ImageEditFragment.sendRefreshBroadcast();
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }
}
