package com.selnotro.atwork.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.utils.ImageResUtils;
import com.selnotro.theme.view.ThemeColors;

/**
 * One tab of the main screen's bottom bar: icon, title and an unread badge. The icon is the
 * mipmap "tab_" + tab id when the app has one, else a plain one; it is decoded off the UI thread
 * and tinted with the theme's tab colours as the tab is selected or not.
 */
public class ItemHomeTabView extends RelativeLayout {

    private static final int MAX_SHOWN_NUMBER = 99;

    private ImageView iconView;

    private TextView titleView;

    private TextView unreadNumView;

    private View unreadDotView;

    public ItemHomeTabView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_tab, this);
        iconView = (ImageView) view.findViewById(R.id.home_tab_icon);
        titleView = (TextView) view.findViewById(R.id.home_tab_title);
        unreadNumView = (TextView) view.findViewById(R.id.home_tab_unread_num);
        unreadDotView = view.findViewById(R.id.home_tab_unread_dot);
        refreshColors();
    }

    public void setTab(String tabId, String title) {
        titleView.setText(title);
        loadIcon(tabId);
    }

    private void loadIcon(String tabId) {
        int resId = TextUtils.isEmpty(tabId) ? -1 : ImageResUtils.getResourceIdByName("tab_" + tabId.toLowerCase());
        final int iconRes = -1 == resId ? R.mipmap.component_tab_icon : resId;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconRes);
            post(BitmapRunnable.of(this, bitmap));
        });
    }

    void applyBitmap(Bitmap bitmap) {
        if (null != bitmap) {
            iconView.setImageBitmap(bitmap);
        }
    }

    /**
     * -1 shows a dot, 0 hides the badge, more shows the number ("99+" above 99).
     */
    public void setUnreadNum(int num) {
        if (-1 == num) {
            unreadDotView.setVisibility(VISIBLE);
            unreadNumView.setVisibility(GONE);
        } else if (0 >= num) {
            unreadDotView.setVisibility(GONE);
            unreadNumView.setVisibility(GONE);
        } else {
            unreadNumView.setText(MAX_SHOWN_NUMBER < num ? MAX_SHOWN_NUMBER + "+" : String.valueOf(num));
            unreadNumView.setVisibility(VISIBLE);
            unreadDotView.setVisibility(GONE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshColors();
    }

    private void refreshColors() {
        int color = isSelected() ? themeColor("c4", "#FF1E88E5") : themeColor("c5", "#FF8A8A8A");
        titleView.setTextColor(color);
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The theme's colour, or the given one while no theme is loaded.
     */
    private static int themeColor(String key, String fallback) {
        if (ThemeColors.hasColorKey(key)) {
            return ThemeColors.getColor(key);
        }
        return Color.parseColor(fallback);
    }
}
