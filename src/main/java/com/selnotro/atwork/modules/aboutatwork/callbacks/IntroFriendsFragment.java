/*
 * Shows a QR code for introducing the app to friends. Once the activity exists, onActivityCreated
 * encodes the domain settings' workplusUrl directly when it is set. Otherwise loadQrCode posts a
 * request to the personal QR endpoint on the ThreadPool executor and encodes the returned content
 * back on the main thread. Either path renders a 300 by 300 image into qrCodeView, which
 * onViewCreated binds first.
 */
package com.selnotro.atwork.modules.aboutatwork.callbacks;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.g2.JSONObjectInjector;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.helper.ResponseBodyReader;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.qrcode.core.encode.QrCodeLoader;
import com.selnotro.atwork.support.BaseFragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class IntroFriendsFragment extends BaseFragment{
    public static final String TAG = IntroFriendsFragment.class.getSimpleName();

    private ImageView qrCodeView;
    private ImageView backView;
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setListeners();
        // The title is set after bindViews because titleView is null until then.
        titleView.setText(R.string.intro_friends);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DomainSettings domainSettings = BaseApplication.getDomainSettings();
        // Example: settings that are present with a non-empty workplusUrl skip the network
        // entirely; null settings or an empty URL fall through to the server request.
        if (null != domainSettings && !TextUtils.isEmpty(domainSettings.workplusUrl)) {
            QrCodeLoader qrCodeLoader = new QrCodeLoader(mActivity);
            qrCodeLoader.load(domainSettings.workplusUrl, qrCodeView, 300, 300);
        } else {
            loadQrCode();
        }

    }

    public void loadQrCode() {
        AccountManager am = AccountManager.getInstance();
        // The endpoint URL is the configured personal QR format filled with the app key and the
        // logged-in user id, resolved on the calling thread before the task starts.
        String url = String.format(ApiConfig.getInstance().getPersonalQrUrlFormat(), AppConfig.appKey, am.getLoginUserId(mActivity));

        AsyncTask challengeTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                MobileDispatcher.IxnodorThreadStart();
                String content = fetchContent((Void[]) params);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return content;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Runs on the main thread after doInBackground, so the image view can be updated
                // here.
                showQrCode((String) result);
            }


            protected String fetchContent(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                // Starts as empty so that any failure in the request or parsing, caught below,
                // yields an empty string rather than null.
                String content = "";

                try {
                    JSONObject postObj = JSONObjectInjector.JSONObjectInjector("com/selnotro/atwork/modules/aboutatwork/fragment/IntroFriendsFragment$1", "doInBackground");
                    // The request body asks for the QR content in "url" format.
                    postObj.put("format", "url");
                    String responseStr = ResponseBodyReader.readResult(HttpClient.getInstance().postHttp(url, postObj.toString()).result);
                    JSONObject responseObj = JSONObjectInjector.JSONObjectInjector(responseStr, "com/selnotro/atwork/modules/aboutatwork/fragment/IntroFriendsFragment$1", "doInBackground");
                    // optString returns an empty string when the response has no "content" key,
                    // which showQrCode treats the same as a failed request.
                    content = responseObj.optString("content");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return content;
            }

            protected void showQrCode(String content) {
                super.onPostExecute(content);
                // An empty result, whether from a caught exception or a missing field, shows a
                // short toast and leaves the image view unchanged.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(mActivity, "Failed to load QR code", Toast.LENGTH_SHORT).show();
                    return;
                }
                QrCodeLoader qrCodeLoader = new QrCodeLoader(mActivity);
                qrCodeLoader.load(content, qrCodeView, 300, 300);
            }
        };
        // Runs on the app's ThreadPool executor rather than the AsyncTask default; the empty Void
        // array matches the cast in doInBackground.
        challengeTask.executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    private void bindViews(View view) {
        qrCodeView = (ImageView) view.findViewById(R.id.iv_qrcode);
        titleView = (TextView) view.findViewById(R.id.title_bar_common_title);
        backView = (ImageView) view.findViewById(R.id.title_bar_common_back);

    }

    private void setListeners() {
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list,
                        "com/selnotro/atwork/modules/aboutatwork/fragment/IntroFriendsFragment$$Lambda$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                IntroFriendsFragment.this.onBackClicked(v);
            }
        });

    }

    void onBackClicked(View v) {
        onBackPressed();
    }

    @Override
    protected boolean onBackPressed() {
        getActivity().finish();
        // The activity finishes with an in-from-left, out-to-right transition; the title-bar back
        // icon reaches this through onBackClicked.
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        return false;
    }
}
