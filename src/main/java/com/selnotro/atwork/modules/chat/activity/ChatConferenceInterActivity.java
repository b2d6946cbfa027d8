/*
 * Single-fragment activity whose createFragment returns null instead of building a fragment.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.support.v4.app.Fragment;

import com.selnotro.atwork.support.SingleFragmentActivity;

public class ChatConferenceInterActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return null;
    }

}
