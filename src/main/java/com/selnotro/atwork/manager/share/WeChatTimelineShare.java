/*
 * Sends a ChatMessage to the WeChat timeline as a webpage card, and also acts as the SDK event
 * handler for the intent passed to handleIntent. Construction creates the IWXAPI, hands it the
 * Activity's intent and registers the app. share then runs shareWebpage on a new thread through
 * WeChatTimelineTask. The request and response callbacks only show a toast.
 */
package com.selnotro.atwork.manager.share;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixnodor.agent.app.mobile.g2.BitmapInjector;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.share.ShareTarget;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.utils.BitmapUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatTimelineShare implements ShareTarget, IWXAPIEventHandler {

	private IWXAPI api;

	private Context mContext;

	public WeChatTimelineShare(Context ctx) {
		this.mContext = ctx;
		// initApi runs here, so mContext must be an Activity whenever WeChat is installed, because
		// initApi casts it to read its intent.
		initApi();
	}

	@Override
	public void share(final ChatMessage message) {
		//在后台线程中执行操作
        new Thread(WeChatTimelineTask.create(this, message)).start();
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

        // The cover url, taken from coverMediaId when set and otherwise from mCoverUrl, is loaded
        // synchronously on the calling thread.
        thumb = ImageLoader.loadBitmapSync(imageUrl);
        if (thumb != null) {
            msg.thumbData = BitmapUtils.bitmapToJpegBytes(thumb, AppConfig.WX_THUMB_SIZE);
        } else {
            // Without a loaded cover, the bundled icon_copy_chat mipmap is decoded instead, so
            // thumbData always gets bytes converted with WX_THUMB_SIZE.
            Resources res = mContext.getResources();
            thumb = BitmapInjector.decodeResource(res, R.mipmap.icon_copy_chat, "android.graphics.BitmapFactory", "decodeResource");
            msg.thumbData = BitmapUtils.bitmapToJpegBytes(thumb, AppConfig.WX_THUMB_SIZE);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // The scene is the only difference from the session share: WXSceneTimeline targets the
        // timeline instead of a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    private void initApi() {
		//初始化Api类
		api = WXAPIFactory.createWXAPI(mContext, AppConfig.WX_APP_ID, true);
		LogUtil.e("WX", "WX_APP_Id=" + AppConfig.WX_APP_ID);

		// If WeChat is not installed, a toast shows and neither handleIntent nor registerApp runs,
		// yet api stays set for later sendReq calls. Otherwise handleIntent passes any SDK request
		// or response in the Activity's intent to onReq or onResp on this object.
		if(!api.isWXAppInstalled()){
            ToastUtils.showToast(mContext.getString(R.string.wx_not_avaliable));
		}
		else {
			//将应用的appId注册到微信
			api.handleIntent(((Activity) mContext).getIntent(), this);
			api.registerApp(AppConfig.WX_APP_ID);
		}
	}

	@Override
	public void onReq(BaseReq req) {
		Toast.makeText(mContext, "wxtimelineshare_request", Toast.LENGTH_LONG).show();
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		Toast.makeText(mContext, "wxtimelineshare_response", Toast.LENGTH_LONG).show();
		//回调返回的resp对象
		switch (resp.errCode) {
		default:
			break;
		}
	}

    private String buildTransaction(final String type) {
        // Yields the type followed by the current millis, or just the millis for a null type.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
