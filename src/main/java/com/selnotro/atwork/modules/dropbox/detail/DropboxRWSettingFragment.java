/*
 * Switches a disk between read-write and read-only and saves the choice on the server right away.
 * Two rows and two switches all call save with the wanted state. save skips the request when
 * nothing would change. On success it keeps the state the server returns and redraws both switches
 * from it. The source, domain and starting state come from the fragment arguments.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.helper.ChatPushService;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtils;

/**
 * Two exclusive choices: every member may change the disk (read-write), or only the owner and the
 * admins (read-only for the others). A choice is saved on the server at once.
 */
public class DropboxRWSettingFragment extends BaseFragment {

    private String mSourceId;
    private String mDomainId;
    private Dropbox.SourceType mSourceType;
    /**
     * Last known state: it starts from the arguments (false when absent) and is replaced only by
     * the server's answer.
     */
    private boolean mReadOnly;

    private WorkplusSwitchCompat mReadWriteSwitch;
    private WorkplusSwitchCompat mReadOnlySwitch;
    private LoadingController mLoading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dropbox_rw_setting, container, false);
        Bundle args = getArguments();
        mSourceId = args.getString("KEY_INTENT_SOURCE_ID");
        mDomainId = args.getString("KEY_INTENT_DOMAIN_ID");
        mSourceType = (Dropbox.SourceType) args.getSerializable("KEY_INTENT_SOURCE_TYPE");
        mReadOnly = args.getBoolean("KEY_INTENT_READ_ONLY", false);

        ((TextView) view.findViewById(R.id.title_name)).setText(R.string.dropbox_rw_setting);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> onBackPressed());
        mReadWriteSwitch = (WorkplusSwitchCompat) view.findViewById(R.id.read_write_switch);
        mReadOnlySwitch = (WorkplusSwitchCompat) view.findViewById(R.id.read_only_switch);
        view.findViewById(R.id.read_write_layout).setOnClickListener(RwSettingReadWriteClickListener.create(this));
        view.findViewById(R.id.read_only_layout).setOnClickListener(RwSettingReadOnlyClickListener.create(this));
        // Both the rows and the switches call save, so tapping either part of a row has the same
        // effect.
        mReadWriteSwitch.setOnClickNotPerformToggle(RwSettingReadWriteToggleListener.create(this));
        mReadOnlySwitch.setOnClickNotPerformToggle(RwSettingReadOnlyToggleListener.create(this));
        mLoading = new LoadingController(getActivity());
        showSetting();
        return view;
    }

    private void showSetting() {
        // Within this class the switches are set only here, from one flag, so exactly one of them
        // is checked.
        mReadWriteSwitch.setChecked(!mReadOnly);
        mReadOnlySwitch.setChecked(mReadOnly);
    }

    void onReadWriteClick(View view) {
        save(false);
    }

    void onReadOnlyClick(View view) {
        save(true);
    }

    void onReadWriteSwitchClick() {
        save(false);
    }

    void onReadOnlySwitchClick() {
        save(true);
    }

    private void save(final boolean readOnly) {
        // Choosing the state already in place, e.g. read-only while mReadOnly is true, sends no
        // request and shows no loading view.
        if (readOnly == mReadOnly) {
            return;
        }
        mLoading.show();
        ChatPushService.getInstance().setReadOnly(getActivity(), mDomainId, mSourceType, mSourceId, readOnly, new ChatPushService.ConfigCallback() {
            @Override
            public void onSuccess(CloudDiskConfig config) {
                mLoading.dismiss();
                // Takes config.mReadOnly rather than the requested value, so the page shows what
                // the server stored. The value is kept even when the fragment is detached; only
                // the redraw and toast need it attached.
                mReadOnly = config.mReadOnly;
                if (isAdded()) {
                    showSetting();
                    ToastUtils.showToast(R.string.setting_success);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                mLoading.dismiss();
                // Code 204003 shows its own toast. On any error, mReadOnly and the switches stay
                // as they were.
                if (204003 == errorCode) {
                    ToastUtils.showToast(R.string.no_right_ops_this_folder);
                } else {
                    ErrorHandler.handleError(ErrorHandler.ErrorType.Dropbox, errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return true;
    }
}
