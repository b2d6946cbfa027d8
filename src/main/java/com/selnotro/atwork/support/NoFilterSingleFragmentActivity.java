/*
 * Base activity hosting one fragment, built by the subclass's createFragment, in the
 * fragmentContainer slot; unlike SingleFragmentActivity it extends BaseActivity and gives the
 * fragment no intent extras.
 */
package com.selnotro.atwork.support;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.view.WindowManager;

import com.selnotro.atwork.R;

public abstract class NoFilterSingleFragmentActivity extends BaseActivity {

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 被带到前台时直接关闭
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // No layout is set, so no fragment is created for this instance.
            finish();
        } else {
            setContentView(R.layout.activity_fragment);
            initFragment();
        }
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the FragmentManager restores the fragment, so it is looked
        // up first and created only when absent, avoiding a duplicate.
        fragment = fragmentManager.findFragmentById(R.id.fragmentContainer);
        if (fragment == null) {
            fragment = createFragment();
            fragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment's return value is ignored; super.onBackPressed runs in every case.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackPressed();
        }
        super.onBackPressed();
    }

    protected abstract Fragment createFragment();

    /**
     * requestWindowFeature must precede setContentView, so a subclass must call this before
     * super.onCreate.
     */
    public void enableFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
