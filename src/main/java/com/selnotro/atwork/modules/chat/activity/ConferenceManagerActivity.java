/*
 * Conference activity on the shared base whose createFragment also returns null.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.support.v4.app.Fragment;

public class ConferenceManagerActivity extends ChatConferenceBaseActivity {

    @Override
    protected Fragment createFragment() {
        return null;
    }

}
