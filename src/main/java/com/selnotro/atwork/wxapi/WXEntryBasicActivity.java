package com.selnotro.atwork.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.selnotro.atwork.R;
import com.selnotro.atwork.cordova.plugin.PayPlugin;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.utils.PluginResultUtils;
import com.selnotro.atwork.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The screen WeChat opens to hand back the result of a request of the app (WXEntryActivity for
 * shares, WXPayEntryActivity for payments): a payment's result goes to the web page that asked
 * for it (PayPlugin's pending callback), a share's result is shown. It shows nothing itself and
 * closes at once.
 */
public class WXEntryBasicActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A payment was registered under the app id it carried; anything else uses the app's.
        String appId = PayPlugin.getAppId();
        if (TextUtils.isEmpty(appId)) {
            appId = AppConfig.WX_APP_ID;
        }
        api = WXAPIFactory.createWXAPI(this, appId, false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    /**
     * WeChat asks nothing of the app.
     */
    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (ConstantsAPI.COMMAND_PAY_BY_WX == resp.getType()) {
            onPayResult(resp);
        } else if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == resp.getType()) {
            onShareResult(resp);
        }
        finish();
    }

    /**
     * Answers the web page's pending wxPay call once: success with {errCode, errStr} when paid,
     * else an error with the reason; the pending call is released either way.
     */
    void onPayResult(BaseResp resp) {
        CallbackContext callbackContext = PayPlugin.getPendingCallback();
        if (null != callbackContext) {
            if (BaseResp.ErrCode.ERR_OK == resp.errCode) {
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("errCode", resp.errCode);
                result.put("errStr", resp.errStr);
                PluginResultUtils.sendSuccess(result, callbackContext);
            } else if (BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode) {
                PluginResultUtils.sendError(getString(R.string.wx_pay_cancelled), callbackContext);
            } else {
                PluginResultUtils.sendError(TextUtils.isEmpty(resp.errStr) ? getString(R.string.wx_pay_failed, resp.errCode) : resp.errStr, callbackContext);
            }
        }
        PayPlugin.release();
    }

    void onShareResult(BaseResp resp) {
        if (BaseResp.ErrCode.ERR_OK == resp.errCode) {
            ToastUtils.showToast(R.string.share_success);
        } else if (BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode) {
            ToastUtils.showToast(R.string.wx_share_cancelled);
        } else {
            ToastUtils.showToast(R.string.wx_share_failed);
        }
    }
}
