/*
 * Shows the name and avatar of the User passed as an extra, and asks QrCodeService for that user's
 * QR code; the bitmap goes into the image view when the callback answers. Request errors go to
 * ErrorHandler, and the title-bar back button closes the screen.
 */
package com.selnotro.atwork.modules.aboutme.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.qrcode.QrCodeService;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ImageLoader;

/**
 * The user's personal QR code, which others scan to add the user; the server makes it.
 */
public class PersonalQrcodeActivity extends AtworkBaseActivity implements View.OnClickListener {

    private static final String EXTRA_USER = "EXTRA_USER";

    public static Intent createIntent(Context context, User user) {
        Intent intent = new Intent(context, PersonalQrcodeActivity.class);
        intent.putExtra(EXTRA_USER, user);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_qrcode);
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.my_qrcode);
        findViewById(R.id.title_bar_common_back).setOnClickListener(this);
        final ImageView qrcodeView = (ImageView) findViewById(R.id.iv_personal_qrcode);
        // The extra may be absent; the name and avatar then keep their layout defaults, and the QR
        // code is still requested, with a null user id.
        User user = getIntent().getParcelableExtra(EXTRA_USER);
        if (null != user) {
            ((TextView) findViewById(R.id.tv_personal_qrcode_name)).setText(user.getShowName());
            ImageLoader.displayImage(user.mAvatar, (ImageView) findViewById(R.id.iv_personal_qrcode_avatar), ImageLoader.defaultPhotoOptions());
        }
        // qrcodeView is final so the anonymous callback can reach it. survivalSeconds is not used:
        // the bitmap is shown as delivered.
        QrCodeService.getInstance().requestPersonalQrCode(this, null == user ? null : user.mUserId, new QrCodeService.PersonalQrCodeCallback() {
            @Override
            public void onQrCode(Bitmap qrCode, long survivalSeconds) {
                qrcodeView.setImageBitmap(qrCode);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The title-bar back button is the only view given this listener, so every click here
        // closes the screen.
        finish(true);
    }
}
