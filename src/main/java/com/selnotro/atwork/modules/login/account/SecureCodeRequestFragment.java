/*
 * Fragment that only inflates the phone secure-code request layout; it binds no views and attaches
 * no listeners of its own.
 */
package com.selnotro.atwork.modules.login.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.R;
import com.selnotro.atwork.support.BaseFragment;

public class SecureCodeRequestFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_request_phone_secure_code, container, false);
    }

    /**
     * Returns false and does nothing else, so a back press causes no work inside this fragment.
     */
    @Override
    protected boolean onBackPressed() {
        return false;
    }


}
