/*
 * Starts composing a bing. newIntent stores the source info and, when given, the preselected
 * members as extras. createFragment returns a new NewBingFragment without arguments.
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.modules.bing.fragment.NewBingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Composes a new bing (NewBingFragment) from a chat (the source) with optional preselected
 * receivers.
 */
public class NewBingActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, BingSourceInfo sourceInfo, List<? extends Parcelable> selectedMembers) {
        Intent intent = new Intent();
        intent.setClass(context, NewBingActivity.class);
        intent.putExtra("DATA_BING_SOURCE_INFO", sourceInfo);
        // With a null list no extra is written at all, so the key is absent rather than holding an
        // empty list.
        if (null != selectedMembers) {
            // Copied into a new ArrayList because putParcelableArrayListExtra takes an ArrayList,
            // which the List parameter need not be; later changes to the caller's list do not
            // reach the intent.
            intent.putParcelableArrayListExtra("DATA_BING_SELECT_MEMBERS", new ArrayList<>(selectedMembers));
        }
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new NewBingFragment();
    }
}
