/*
 * Lets the user edit either the name or the notice of one discussion, as the mode in the arguments
 * says, and saves it through DiscussionManager. onCreate reads the discussion and the mode, and
 * onCreateView shapes and prefills the input for that mode. save writes the trimmed text into the
 * discussion before the update call and puts the old values back on error. On success, a
 * "refresh_chat_info" local broadcast goes out and the screen closes.
 */
package com.selnotro.atwork.modules.group.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;

/**
 * Edits the name (NAME_MODIFY) or the notice (DETAIL_MODIFY) of a discussion and saves it on the
 * server; the chat info screen is told to refresh.
 */
public class DiscussionModifyFragment extends BaseFragment {

    public static final String DATA_DISCUSSION = "DATA_DISCUSSION";

    public static final String DATA_MODIFY_MODE = "DATA_MODIFY_MODE";

    private static final int NAME_MAX_LENGTH = 50;

    private static final int NOTICE_MAX_LENGTH = 500;

    public enum ModifyMode {
        NAME_MODIFY, DETAIL_MODIFY
    }

    private Discussion discussion;

    /**
     * This mode is used when the arguments carry none.
     */
    private ModifyMode mode = ModifyMode.NAME_MODIFY;

    private EditText inputView;

    private View saveView;

    /**
     * This is true while an update is in flight, and save returns early meanwhile, so a second tap
     * sends no second update.
     */
    private boolean saving = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            discussion = args.getParcelable(DATA_DISCUSSION);
            ModifyMode argMode = (ModifyMode) args.getSerializable(DATA_MODIFY_MODE);
            if (argMode != null) {
                mode = argMode;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discussion_modify, container, false);
        TextView titleView = view.findViewById(R.id.title_bar_common_title);
        View backView = view.findViewById(R.id.title_bar_common_back);
        saveView = view.findViewById(R.id.title_bar_common_right_text);
        inputView = view.findViewById(R.id.discussion_modify_input);

        boolean nameMode = ModifyMode.NAME_MODIFY.equals(mode);
        titleView.setText(nameMode ? R.string.discussion_modify_name : R.string.discussion_modify_notice);
        inputView.setHint(nameMode ? R.string.discussion_modify_name_hint : R.string.discussion_modify_notice_hint);
        // A name is capped at 50 characters and a notice at 500, and the filter cuts off anything
        // past that limit.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(nameMode ? NAME_MAX_LENGTH : NOTICE_MAX_LENGTH)});
        if (nameMode) {
            inputView.setSingleLine(true);
        }
        if (discussion != null) {
            String current = nameMode ? discussion.mName : discussion.mNotice;
            // A null name or notice shows as an empty field. The cursor is then put at the end of
            // the text.
            inputView.setText(current == null ? "" : current);
            inputView.setSelection(inputView.getText().length());
        }

        backView.setOnClickListener(v -> onBackPressed());
        saveView.setOnClickListener(v -> save());
        return view;
    }

    void save() {
        // Without a discussion there is nothing to save, and a tap during a pending update is
        // ignored.
        if (discussion == null || saving) {
            return;
        }
        // The text is trimmed, so a name of only spaces counts as empty and is refused. An empty
        // notice is allowed and clears it.
        String text = inputView.getText().toString().trim();
        boolean nameMode = ModifyMode.NAME_MODIFY.equals(mode);
        if (nameMode && StringUtils.isEmpty(text)) {
            ToastUtils.showToast(R.string.discussion_modify_name_empty);
            return;
        }
        // The old values are kept because the discussion object is changed before the server
        // answers, and onError restores both.
        final String oldName = discussion.mName;
        final String oldNotice = discussion.mNotice;
        if (nameMode) {
            discussion.mName = text;
        } else {
            discussion.mNotice = text;
        }
        saving = true;
        DiscussionManager.getInstance().updateDiscussion(AtworkApplication.appContext, discussion, new DiscussionApi.SuccessCallback() {
            @Override
            public void success() {
                // saving is cleared first, so another save can run even if the fragment is no
                // longer added.
                saving = false;
                LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent("refresh_chat_info"));
                ToastUtils.showToast(R.string.discussion_modify_success);
                // The broadcast and the toast go out regardless, but the keyboard is hidden and
                // the screen finished only while the fragment is added.
                if (isAdded()) {
                    KeyboardUtil.hideKeyboard(getActivity(), inputView);
                    finish();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                saving = false;
                // Both fields are restored, though only one changed, so the object matches its
                // state before save.
                discussion.mName = oldName;
                discussion.mNotice = oldNotice;
                ErrorHandler.handleError(ErrorHandler.ErrorType.Group, errorCode, errorMsg);
            }
        });
    }

    @Override
    protected boolean onBackPressed() {
        // getActivity is null once the fragment is detached, so the keyboard is hidden only when
        // there is an activity.
        if (getActivity() != null) {
            KeyboardUtil.hideKeyboard(getActivity(), inputView);
        }
        finish();
        return false;
    }
}
