/*
 * Shares a ChatMessage to Qzone through the Tencent SDK. It builds the same title, summary and
 * target url Bundle as the QQ chat share, but sends the image as a string list. A new Tencent
 * instance is made on every share call.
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
import com.selnotro.atwork.utils.ImageLoader;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QzonePostShare implements ShareTarget {
	private Activity mActivity;

    private Tencent mTencent;
	public QzonePostShare(Activity ctx) {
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
		// The list is put even when empty, so "imageUrl" is always present and holds zero or one
		// url.
		final ArrayList<String> imageUrls = new ArrayList<>();

        String imageUrl;
        // coverMediaId, formatted by ImageLoader, takes priority over mCoverUrl.
        if (!TextUtils.isEmpty(message.coverMediaId)) {
            imageUrl = ImageLoader.formatUrl(message.coverMediaId);
        } else {
            imageUrl = message.mCoverUrl;
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            imageUrls.add(imageUrl);
        }

		params.putStringArrayList("imageUrl", imageUrls);
		params.putInt("cflag", 1);

        mTencent.shareToQzone(mActivity, params, new QqAuthListener());
	}

}
