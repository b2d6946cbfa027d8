/*
 * Builds the launch intent for a screen that hosts the search fragment and carries the search
 * types to offer.
 */
package com.selnotro.atwork.modules.search.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.search.fragment.NewSearchFragment;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.io.Serializable;
import java.util.Arrays;

public class NewSearchActivity extends SingleFragmentActivity {

    /**
     * Wraps the varargs in a list from Arrays.asList, which is serializable, under the same
     * "ACTION_SEARCH_CONTENT" key the fragment reads its types from.
     */
    public static Intent createIntent(Context context, SearchType... searchTypes) {
        Intent intent = new Intent(context, NewSearchActivity.class);
        intent.putExtra("ACTION_SEARCH_CONTENT", (Serializable) Arrays.asList(searchTypes));
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new NewSearchFragment();
    }
}
