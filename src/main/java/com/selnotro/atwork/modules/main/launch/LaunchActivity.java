package com.selnotro.atwork.modules.main.launch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.selnotro.atwork.modules.ad.activity.StartAdActivity;
import com.selnotro.atwork.modules.ad.manager.AdManager;
import com.selnotro.atwork.support.BaseActivity;

/**
 * The app's launcher: the start-page ads when the current org has some, else straight on to
 * login or the main screen (StartupNavigator).
 */
public class LaunchActivity extends BaseActivity {

    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AdManager.getInstance().hasStartAds(this)) {
            startActivity(new Intent(this, StartAdActivity.class));
            finish();
        } else {
            StartupNavigator.getInstance().navigate(this, mHandler, 0);
        }
    }
}
