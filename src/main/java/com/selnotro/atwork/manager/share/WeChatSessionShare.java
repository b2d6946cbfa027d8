/*
 * Sends a ChatMessage to a WeChat chat session as a webpage card through the WeChat open SDK. The
 * constructor creates and registers the IWXAPI right away. share then starts a thread running
 * WeChatSessionTask, which calls back into shareWebpage to load the cover and send the request
 * away from the caller's thread.
 */
package com.selnotro.atwork.manager.share;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixnodor.agent.app.mobile.g2.BitmapInjector;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.share.ShareTarget;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.utils.BitmapUtils;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatSessionShare implements ShareTarget {

	private IWXAPI api;

	private Context mContext;

	public WeChatSessionShare(Context ctx) {
		this.mContext = ctx;
		// The api field must exist before share is called. It is assigned even when WeChat is
		// missing; in that case only a toast is shown.
		initApi();
	}

	@Override
	public void share(final ChatMessage message) {
        // The cover is downloaded and the SDK request sent on a background thread.
        new Thread(WeChatSessionTask.create(this, message)).start();
	}

    /**
     * Runs on whatever thread calls it. share runs it on a background thread.
     */
    void shareWebpage(ChatMessage message) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = message.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = message.title;
        msg.description = message.summary;

        Bitmap thumb;

        String imageUrl;
        if (!TextUtils.isEmpty(message.coverMediaId)) {
            imageUrl = ImageLoader.formatUrl(message.coverMediaId);
        } else {
            imageUrl = message.mCoverUrl;
        }

        // The url comes from the formatted coverMediaId when set, otherwise from mCoverUrl, and
        // the load blocks until it returns.
        thumb = ImageLoader.loadBitmapSync(imageUrl);
        if (thumb != null) {
            msg.thumbData = BitmapUtils.bitmapToJpegBytes(thumb, AppConfig.WX_THUMB_SIZE);
        } else {
            // When no bitmap loads, the bundled icon_copy_chat mipmap is decoded instead, so
            // thumbData is set on both paths.
            Resources res = mContext.getResources();
            thumb = BitmapInjector.decodeResource(res, R.mipmap.icon_copy_chat, "android.graphics.BitmapFactory", "decodeResource");
            msg.thumbData = BitmapUtils.bitmapToJpegBytes(thumb, AppConfig.WX_THUMB_SIZE);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the tag followed by the millisecond clock value, "webpage" here.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private void initApi() {
		//初始化Api类
		api = WXAPIFactory.createWXAPI(mContext, AppConfig.WX_APP_ID);
		// When WeChat is absent, a toast shows and registerApp is skipped. api stays non-null, so
		// a later share still reaches sendReq.
		if(!api.isWXAppInstalled()){
            ToastUtils.showToast(mContext.getString(R.string.wx_not_avaliable));
		}
		else {
			//将应用的appId注册到微信
			api.registerApp(AppConfig.WX_APP_ID);
		}
	}

    private String buildTransaction(final String type) {
        // A null type yields just the millis string; otherwise the type is prefixed to it.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
