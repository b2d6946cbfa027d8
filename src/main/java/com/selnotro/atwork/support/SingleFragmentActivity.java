/*
 * Base activity hosting one subclass-built fragment in the fragmentContainer slot, created once
 * and reused across recreation, with the intent extras as its arguments and first claim on the
 * back key.
 */
package com.selnotro.atwork.support;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.selnotro.atwork.R;

public abstract class SingleFragmentActivity extends AtworkBaseActivity {
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        initFragment();
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = fragmentManager.findFragmentById(R.id.fragmentContainer);
        if (fragment == null) {
            fragment = createFragment();
            // Arguments must be set before the fragment is added, so this runs ahead of the
            // commit.
            attachIntentArguments();
            fragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment)
                    .commit();
        }
    }

    private void attachIntentArguments() {
        Bundle args = getIntent().getExtras();
        // Arguments set in createFragment take precedence; extras are not merged into them.
        if (args != null && fragment.getArguments() == null) {
            fragment.setArguments(args);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For a BaseFragment, super.onKeyDown is skipped and the fragment's return value becomes
        // the result; other keys and fragments fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                fragment instanceof BaseFragment) {
            return ((BaseFragment) fragment).onBackPressed();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected abstract Fragment createFragment();

}
