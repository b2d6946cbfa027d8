/*
 * Builds a Tencent SDK Bundle from a ChatMessage and hands it to shareToQQ with a QqAuthListener.
 * A new Tencent instance is created from the app context on each share call. The stored Activity
 * launches the share and also supplies the app name put into the Bundle.
 */
package com.selnotro.atwork.manager.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.helper.QqAuthListener;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.share.ShareTarget;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.utils.PackageUtils;
import com.selnotro.atwork.utils.ImageLoader;
import com.tencent.tauth.Tencent;

public class QqChatShare implements ShareTarget {

	private Activity mActivity;

    private Tencent mTencent;
	public QqChatShare(Activity ctx) {
		this.mActivity = ctx;
	}

	@Override
	public void share(ChatMessage message) {
        mTencent = Tencent.createInstance(AppConfig.QQ_APP_ID, AtworkApplication.appContext);

		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", message.title);
        params.putString("summary", TextUtils.isEmpty(message.summary) ? "" : message.summary);
        if (!message.url.startsWith("http") && !message.url.startsWith("https")) {
            params.putString("targetUrl", "http://" + message.url);
        } else {
            params.putString("targetUrl", message.url);
        }

        String imageUrl;
        // A cover media id, formatted by ImageLoader, wins over mCoverUrl; with neither set, no
        // imageUrl key is put.
        if (!TextUtils.isEmpty(message.coverMediaId)) {
            imageUrl = ImageLoader.formatUrl(message.coverMediaId);
        } else {
            imageUrl = message.mCoverUrl;
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            params.putString("imageUrl", imageUrl);
        }

		params.putString("appName",  PackageUtils.getAppName(mActivity));

        mTencent.shareToQQ(mActivity, params, new QqAuthListener());
	}

}
