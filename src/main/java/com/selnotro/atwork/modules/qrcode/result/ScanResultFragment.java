/*
 * Shows a scanned text under a fixed title and a tip naming the app. The text arrives as the
 * data_result_content argument, is turned into a spannable by BurnStateManager and is placed in a
 * TextView. The title bar's back button and the back key both finish the host activity.
 */
package com.selnotro.atwork.modules.qrcode.result;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.support.BaseFragment;

public class ScanResultFragment extends BaseFragment {

    private static final String TAG = ScanResultFragment.class.getSimpleName();


    private TextView titleView;
    private ImageView backButton;
    private String resultContent;

    private TextView resultTipView;
    private TextView resultView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scan_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: bindViews must fill backButton before setListeners uses it, and
        // readArguments must set resultContent before the result text is built.
        bindViews(view);
        setListeners();
        readArguments();

        titleView.setText(R.string.qrcode_result);
        resultTipView.setText(getString(R.string.qrcode_result_tip, getString(R.string.app_name)));
        resultView.setText(BurnStateManager.getInstance().buildSpannableText(mActivity, resultView, resultContent));

    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title_bar_common_title);
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);

        resultTipView = (TextView) view.findViewById(R.id.tv_result_tip);
        resultView = (TextView) view.findViewById(R.id.tv_result);
    }

    private void setListeners() {
        backButton.setOnClickListener(ResultBackClickListener.create(this));
    }

    void onBackClick(View v){
        onBackPressed();
    }

    @Override
    protected boolean onBackPressed() {
        // Finishes the whole host activity; onBackClick routes the title-bar button here too.
        mActivity.finish();
        return false;
    }

    private void readArguments() {
        // Bundle.getString with a default also returns the empty string when the stored value is
        // null, as when the activity's intent had no extra.
        resultContent = getArguments().getString("data_result_content", "");
    }


}
