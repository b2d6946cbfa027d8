/*
 * Hosts the red-envelope detail screen, passing the chosen RedEnvelopeMessage through the launch
 * intent and painting the status bar a fixed red.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeMessage;
import com.selnotro.atwork.modules.wallet.fragment.RedEnvelopeDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;
import com.selnotro.atwork.utils.statusbar.StatusBarUtil;

public class RedEnvelopeDetailActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, RedEnvelopeMessage redEnvelopeMessage) {
        Intent intent = new Intent(context, RedEnvelopeDetailActivity.class);
        // The key is a literal string rather than a shared constant, so any reader of this extra
        // must spell "DATA_RED_ENVELOPE_MESSAGE" exactly the same way.
        intent.putExtra("DATA_RED_ENVELOPE_MESSAGE", redEnvelopeMessage);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new RedEnvelopeDetailFragment();
    }

    @Override
    public void changeStatusBar() {
        // The hex color is parsed on every call instead of being read from a color resource.
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#C73E41"));
    }
}
