package com.selnotro.atwork.modules.voip.activity.agora;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.helper.VoipCallHelper;
import com.selnotro.atwork.helper.VoipCallManager;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.voip.activity.CallActivity;
import com.selnotro.atwork.modules.voip.agora.AgoraCallFragment;
import com.selnotro.atwork.modules.voip.meeting.AgoraMeetingController;
import com.selnotro.atwork.modules.voip.service.CallService;

import java.lang.ref.WeakReference;

/**
 * The call screen of the Agora engine; hosts AgoraCallFragment, which hears the call's state from
 * VoipCallManager. Extras: "extra_voip_type" (VoipType), "extra_start_from_outside" (back from the
 * float window or the notice), "extra_inviter" (who called, for an incoming group call).
 */
public class AgoraCallActivity extends CallActivity {

    public static final int REQUEST_INVITE = 10;

    private static WeakReference<AgoraCallActivity> sCurrent = new WeakReference<>(null);

    /** The engine's channel is joined again after the link dropped, until the screen gives up. */
    private static volatile boolean sNeedReconnect = true;

    private AgoraCallFragment mFragment;

    public static Intent newIntent(Context context) {
        return new Intent(context, AgoraCallActivity.class);
    }

    /** The call screen shown now; null when none is. */
    public static Activity getCurrent() {
        return sCurrent.get();
    }

    public static boolean isNeedReconnect() {
        return sNeedReconnect;
    }

    public void setNeedReconnect(boolean needReconnect) {
        sNeedReconnect = needReconnect;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sCurrent = new WeakReference<>(this);
        if (!getIntent().getBooleanExtra("extra_start_from_outside", false)) {
            sNeedReconnect = true;
        }
        // Back from the float window: the window goes and the screen hears the call again.
        CallService.killFloatView();
        VoipCallHelper.getInstance().getVoipConfig().setEnabled(false);
        Fragment fragment = getSupportFragmentManager().findFragmentById(com.selnotro.atwork.R.id.fragmentContainer);
        if (fragment instanceof AgoraCallFragment) {
            mFragment = (AgoraCallFragment) fragment;
        }
        VoipCallManager.getInstance().setStateListener(mFragment);
    }

    @Override
    protected Fragment createFragment() {
        mFragment = new AgoraCallFragment();
        return mFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_INVITE == requestCode && RESULT_OK == resultCode
                && VoipCallManager.getInstance().getEventListener() instanceof AgoraMeetingController) {
            ((AgoraMeetingController) VoipCallManager.getInstance().getEventListener())
                    .inviteSelected(UserSelectActivity.SelectedItemsHolder.getSelectedItems());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sCurrent.get() == this) {
            sCurrent.clear();
        }
        if (VoipCallManager.getInstance().getStateListener() == mFragment) {
            VoipCallManager.getInstance().setStateListener(null);
        }
    }
}
