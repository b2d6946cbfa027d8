/*
 * Shows the confirm screen for a scanned login code and sends the user's choice through
 * QrCodeService.submitQrAction. The back arrow, system back and Cancel all send the cancel action,
 * and the submitting flag lets only one request be in flight at a time. On success the screen
 * closes; on error it closes only for a cancel, so a failed confirm stays open and can be tried
 * again.
 */
package com.selnotro.atwork.modules.qrcode.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.qrcode.QrCodeService;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtils;

/**
 * Confirms a login on the web (or desktop) client whose QR code was scanned: "Log in" sends the
 * confirm action for the code, "Cancel" the cancel action; the screen closes either way.
 */
public class QrLoginActivity extends AtworkBaseActivity {

    private static final String DATA_QRCODE_ID = "data_qrcode_id";

    private static final String DATA_FROM = "data_from";

    public static final String ACTION_CONFIRM = "CONFIRM";

    public static final String ACTION_CANCEL = "CANCEL";

    /**
     * Read once in onCreate and reused by every submit.
     */
    private String qrcodeId;

    /**
     * Set before each request and cleared only on error; after success the activity finishes, so
     * it is never reset there.
     */
    private boolean submitting = false;

    public static Intent newIntent(Context context, String qrcodeId, String from) {
        Intent intent = new Intent(context, QrLoginActivity.class);
        intent.putExtra(DATA_QRCODE_ID, qrcodeId);
        intent.putExtra(DATA_FROM, from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_login);
        qrcodeId = getIntent().getStringExtra(DATA_QRCODE_ID);

        TextView titleView = findViewById(R.id.title_bar_common_title);
        titleView.setText(R.string.qrcode_login_title);
        TextView tipView = findViewById(R.id.qr_login_tip);
        tipView.setText(getString(R.string.qrcode_login_tip, getString(R.string.app_name)));

        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> submit(ACTION_CANCEL));
        findViewById(R.id.qr_login_confirm).setOnClickListener(v -> submit(ACTION_CONFIRM));
        findViewById(R.id.qr_login_cancel).setOnClickListener(v -> submit(ACTION_CANCEL));
    }

    void submit(final String action) {
        if (submitting) {
            return;
        }
        submitting = true;
        QrCodeService.getInstance().submitQrAction(this, qrcodeId, action, new QrCodeService.SuccessCallback() {
            @Override
            public void success() {
                // Only a confirm gets the success toast; a cancel just closes.
                if (ACTION_CONFIRM.equals(action)) {
                    ToastUtils.showToast(R.string.qrcode_login_success);
                }
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                submitting = false;
                ErrorHandler.handleError(ErrorHandler.ErrorType.Qrcode, errorCode, errorMsg);
                if (ACTION_CANCEL.equals(action)) {
                    finish();
                }
            }
        });
    }

    /**
     * Replaces the default close, so pressing back also sends the cancel action, and repeated
     * presses while a request runs are ignored by the flag in submit.
     */
    @Override
    public void onBackPressed() {
        submit(ACTION_CANCEL);
    }
}
