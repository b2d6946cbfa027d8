/*
 * Hosts a MsgContentDetailFragment for one PostMessage, which newIntent stores in the intent under
 * the extra key DATA_MESSAGE.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.modules.chat.detail.MsgContentDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class MsgContentDetailActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, PostMessage postMessage) {
        Intent intent = new Intent(context, MsgContentDetailActivity.class);
        intent.putExtra("DATA_MESSAGE", postMessage);

        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // The fragment gets no arguments here, so the message exists only as the activity's intent
        // extra.
        return new MsgContentDetailFragment();
    }



}
