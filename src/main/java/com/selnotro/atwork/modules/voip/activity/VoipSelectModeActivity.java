package com.selnotro.atwork.modules.voip.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.voip.history.VoipSelectModeFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Choosing a voice or a video call for the people handed in (the logged-in user among them):
 * hosts VoipSelectModeFragment, which reads "DATA_USER_SELECTED" (the people) and, when the
 * call is for a chat, "DATA_SESSION_INFO" and "DATA_DISCUSSION_ORG_CODE".
 */
public class VoipSelectModeActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, List<? extends ShowListItem> users) {
        Intent intent = new Intent(context, VoipSelectModeActivity.class);
        intent.putParcelableArrayListExtra("DATA_USER_SELECTED", new ArrayList<ShowListItem>(users));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new VoipSelectModeFragment();
    }
}
