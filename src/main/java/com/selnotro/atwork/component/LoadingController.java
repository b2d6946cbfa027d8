/*
 * Drives a LoadingDialog by posting what-codes to a Handler: 0 shows the dialog with the current
 * message, 1 dismisses it. showMessage writes the shared message field and then sends 0, and the
 * handler reads that field only when it handles the message, so the last text set before handling
 * wins. A non-cancelable show can arm a Timer that posts a dismiss when the timeout runs out;
 * dismiss, or a newer timeout, cancels it first.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selnotro.atwork.infrastructure.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingController {
	
	private Context context;
	
	private String message = "";
	
	private LoadingDialog loadingDialog = null;
	
	private Timer timer;
	
	private TimerTask timerTask;
	
	/**
	 * new Handler() binds to the Looper of the thread that constructs this controller, so every
	 * dialog call runs on that thread.
	 */
	private DialogHandler handler = new DialogHandler();
	
	public LoadingController(Context context) {
		this.context = context;
		this.loadingDialog = new LoadingDialog(context);
	}
	
	public void show(int messageId) {
		this.showMessage(this.context.getString(messageId));
	}
	
	public void showMessage(String message) {
		this.message = message;
		this.handler.sendEmptyMessage(0);
	}
	
	public void show() {
		this.showMessage("");
	}
	
	public void show(boolean cancelable) {
		// The 30000 ms timeout is armed only when cancelable is false; a cancelable dialog stays
		// up until dismissed.
		this. showWithTimeout(cancelable, 30000);		
	}
	
	public void showWithTimeout(boolean cancelable, long timeout) {
		if(!cancelable && 0 < timeout) {
			this.scheduleTimeout(timeout);
		}		
		this.handler.obtainMessage(0, cancelable).sendToTarget();
		this.showMessage("");
	}
	
	public void dismiss() {
		this.cancelTimeout();
		this.handler.sendEmptyMessage(1);
	}

	private synchronized void cancelTimeout() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			timerTask = null;
		}
	}

	private synchronized void scheduleTimeout(long timeout) {
		cancelTimeout();
		final Timer currentTimer = new Timer();
		timer = currentTimer;
		timerTask = new TimerTask() {
			@Override
			public void run() {
				synchronized (LoadingController.this) {
					// Only the timer that is still current posts the dismiss. A task whose timer
					// was replaced by a later scheduleTimeout, or cleared by cancelTimeout, sees a
					// different reference and leaves the dialog and the fields alone.
					if (timer == currentTimer) {
						if (loadingDialog != null && handler != null) {
							handler.obtainMessage(1).sendToTarget();
						}
						timer = null;
						timerTask = null;
					}
				}
				currentTimer.cancel();
			}
		};
		currentTimer.schedule(timerTask, timeout);
	}
	
	public class DialogHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				loadingDialog.setIndeterminate(true);
				loadingDialog.setMessage(message);
				// msg.obj holds the cancelable flag only when sent from showWithTimeout; a plain
				// showMessage leaves the dialog's cancelability as it was.
				if (msg.obj != null && msg.obj instanceof Boolean) {
					loadingDialog.setCancelable((Boolean)msg.obj);
				}
				LogUtil.e("dialogShow",""+System.currentTimeMillis());
				try {
					loadingDialog.show();
				}catch (Exception e){
					e.printStackTrace();
				}

				break;
			case 1: {
				try {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
			}
		}
		
	}
	
}
