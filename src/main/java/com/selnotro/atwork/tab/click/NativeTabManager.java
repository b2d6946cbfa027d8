/*
 * Turns one tab's group list into views. addNativeViews looks up the tab that owns the list it was
 * handed and asks createGroupView for one view per group, chosen by type. It adds an optional
 * title and a top margin in dp to each, and keeps the views in mTabViews under the tab id.
 * onTabVisible later walks those kept views, so it does something only after addNativeViews ran
 * for that id. The one shared instance keeps the views of every tab built so far. setTitle and
 * setIcon are helpers for showing an item's title and icon.
 */
package com.selnotro.atwork.tab.click;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.beeworks.BeeWorksGridView;
import com.selnotro.atwork.component.beeworks.BeeWorksImageSwitcher;
import com.selnotro.atwork.infrastructure.beeworks.AppHolder;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksGroupLayout;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksGroupValue;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksNaviItem;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksNaviLabels;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksTabInfo;
import com.selnotro.atwork.modules.main.manager.UnreadNoticeCache;
import com.selnotro.atwork.tab.nativeTab.component.ListGroupView;
import com.selnotro.atwork.utils.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the native tabs that the settings file describes (tabs[].groups: "list" rows, "grid" pages,
 * "banner" images), keeps their views to refresh their notices when a tab shows, and shows the
 * titles and icons of their items. A tab's light notices are kept in UnreadNoticeCache under the
 * tab id, which the main screen's tab badge reads.
 */
public class NativeTabManager {

    /**
     * Group types are matched against mType ignoring case; an empty mType is treated as list.
     */
    private static final String TYPE_LIST = "list";
    private static final String TYPE_GRID = "grid";
    private static final String TYPE_BANNER = "banner";

    /**
     * setIcon's kinds: an image (banner, login picture) or an item's icon.
     */
    public static final int IMAGE_TYPE_PICTURE = 0;
    public static final int IMAGE_TYPE_ICON = 1;

    /**
     * Created when the class loads, so getInstance needs no lazy set-up or locking.
     */
    private static final NativeTabManager sInstance = new NativeTabManager();

    /**
     * The last views built per tab id; the key is "" when the tab was not found in the settings.
     */
    private final Map<String, List<View>> mTabViews = new HashMap<>();

    public static NativeTabManager getInstance() {
        return sInstance;
    }

    /**
     * Puts one view per group into layout; groups are those of one tab (AppHolder.getNativeGroups).
     */
    public void addNativeViews(Activity activity, LinearLayout layout, List<BeeWorksGroupLayout> groups) {
        // The tab is matched by the identity of the groups list, so callers must pass the very
        // list held in the loaded config.
        BeeWorksTabInfo tab = findTab(activity, groups);
        String tabId = null == tab ? "" : tab.id;
        List<View> views = new ArrayList<>();
        // Cleared first so that building a tab again replaces its views instead of adding a second
        // copy.
        layout.removeAllViews();
        for (BeeWorksGroupLayout group : groups) {
            View groupView = createGroupView(activity, tab, tabId, group);
            // A group of an unknown type gives null and is left out completely, its title
            // included.
            if (null == groupView) {
                continue;
            }
            // Banners never get a title row, even when the group is named.
            if (!TextUtils.isEmpty(group.mGroupName) && !TYPE_BANNER.equalsIgnoreCase(group.mType)) {
                TextView title = new TextView(activity);
                title.setText(group.mGroupName);
                title.setTextColor(activity.getResources().getColor(R.color.native_tab_group_title));
                // 12 dp converted to pixels; at density 2.0 that is 24 px on the sides and top and
                // 12 px below.
                int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
                title.setPadding(padding, padding, padding, padding / 2);
                layout.addView(title);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // marginTop is in dp; for example 8 at density 3.0 becomes a 24 px margin.
            params.topMargin = (int) (group.marginTop * activity.getResources().getDisplayMetrics().density);
            layout.addView(groupView, params);
            views.add(groupView);
        }
        // Replaces any earlier list for this id; all tabs not found in the settings share the ""
        // key, so each such build replaces the one before.
        mTabViews.put(tabId, views);
    }

    private View createGroupView(Activity activity, BeeWorksTabInfo tab, String tabId, BeeWorksGroupLayout group) {
        if (TYPE_GRID.equalsIgnoreCase(group.mType)) {
            List<BeeWorksNaviItem> items = new ArrayList<>();
            for (BeeWorksGroupValue value : group.values) {
                items.add(toNaviItem(value));
            }
            // Zero or negative sizes are written back into the group, so later readers of the
            // group also see 4 columns and 2 rows.
            if (0 >= group.column) {
                group.column = 4;
            }
            if (0 >= group.row) {
                group.row = 2;
            }
            int pageSize = group.column * group.row;
            // Rounds up: 4 x 2 gives 8 per page, so 9 items need (9 + 7) / 8 = 2 pages, and 0
            // items still get 1 page.
            int pageCount = Math.max(1, (items.size() + pageSize - 1) / pageSize);
            BeeWorksGridView gridView = new BeeWorksGridView(activity);
            BeeWorksTabInfo tabInfo = tab;
            // The grid is given a tab info even when the tab was not found; a fresh one carries
            // only the key id, here "".
            if (null == tabInfo) {
                tabInfo = new BeeWorksTabInfo();
                tabInfo.id = tabId;
            }
            gridView.setGridViews(items, pageCount, group, tabInfo);
            return gridView;
        }
        if (TYPE_BANNER.equalsIgnoreCase(group.mType)) {
            // Same field mapping as toNaviItem (icon to caption, notice URL to hint, type to
            // content), without the i18n subtitle.
            List<BeeWorksNaviLabels> labels = new ArrayList<>();
            for (BeeWorksGroupValue value : group.values) {
                BeeWorksNaviLabels label = new BeeWorksNaviLabels();
                label.mTitle = value.mTitle;
                label.mValue = value.mValue;
                label.caption = value.mIcon;
                label.hint = value.mNoticeUrl;
                label.content = value.mType;
                labels.add(label);
            }
            BeeWorksImageSwitcher switcher = new BeeWorksImageSwitcher(activity);
            switcher.setImages(labels, group);
            return switcher;
        }
        // Only list or a missing type gets here; any other type returns null below.
        if (TYPE_LIST.equalsIgnoreCase(group.mType) || TextUtils.isEmpty(group.mType)) {
            ListGroupView listView = new ListGroupView(activity, group, tabId);
            listView.setOnItemClickListener(TabItemClickListener.create(this, group));
            return listView;
        }
        return null;
    }

    /**
     * Turns a grid cell's settings into the item model the grid view takes; the direction is
     * always NORTH.
     */
    private static BeeWorksNaviItem toNaviItem(BeeWorksGroupValue value) {
        BeeWorksNaviItem item = new BeeWorksNaviItem();
        item.mTitle = value.mTitle;
        item.subTitle = value.mTitleI18n;
        item.mValue = value.mValue;
        item.caption = value.mIcon;
        item.hint = value.mNoticeUrl;
        item.content = value.mType;
        item.direction = BeeWorksNaviItem.NaviDirection.NORTH;
        return item;
    }

    private static BeeWorksTabInfo findTab(Context context, List<BeeWorksGroupLayout> groups) {
        AppHolder holder = AppHolder.getInstance();
        // The config is loaded before it is read, since the tabs are looked up in it.
        holder.load(context);
        if (null == holder.config || null == holder.config.tabs) {
            return null;
        }
        for (BeeWorksTabInfo tab : holder.config.tabs) {
            if (tab.groups == groups) {
                return tab;
            }
        }
        return null;
    }

    /**
     * A row picked without a touch (keyboard, accessibility): the row acts as if tapped.
     */
    void handleItemClick(BeeWorksGroupLayout group, AdapterView parent, View view, int position, long id) {
        // Positions outside the group's values and a null view are ignored.
        if (0 <= position && position < group.values.size() && null != view) {
            view.performClick();
        }
    }

    /**
     * The tab shows: its rows fetch their notices again.
     */
    public void onTabVisible(String tabId) {
        // A null id is looked up as "", the same key addNativeViews uses for a tab it could not
        // find.
        List<View> views = mTabViews.get(null == tabId ? "" : tabId);
        if (null == views) {
            return;
        }
        for (View view : views) {
            if (view instanceof ListGroupView) {
                ((ListGroupView) view).refresh();
            } else if (view instanceof BeeWorksGridView) {
                ((BeeWorksGridView) view).refreshPages();
            }
        }
    }

    /**
     * The tab's badge on the main screen follows the unread notices kept under the tab id.
     */
    public void updateBadge(Context context, BeeWorksTabInfo tab) {
        if (null == tab) {
            return;
        }
        // Only the tab id is broadcast; the badge reads its count from the cache. A null tab sends
        // nothing.
        UnreadNoticeCache.getInstance().sendUpdateBroadcast(tab.id);
    }

    /**
     * An item's title: titleI18n ({"en": "...", ...}) in the device language when it has one.
     */
    public void setTitle(TextView view, String title, String titleI18n) {
        view.setText(localizedTitle(title, titleI18n));
    }

    static String localizedTitle(String title, String titleI18n) {
        // Only text that looks like a JSON object is parsed; a plain string falls through to
        // title.
        if (!TextUtils.isEmpty(titleI18n) && titleI18n.trim().startsWith("{")) {
            try {
                JSONObject i18n = new JSONObject(titleI18n);
                Locale locale = Locale.getDefault();
                // For a zh_CN device "zh_CN" is tried first, then "zh"; when neither key exists
                // optString gives "" and title is used.
                String text = i18n.optString(locale.getLanguage() + "_" + locale.getCountry(), i18n.optString(locale.getLanguage()));
                if (!TextUtils.isEmpty(text)) {
                    return text;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A null title becomes "", so setText never gets null.
        return null == title ? "" : title;
    }

    /**
     * An item's icon or a picture: a URL, or a media id / path under the server address.
     */
    public void setIcon(ImageView view, String icon, int imageType) {
        boolean isIcon = IMAGE_TYPE_ICON == imageType;
        if (TextUtils.isEmpty(icon)) {
            // An empty icon shows the bundled default for its kind, and nothing is loaded.
            view.setImageResource(isIcon ? R.mipmap.beeworks_default_icon : R.mipmap.beeworks_default_image);
            return;
        }
        // The options chosen by kind are passed to ImageLoader, which loads the icon either way.
        ImageLoader.displayAuto(icon, view, isIcon ? ImageLoader.beeworksIconOptions() : ImageLoader.beeworksImageOptions(), null);
    }
}
