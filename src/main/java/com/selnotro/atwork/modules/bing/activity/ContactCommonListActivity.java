/*
 * Opens the member list of a bing. newIntent packs the mode, the chat type, an id and an org code
 * into four extras. createFragment returns a new ContactCommonListFragment, without arguments.
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.modules.bing.fragment.ContactCommonListFragment;
import com.selnotro.atwork.modules.bing.model.BingSelectMode;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The members of a bing (ContactCommonListFragment): shown (SHOW) or picked to @ (SELECT).
 */
public class ContactCommonListActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, BingSelectMode mode, ChatType type, String id, String orgCode) {
        Intent intent = new Intent();
        intent.setClass(context, ContactCommonListActivity.class);
        intent.putExtra("DATA_MODE", mode);
        intent.putExtra("DATA_TYPE", type);
        // The id is stored under "DATA_KEY_ID", next to the chat type it belongs with in
        // "DATA_TYPE".
        intent.putExtra("DATA_KEY_ID", id);
        intent.putExtra("DATA_ORG_CODE", orgCode);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // Nothing is copied into fragment arguments here, so the four extras travel only on the
        // activity's intent.
        return new ContactCommonListFragment();
    }
}
