/*
 * Backs one ListView of mixed search results: users, discussions, apps, chats and Bing items, each
 * kept in its own list. Every mutator updates its list and calls refresh. refresh rebuilds the
 * flat items list with a title row before each nonempty group, then posts notifyDataSetChanged to
 * the UI thread through NotifyRunnable. getView draws title rows and result rows using the same
 * instanceof test as getItemViewType. In VOIP mode the logged-in user is dropped from the user
 * results.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.TitleItemView;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.search.fragment.SearchFragment;
import com.selnotro.atwork.modules.search.component.SearchListItemView;
import com.selnotro.atwork.modules.search.model.SearchTextTitleItem;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    /**
     * User results. appendResults removes duplicates by comparing ids against this list.
     */
    public List<ShowListItem> results = new ArrayList<>();
    private List<Discussion> discussions = new ArrayList<>();
    private List<App> apps = new ArrayList<>();
    private List<ShowListItem> chats = new ArrayList<>();
    private List<SearchBingItem> bingItems = new ArrayList<>();
    /**
     * The flat rows that are actually shown. rebuildItems rebuilds them from scratch after every
     * change.
     */
    private List<ShowListItem> items = new ArrayList<>();
    private Activity mActivity;
    private String key;
    /**
     * Passed to each SearchListItemView that getView creates.
     */
    private SearchFragment.Mode listener;

    public SearchResultAdapter(Activity activity, SearchFragment.Mode listener) {
        super();
        this.mActivity = activity;
        this.listener = listener;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setResults(List<ShowListItem> results, SearchFragment.Mode mode) {
        // In VOIP mode, only the first entry whose id is the logged-in user's is removed, and it
        // is removed from the caller's list itself.
        if (SearchFragment.Mode.VOIP.equals(mode)) {
            ShowListItem remove = null;
            for (ShowListItem item: results) {
                if (User.isLoginUser(mActivity, item.getId())) {
                    remove = item;
                    break;
                }
            }
            if (remove != null) {
                results.remove(remove);
            }
        }

        // Copies the entries into the adapter's own list, so later changes to the argument do not
        // show.
        this.results.clear();
        this.results.addAll(results);
        refresh();
    }

    public void appendResults(List<ShowListItem> results, SearchFragment.Mode mode) {
        List<ShowListItem> items = new ArrayList<>();
        if (SearchFragment.Mode.VOIP.equals(mode)) {
            ShowListItem remove = null;
            for (ShowListItem item: results) {
                if (User.isLoginUser(mActivity, item.getId())) {
                    remove = item;
                    break;
                }
            }
            if (remove != null) {
                results.remove(remove);
            }
        }

        // A result is kept only if no stored user result has the same id, and each check scans all
        // of this.results. Entries are compared only with the stored list, so two equal ids within
        // one batch are both added.
        for (ShowListItem result: results) {
            boolean found = false;
            for (ShowListItem item: this.results) {
                if (result.getId().equals(item.getId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                items.add(result);
            }
        }
        this.results.addAll(items);
        refresh();
    }

    /**
     * Keeps the caller's list by reference, so clearAll later clears that same list.
     */
    public void setDiscussions(List<Discussion> discussions) {
        this.discussions = discussions;
        refresh();
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
        refresh();
    }

    /**
     * Chats and Bing items build up across calls until clearAll.
     */
    public void addChats(List<ShowListItem> chats) {
        this.chats.addAll(chats);
        refresh();
    }

    public void addBingItems(List<SearchBingItem> bingItems) {
        this.bingItems.addAll(bingItems);
        refresh();
    }

    public void clearAll() {
        this.results.clear();
        this.discussions.clear();
        this.chats.clear();
        this.bingItems.clear();
        this.apps.clear();
        refresh();
    }

    /**
     * items is rebuilt on the calling thread, while the notify is posted. runOnUiThread runs it at
     * once when already on the UI thread and queues it otherwise.
     */
    private void refresh() {
        rebuildItems();
        this.mActivity.runOnUiThread(NotifyRunnable.create(this));
    }

    void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Example: 21 users, 1 discussion and nothing else give the user title, 21 users, the too-much
     * title, the group title and 1 discussion, 25 rows.
     */
    private void rebuildItems() {
        this.items.clear();

        if (results.size() > 0) {
            this.items.add(userTitle());
            this.items.addAll(results);
        }

        // 展示超过20个极为超出, 在标题上添加提示
        if (results.size() > 20) {
            this.items.add(tooMuchTitle());
        }

        if (discussions.size() > 0) {
            this.items.add(groupTitle());
            this.items.addAll(discussions);
        }

        if (apps.size() > 0) {
            this.items.add(appTitle());
            this.items.addAll(apps);
        }

        if (chats.size() > 0) {
            this.items.add(chatTitle());
            this.items.addAll(chats);
        }

        if (bingItems.size() > 0) {
            this.items.add(bingTitle());
            this.items.addAll(bingItems);
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay stable across rebuilds.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        ShowListItem item = (ShowListItem) getItem(position);
        return item instanceof SearchTextTitleItem ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values from getItemViewType. This lets ListView hand back only a
        // convertView of the same type, so the casts below hold.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShowListItem item = (ShowListItem) getItem(position);

        if (convertView == null) {
            // A new view is built only when none is recycled. Its class follows the item, just as
            // getItemViewType does.
            convertView = item instanceof SearchTextTitleItem ? new TitleItemView(mActivity) : new SearchListItemView(mActivity, this.listener);
        }

        if (item instanceof SearchTextTitleItem) {
            SearchTextTitleItem titleItem = (SearchTextTitleItem) item;
            TitleItemView titleView = (TitleItemView) convertView;
            titleView.setTitle(item.getTitle());
            if (titleItem.centered) {
                titleView.setCenterLayout();
                titleView.setWhiteBackground();
            } else {
                titleView.setLeftAligned();
                titleView.setGrayBackground();
            }
        } else {
            SearchListItemView searchListItemView = (SearchListItemView) convertView;
            searchListItemView.bind(item, key);
        }

        return convertView;
    }

    /**
     * Each title row is created once per adapter and reused on every rebuild, so the same instance
     * goes back into items each time.
     */
    private SearchTextTitleItem tooMuchTitle;
    public SearchTextTitleItem tooMuchTitle() {
        if (tooMuchTitle == null) {
            tooMuchTitle = new SearchTextTitleItem(mActivity.getResources().getString(R.string.search_user_too_much));
            tooMuchTitle.centered = true;
        }
        return tooMuchTitle;
    }

    private SearchTextTitleItem userTitle;
    public SearchTextTitleItem userTitle() {
        if (userTitle == null) {
            userTitle = new SearchTextTitleItem(mActivity.getResources().getString(R.string.search_title_user));
        }
        return userTitle;
    }

    private SearchTextTitleItem groupTitle;
    public SearchTextTitleItem groupTitle() {
        if (groupTitle == null) {
            groupTitle = new SearchTextTitleItem(mActivity.getResources().getString(R.string.search_title_group));
        }
        return groupTitle;
    }

    private SearchTextTitleItem appTitle;
    public SearchTextTitleItem appTitle() {
        if (appTitle == null) {
            appTitle = new SearchTextTitleItem(mActivity.getResources().getString(R.string.search_title_app));
        }
        return appTitle;
    }

    private SearchTextTitleItem chatTitle;
    public SearchTextTitleItem chatTitle() {
        if (chatTitle == null) {
            chatTitle = new SearchTextTitleItem(mActivity.getResources().getString(R.string.search_title_chat));
        }
        return chatTitle;
    }

    private SearchTextTitleItem bingTitle;
    public SearchTextTitleItem bingTitle() {
        if (bingTitle == null) {
            bingTitle = new SearchTextTitleItem(mActivity.getResources().getString(R.string.search_title_bing));
        }
        return bingTitle;
    }

}
