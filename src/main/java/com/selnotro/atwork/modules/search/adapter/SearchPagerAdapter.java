/*
 * Feeds a ViewPager with one page of search results per search type, with an all-results page
 * first. Callers call registerTypes, then clearResults and addResults for each search, and each
 * change calls notifyDataSetChanged. Because getItemPosition answers POSITION_NONE, every page is
 * then rebuilt with a new SearchRecyclerAdapter over getItemsAt. buildAllItems assembles the all
 * page from the per-type lists, putting a title row before each nonempty group. Touches on any
 * page's list are reported to the SearchActionListener.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.modules.search.listener.SearchActionListener;
import com.selnotro.atwork.modules.search.model.SearchTextTitleItem;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.modules.search.title.SearchTitleHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchPagerAdapter extends PagerAdapter {

    private Context mContext;
    private SearchActionListener listener;
    private String key;

    /**
     * Per-type result lists in insertion order. SEARCH_ALL is put first, so it is page 0, and
     * getCount is the number of keys.
     */
    private LinkedHashMap<SearchType, List<ShowListItem>> resultsByType = new LinkedHashMap<>();
    /**
     * Page order: types.get(position) maps a page index to its type, for both titles and items.
     */
    private List<SearchType> types = new ArrayList<>();

    public SearchPagerAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Must run before results are added, because addResults and getItemsAt look types up here and
     * an unregistered type gives a null list. SEARCH_ALL is always prepended, so for {USER, APP}
     * the pages are ALL, USER, APP.
     */
    public void registerTypes(SearchType[] types) {
        this.types.add(SearchType.SEARCH_ALL);
        this.resultsByType.put(SearchType.SEARCH_ALL, new ArrayList<ShowListItem>());
        for (SearchType type: types) {
            this.types.add(type);
            this.resultsByType.put(type, new ArrayList<ShowListItem>());
        }
    }
    /**
     * Empties each list in place rather than replacing it, so lists already handed out by
     * getResults or getItemsAt see the change.
     */
    public void clearResults() {
        for (List<ShowListItem> targets: resultsByType.values()) {
            targets.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the list registered for type without filtering duplicates. An unregistered type
     * fails here because its list is null.
     */
    public void addResults(SearchType type, List<? extends ShowListItem> results) {
        resultsByType.get(type).addAll(results);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // ViewPager expects instantiateItem to add the page view to the container itself, so the
        // view is inflated with no root and then added here.
        View pagerChild = inflater.inflate(R.layout.item_pager_search_result, null);
        if (pagerChild.getParent() == null) {
            container.addView(pagerChild);
        }

        RecyclerView resultList = (RecyclerView) pagerChild.findViewById(R.id.rv_item_pager_search_result);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        // For the SEARCH_ALL page, getItemsAt builds a fresh combined list, so that page does not
        // follow later addResults calls until the pager recreates it. Other pages share the live
        // per-type list.
        SearchRecyclerAdapter adapter = new SearchRecyclerAdapter(mContext, getItemsAt(position));
        // The key is read only at this point, so setKey has to come before pages are instantiated
        // or recreated for the key to reach the item views.
        adapter.setKey(key);
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(adapter);

        resultList.setOnTouchListener(PagerTouchListener.create(this));

        return pagerChild;
    }

    /**
     * Called for every touch event on a page's list, not only taps, so listener.onAction can fire
     * many times during one gesture. Returning false leaves the event to the RecyclerView, so
     * scrolling still works.
     */
    boolean onPagerTouch(View v, MotionEvent event) {
        if (this.listener != null) {
            listener.onAction();
        }
        return false;
    }

    @Override
    public int getCount() {
        return resultsByType.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // object is the page view that instantiateItem returned. If removing it fails, the
            // stack trace is only printed.
            container.removeView((View) object);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * POSITION_NONE makes the ViewPager destroy and re-instantiate every page after
     * notifyDataSetChanged, which is how new results reach pages that already exist.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return SearchTitleHelper.getTitle(this.types.get(position));
    }

    public List<ShowListItem> getItemsAt(int position) {
        SearchType type = this.types.get(position);
        return SearchType.SEARCH_ALL == type ? buildAllItems() : resultsByType.get(type);
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Builds a tab header view showing the page title in the 999 text colour. The caller is
     * responsible for attaching it.
     */
    public View createTabView(Context context, int position) {
        View customTabView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_tab, null);
        TextView tvCustom = (TextView) customTabView.findViewById(R.id.tv_custom);
        tvCustom.setText(getPageTitle(position));
        tvCustom.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_999));
        return customTabView;
    }

    /**
     * Groups go in this order: users, discussions, apps, messages, Bing. Each group is led by its
     * title row and skipped when null or empty. Example: 21 users and 2 apps give the user title,
     * 21 users, the too-much title, the app title and 2 apps, 27 rows in all.
     */
    public List<ShowListItem> buildAllItems() {
        List<ShowListItem> combineItems = new ArrayList<>();
        List<ShowListItem> users = resultsByType.get(SearchType.SEARCH_USER);
        if (!CollectionUtils.isEmpty(users)) {
            combineItems.add(userTitle());
            combineItems.addAll(users);
        }

        // The too-much notice follows the user rows once there are more than 20 users. It is only
        // a notice: all users are still listed.
        if (users != null && users.size() > 20) {
            combineItems.add(tooMuchTitle());
        }

        List<ShowListItem> discussions = resultsByType.get(SearchType.SEARCH_DISCUSSION);
        if (!CollectionUtils.isEmpty(discussions)) {
            combineItems.add(groupTitle());
            combineItems.addAll(discussions);
        }

        List<ShowListItem> apps = resultsByType.get(SearchType.SEARCH_APP);
        if (!CollectionUtils.isEmpty(apps)) {
            combineItems.add(appTitle());
            combineItems.addAll(apps);
        }

        List<ShowListItem> messages = resultsByType.get(SearchType.SEARCH_MESSAGES);
        if (!CollectionUtils.isEmpty(messages)) {
            combineItems.add(chatTitle());
            combineItems.addAll(messages);
        }

        List<ShowListItem> bings = resultsByType.get(SearchType.SEARCH_BING);
        if (!CollectionUtils.isEmpty(bings)) {
            combineItems.add(bingTitle());
            combineItems.addAll(bings);
        }

        return combineItems;
    }

    public void setListener(SearchActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, not a copy, and returns null for an unregistered type.
     */
    public List<ShowListItem> getResults(SearchType type) {
        return resultsByType.get(type);
    }

    /**
     * Each call creates a new title item. centered makes SearchRecyclerAdapter draw it centred on
     * a white background.
     */
    public SearchTextTitleItem tooMuchTitle() {
        SearchTextTitleItem searchTextTitleItem = new SearchTextTitleItem(mContext.getResources().getString(R.string.search_user_too_much));
        searchTextTitleItem.centered = true;

        return searchTextTitleItem;
    }

    public SearchTextTitleItem userTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_user));
    }

    public SearchTextTitleItem groupTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_group));
    }

    public SearchTextTitleItem appTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_app));
    }

    public SearchTextTitleItem chatTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_chat));
    }

    public SearchTextTitleItem bingTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_bing));
    }

}
