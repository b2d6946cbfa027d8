/*
 * Hosts a ScanResultFragment showing a scanned text: createIntent stores the text as an extra,
 * onCreate reads it back, and createFragment passes it on as a fragment argument. The key
 * data_result_content is also written as a literal in the fragment, so both must change together.
 */
package com.selnotro.atwork.modules.qrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.qrcode.result.ScanResultFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class ScanResultActivity extends SingleFragmentActivity {

    private static final String DATA_RESULT_CONTENT = "data_result_content";

    private String resultContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so resultContent is already set if the base class calls
        // createFragment there; a missing extra leaves it null.
        if (getIntent() != null) {
            resultContent = getIntent().getStringExtra(ScanResultActivity.DATA_RESULT_CONTENT);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        ScanResultFragment fragment = new ScanResultFragment();

        Bundle bundle = new Bundle();
        bundle.putString(DATA_RESULT_CONTENT, resultContent);

        fragment.setArguments(bundle);
        return fragment;
    }

    public static Intent createIntent(Activity activity, String resultContent){
        Intent intent = new Intent(activity, ScanResultActivity.class);
        intent.putExtra(DATA_RESULT_CONTENT, resultContent);
        return intent;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

}
