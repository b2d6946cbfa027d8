/*
 * Shows a one-field page that either creates a folder or renames a file or folder, chosen by the
 * Action in the fragment arguments. onCreateView reads the action and, for a rename, the Dropbox
 * to rename, then wires the three buttons through listener classes that call back into onOkClick,
 * onCancelClick and onClearClick. onOkClick checks the name, shows the loading view and calls
 * ChatPushService. Its success callback sends the refresh broadcast and, while the fragment is
 * still attached, sets the activity result and finishes.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.helper.ChatPushService;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Names a new folder or renames a file or folder. The changed file comes back under
 * KEY_INTENT_MODIFY_DROPBOX_CALLBACK (a list of one).
 */
public class DropboxModifyActions extends BaseFragment {

    /**
     * Arguments key for the Action; when it is missing or null, the NewFolder default below stays
     * in force.
     */
    public static final String KEY_ACTION = "KEY_INTENT_MODIFY_ACTION";

    public enum Action {
        NewFolder, Rename
    }

    private Action mAction = Action.NewFolder;
    private Dropbox mDropbox;
    private EditText mNameEdit;
    private LoadingController mLoading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dropbox_modify, container, false);
        TextView title = (TextView) view.findViewById(R.id.title_name);
        mNameEdit = (EditText) view.findViewById(R.id.modify_name_edit);
        // Each listener is created with this fragment and reaches back into its package-private
        // click methods; the clear listener reports the click to the monitoring dispatcher before
        // forwarding it.
        view.findViewById(R.id.modify_ok).setOnClickListener(DropboxModifyOkClickListener.create(this));
        view.findViewById(R.id.modify_cancel).setOnClickListener(DropboxModifyCancelClickListener.create(this));
        view.findViewById(R.id.modify_clear).setOnClickListener(DropboxModifyClearClickListener.create(this));
        mLoading = new LoadingController(getActivity());

        Bundle args = getArguments();
        if (null != args && null != args.getSerializable(KEY_ACTION)) {
            mAction = (Action) args.getSerializable(KEY_ACTION);
        }
        if (Action.Rename.equals(mAction)) {
            mDropbox = args.getParcelable("KEY_INTENT_DROPBOX");
            title.setText(R.string.rename);
            mNameEdit.setText(mDropbox.mFileName);
            // Puts the cursor after the prefilled name, e.g. after the fifth character for
            // "notes", so typing appends to it.
            mNameEdit.setSelection(mNameEdit.getText().length());
        } else {
            title.setText(R.string.new_folder);
        }
        return view;
    }

    void onOkClick(View view) {
        // The name is trimmed first, so "   " counts as empty and " a " is sent as "a".
        String name = mNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(R.string.dropbox_name_empty);
            return;
        }
        // Rejects any name containing one of \ / : * ? " < > |, for example "a/b" or "x?". The
        // Java string needs four backslashes to match one literal backslash.
        if (name.matches(".*[\\\\/:*?\"<>|].*")) {
            ToastUtils.showToast(R.string.dropbox_name_invalid);
            return;
        }
        KeyboardUtil.hideKeyboard(mNameEdit);
        mLoading.show();
        ChatPushService.DropboxCallback callback = new ChatPushService.DropboxCallback() {
            @Override
            public void onSuccess(Dropbox dropbox) {
                // The loading view is dismissed before the isAdded check, so it closes even if the
                // page is gone. The refresh broadcast is also sent in that case; only the result
                // and finish need the fragment attached.
                mLoading.dismiss();
                DropboxBaseActivity.sendDataFreshBroadcast();
                if (isAdded()) {
                    ArrayList<Dropbox> changed = new ArrayList<>();
                    changed.add(dropbox);
                    Intent data = new Intent();
                    data.putParcelableArrayListExtra("KEY_INTENT_MODIFY_DROPBOX_CALLBACK", changed);
                    mActivity.setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                mLoading.dismiss();
                // Error code 204003 gets its own toast; every other code goes to ErrorHandler with
                // the Dropbox error type.
                if (204003 == errorCode) {
                    ToastUtils.showToast(R.string.no_right_ops_this_folder);
                } else {
                    ErrorHandler.handleError(ErrorHandler.ErrorType.Dropbox, errorCode, errorMsg);
                }
            }
        };
        if (Action.Rename.equals(mAction)) {
            ChatPushService.getInstance().rename(getActivity(), mDropbox, name, callback);
        } else {
            Bundle args = getArguments();
            // A new folder is placed by domain id, source type, source id and parent id, all read
            // again from the fragment arguments.
            ChatPushService.getInstance().createFolder(getActivity(), args.getString("KEY_INTENT_DOMAIN_ID"),
                    (Dropbox.SourceType) args.getSerializable("KEY_INTENT_SOURCE_TYPE"), args.getString("KEY_INTENT_SOURCE_ID"),
                    args.getString("KEY_INTENT_PARENT_ID"), name, callback);
        }
    }

    void onCancelClick(View view) {
        KeyboardUtil.hideKeyboard(mNameEdit);
        finish();
    }

    /**
     * Clears the name typed.
     */
    void onClearClick(View view) {
        mNameEdit.setText("");
    }

    @Override
    protected boolean onBackPressed() {
        // Back closes the page and reports the press as handled; no result is set on this path.
        finish();
        return true;
    }
}
