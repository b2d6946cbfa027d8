/*
 * Hosts a MultiPartDetailFragment for one MultipartChatMessage, which newIntent places in the
 * intent under DATA_MULTIPART_MSG.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.modules.chat.detail.MultiPartDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class MultiPartDetailActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, MultipartChatMessage chatMessage) {
        Intent intent = new Intent();
        intent.setClass(context, MultiPartDetailActivity.class);
        intent.putExtra("DATA_MULTIPART_MSG", chatMessage);

        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // Built without arguments, so the multipart message is carried only by the activity's
        // intent extra.
        return new MultiPartDetailFragment();
    }



}
