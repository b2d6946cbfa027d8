/*
 * Shows a GroupScanAddFragment for one scanned QR code result. newIntent stores the
 * WorkplusQrCodeInfo under data_group_scan_info, and onCreate copies it into qrCodeInfo before the
 * base setup. createFragment forwards it as a fragment argument under the same key, so the key
 * string must stay identical in all three places.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.api.sdk.qrcode.responseModel.WorkplusQrCodeInfo;
import com.selnotro.atwork.modules.chat.detail.GroupScanAddFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Desc: 讨论组扫描结果展示界面
 */
public class DiscussionScanAddActivity extends SingleFragmentActivity{

    private WorkplusQrCodeInfo qrCodeInfo;

    private GroupScanAddFragment scanAddFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate so that qrCodeInfo is already set if the base class
        // builds the fragment during its own onCreate.
        qrCodeInfo = getIntent().getParcelableExtra("data_group_scan_info");
        super.onCreate(savedInstanceState);
    }

    public static Intent newIntent(Context context, WorkplusQrCodeInfo qrCodeInfo){
        Intent intent = new Intent();
        intent.setClass(context, DiscussionScanAddActivity.class);
        intent.putExtra("data_group_scan_info", qrCodeInfo);
        return intent;
    }
    @Override
    protected Fragment createFragment() {
        scanAddFragment = new GroupScanAddFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("data_group_scan_info", qrCodeInfo);
        scanAddFragment.setArguments(arguments);
        return scanAddFragment;
    }



}
