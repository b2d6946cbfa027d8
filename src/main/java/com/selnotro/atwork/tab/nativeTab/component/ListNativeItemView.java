/*
 * Renders one row of a native group and acts on taps. The constructor inflates the row layout into
 * this view and hides its switcher button. bind stores the value and sets the title, icon and an
 * optional notice badge. A click opens a web page for "url" items, or the QR scanner for "view"
 * items named QRCodeView. bind must run before any click, since handleClick reads the stored
 * value.
 */
package com.selnotro.atwork.tab.nativeTab.component;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeJson;
import com.selnotro.atwork.api.sdk.helper.LightNoticeFetcher;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksGroupValue;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.common.notice.NoticeRequest;
import com.selnotro.atwork.modules.common.notice.NoticeRequestFactory;
import com.selnotro.atwork.modules.common.component.LightNoticeItemView;
import com.selnotro.atwork.modules.main.manager.UnreadNoticeCache;
import com.selnotro.atwork.modules.qrcode.activity.QrcodeScanActivity;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.tab.click.NativeTabManager;
import com.selnotro.atwork.utils.ToastUtils;

public class ListNativeItemView extends RelativeLayout {

    public TextView nameView;
    public ImageView iconView;
    public LightNoticeItemView noticeView;
    /**
     * Set only by bind; stays null until then.
     */
    private BeeWorksGroupValue item;

    public ListNativeItemView(Context context) {
        super(context);
        initViews();
        setupClickListener();
    }

    private void setupClickListener() {
        this.setOnClickListener(NativeItemClickListener.create(this));
    }

    void handleClick(View v) {
        // Type and value checks ignore case, and any other type or view name does nothing.
        if ("url".equalsIgnoreCase(item.mType)) {
            WebViewControlAction action = WebViewControlAction.newAction().setUrl(item.mValue).setTitle(item.mTitle);
            Intent intent = WebViewActivity.createIntent(getContext(), action);
            getContext().startActivity(intent);
        }else if ("view".equalsIgnoreCase(item.mType)){
            if("QRCodeView".equalsIgnoreCase(item.mValue)){
                // While a VoIP meeting is being handled, the scanner is not opened; a toast is
                // shown instead.
                if (VoipCallUtils.isHandlingVoipMeeting()) {
                    ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
                    return;
                }
                Intent intent = QrcodeScanActivity.newIntent(getContext());
                getContext().startActivity(intent);
            }
        }

    }

    public void bind(final String groupId, BeeWorksGroupValue item, final LightNoticeItemView noticeItemView) {
        this.item = item;
        NativeTabManager.getInstance().setTitle(nameView, item.mTitle, item.mTitleI18n);
        if(!StringUtils.isEmpty(item.mNoticeUrl)){
            // The request key joins the class name, title and notice URL, so a title "Mail" with
            // URL "u" gives "BeeWorksGroupValueMailu".
            final NoticeRequest request = NoticeRequestFactory.createNoticeRequest(item.mNoticeUrl, groupId, BeeWorksGroupValue.class.getSimpleName() + item.mTitle + item.mNoticeUrl);
            // The unread state is registered for the request's sessions before the fetch, so it
            // counts even if the fetch fails.
            UnreadNoticeCache.getInstance().addUnreadToAll(request.getSessionIds(), request.getAppId());
            // The fetch is asynchronous and uses the application context. Success updates the
            // cache, then sets the badge on the view given to bind; failure changes nothing.
            LightNoticeFetcher.fetchLightNotice(request.getNoticeUrl(), AtworkApplication.appContext, new LightNoticeFetcher.LightNoticeCallback() {
                @Override
                public void onSuccess(LightNoticeJson lightNoticeJson) {
                    UnreadNoticeCache.getInstance().updateNotice(request, lightNoticeJson);
                    noticeItemView.setNotice(lightNoticeJson);
                }

                @Override
                public void fail() {

                }
            });

        }
        NativeTabManager.getInstance().setIcon(iconView, item.mIcon, 1);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout to this view, so root is this view
        // itself.
        View root = inflater.inflate(R.layout.item_beeworks_list_item, this);
        this.nameView = root.findViewById(R.id.me_function_name);
        this.iconView = root.findViewById(R.id.about_me_function_icon);
        this.noticeView = root.findViewById(R.id.me_notice_view);
        root.findViewById(R.id.me_switcher_button).setVisibility(GONE);
    }
}
