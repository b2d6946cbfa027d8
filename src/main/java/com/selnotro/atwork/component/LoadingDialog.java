/*
 * A progress dialog with its own layout. onCreate inflates that layout, turns off the dim behind
 * the window and registers a show listener that starts spinning the loading image. setMessage only
 * stores the text; onStart copies it into the text view, so the message takes effect when the
 * dialog starts, and an empty one leaves the text view unchanged.
 */
package com.selnotro.atwork.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

public class LoadingDialog extends ProgressDialog {

	ImageView loadingImage;
	
	TextView messageView;
	
	private String mMessage;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		loadingImage = (ImageView) findViewById(R.id.loading_img);
		messageView=(TextView) findViewById(R.id.dialog_txt);
		configureWindow();
		setOnShowListener(LoadingShowListener.of(this));
	}

	void startRotation(DialogInterface dialog) {
		ImageView loadingView = (ImageView) findViewById(R.id.loading_img);
		// Pivoting at 0.5 of the image's own width and height turns it about its centre, one full
		// turn every 1000 ms, repeating forever at constant speed.
		Animation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(1000);
		anim.setInterpolator(new LinearInterpolator());
		loadingView.startAnimation(anim);
	}

	@Override
	public void onStart() {
		super.onStart();
		if(!StringUtils.isEmpty(mMessage)) {
			messageView.setText(mMessage);
		}
	}

	@Override
	public void setMessage(CharSequence message) {
		// A null message throws here, because toString is called on it.
		mMessage = message.toString();
	}
	
	private void configureWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// A dim amount of 0 leaves the content behind the dialog at full brightness.
		lp.dimAmount = 0.0f;  
		window.setAttributes(lp);
	}

}
