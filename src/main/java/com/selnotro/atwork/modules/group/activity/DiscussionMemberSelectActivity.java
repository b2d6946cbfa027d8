/*
 * Builds launch intents for a single-fragment activity that hosts DiscussionMemberSelectFragment,
 * and slides to the right when the user backs out. The discussion id, select mode and removal flag
 * travel as intent extras. Any preselected items are placed in
 * UserSelectActivity.SelectedItemsHolder before the intent is returned.
 */
package com.selnotro.atwork.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.modules.group.discussion.DiscussionMemberSelectFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.util.List;

/**
 * Member Select Activity
 *
 *
 */
public class DiscussionMemberSelectActivity extends SingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new DiscussionMemberSelectFragment();
    }


    /**
     * This overload passes no items and false for isAllowedRemoved, so the holder keeps its
     * current contents and removal is off.
     */
    public static Intent newIntent(Context context, String discussionId, int selectMode) {
        return newIntent(context, null, false, discussionId, selectMode);
    }

    /**
     * Same as the full form, with isAllowedRemoved fixed to false.
     */
    public static Intent newIntent(Context context, @Nullable List<? extends ShowListItem> items, String discussionId, int selectMode) {
        return newIntent(context, items, false, discussionId, selectMode);
    }

    public static Intent newIntent(Context context, @Nullable List<? extends ShowListItem> items, boolean isAllowedRemoved, String discussionId, int selectMode) {
        // Preselected items go into the shared UserSelectActivity.SelectedItemsHolder, not into the
        // intent. A null or empty list leaves whatever the cache already holds.
        if (!CollectionUtils.isEmpty(items)) {
            UserSelectActivity.SelectedItemsHolder.setSelectedItems(items);
        }

        Intent i = new Intent();
        // The keys are literal strings, so whatever reads these extras has to use exactly the same
        // names.
        i.putExtra("DATA_DISCUSSION_ID", discussionId);
        i.putExtra("DATA_SELECT_MODE", selectMode);
        i.putExtra("DATA_SELECTED_IS_ALLOWED_REMOVED", isAllowedRemoved);
        i.setClass(context, DiscussionMemberSelectActivity.class);
        return i;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed, which by default finishes the activity, so the slide
        // applies to that exit.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
