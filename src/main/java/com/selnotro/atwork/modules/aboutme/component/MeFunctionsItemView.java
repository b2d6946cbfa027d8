/*
 * Renders one row of the about-me function list. The constructor inflates the row layout into
 * itself and caches its child views in public fields. bindItem fills the title, icon, dagger and
 * right text from an AboutMeItem, and setSwitchState then chooses between the switch, the progress
 * spinner and the arrow. bindItem hides the progress bar, so a caller that wants the spinner must
 * call setSwitchState after bindItem.
 */
package com.selnotro.atwork.modules.aboutme.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeJson;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.aboutme.model.AboutMeItem;
import com.selnotro.atwork.modules.common.component.LightNoticeItemView;
import com.selnotro.atwork.utils.ImageLoader;

public class MeFunctionsItemView extends RelativeLayout {

    /**
     * Child views are public so callers can reach them directly; initViews sets them once.
     */
    public ProgressBar progressView;

    public TextView titleView;

    public TextView rightTextView;

    public ImageView iconView;

    public LightNoticeItemView noticeView;

    public WorkplusSwitchCompat switchView;

    public ImageView arrowView;

    public View daggerView;

    public View dividerView;

    public MeFunctionsItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children to this row, so the
        // findViewById calls below search the inflated tree.
        View view = layoutInflater.inflate(R.layout.item_about_me_functions, this);
        progressView = (ProgressBar)view.findViewById(R.id.me_progressbar);
        titleView = (TextView)view.findViewById(R.id.me_function_name);
        rightTextView = view.findViewById(R.id.tv_name_rightest);
        iconView = (ImageView)view.findViewById(R.id.about_me_function_icon);
        noticeView = (LightNoticeItemView)view.findViewById(R.id.me_notice_view);
        switchView = (WorkplusSwitchCompat) view.findViewById(R.id.me_switcher_button);
        arrowView = (ImageView) view.findViewById(R.id.arrow_right);
        daggerView = view.findViewById(R.id.v_dagger);
        dividerView = view.findViewById(R.id.iv_line_chat_function);
    }

    /**
     * A null notice is ignored, and whatever notice was shown before stays.
     */
    public void setNotice(LightNoticeJson LightNoticeJson) {
        if (LightNoticeJson != null) {
            noticeView.setNotice(LightNoticeJson);
        }
    }

    public void bindItem(AboutMeItem item) {
        titleView.setText(item.getTitle());
        // A value of -1 from getIconRes marks a URL-backed icon, and any other value is loaded as
        // a drawable resource; with -1 and an empty URL the icon view is left as it was.
        if (-1 != item.getIconRes()) {
            ImageLoader.displayImage("drawable://" + item.getIconRes(), iconView, ImageLoader.placeholderOptions(R.mipmap.loading_icon_size, R.mipmap.loading_icon_size));
        } else {
            if (!StringUtils.isEmpty(item.getIconUrl())) {
                ImageLoader.displayImage(item.getIconUrl(), iconView, ImageLoader.placeholderOptions(R.mipmap.loading_icon_size, R.mipmap.loading_icon_size));
            }
        }
        // With showDagger true only the dagger shows; otherwise both the dagger and the divider
        // are hidden.
        if (item.showDagger) {
            daggerView.setVisibility(VISIBLE);
            dividerView.setVisibility(View.GONE);
        } else {
            daggerView.setVisibility(GONE);
            dividerView.setVisibility(GONE);
        }

        // An empty right text hides the view instead of leaving a blank label.
        if (StringUtils.isEmpty(item.getRightText())) {
            rightTextView.setVisibility(View.GONE);
        } else {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(item.getRightText());
        }
        progressView.setVisibility(GONE);
    }

    public void hideNotice() {
        noticeView.hideNotice();
    }

    public void showNotice() {
        noticeView.showNotice();
    }


    /**
     * With needShowSwitch false, the switch and arrow are hidden and the progress bar is left
     * untouched. With true, bProgressShow picks the progress bar or the switch; for example,
     * (true, true) shows only the spinner. The arrow is hidden in both branches.
     */
    public void setSwitchState(boolean needShowSwitch, boolean bProgressShow) {
        if (!needShowSwitch) {
            switchView.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
        } else {
            arrowView.setVisibility(View.GONE);
            if (bProgressShow) {
                progressView.setVisibility(View.VISIBLE);
                switchView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.GONE);
                switchView.setVisibility(View.VISIBLE);
            }
            // The checked state comes from the stored VPN setting rather than from an argument,
            // and it is set even while the spinner covers the switch.
            boolean isChecked = AccountManager.getInstance().isVpnEnabled(getContext());
            switchView.setChecked(isChecked);
        }
    }
}
