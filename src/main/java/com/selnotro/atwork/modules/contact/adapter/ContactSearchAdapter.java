/*
 * Shows search results in two layouts over one showItems list. In the normal layout,
 * addContactResults and addBingResults append to their lists, and refresh rebuilds showItems as a
 * sender title followed by the contact results, then a bing title followed by the bing contact
 * results; a section is left out when its list is empty. showBingSearchResult instead replaces
 * showItems with a single header built from a contact search, followed by the given results, and
 * sets isBingLoaded. Any later add, clear or refreshList rebuilds the normal layout and resets
 * that flag. Each change is announced by a runnable posted through runOnUiThread.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.TitleItemView;
import com.selnotro.atwork.manager.model.ContactRequest;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.modules.bing.model.SearchBingTextTitleItem;
import com.selnotro.atwork.modules.contact.component.BingSearchListItemView;
import com.selnotro.atwork.utils.DisplayNameUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchAdapter extends BaseAdapter {

    /**
     * Contact results shown under the sender title; they accumulate until clear is called.
     */
    private List<BingWithContactSearch> contactResults = new ArrayList<>();

    /**
     * Results shown under the bing title in the normal layout.
     */
    private List<SearchBingItem> bingContactResults = new ArrayList<>();

    private List<SearchBingItem> bingResults = new ArrayList<>();

    /**
     * The rows actually displayed, either rebuilt from the lists above or replaced wholesale by
     * showBingSearchResult.
     */
    private List<ShowListItem> showItems = new ArrayList<>();

    private Activity mActivity;

    /**
     * Search key handed to each result row when it is bound.
     */
    private String key;

    private boolean isBingLoaded = false;

    public ContactSearchAdapter(Activity activity) {
        this.mActivity = activity;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isBingLoaded() {
        return isBingLoaded;
    }

    public void addContactResults(List<BingWithContactSearch> results) {
        isBingLoaded = false;
        this.contactResults.addAll(results);
        refresh();
    }

    public void addBingResults(List<SearchBingItem> results) {
        isBingLoaded = false;
        this.bingContactResults.addAll(results);
        refresh();
    }

    public void showBingSearchResult(BingWithContactSearch contactSearch, List<SearchBingItem> results) {

        isBingLoaded = true;
        this.bingResults.addAll(results);
        // Discards both normal sections, so only the header and these results are shown until the
        // next refresh.
        showItems.clear();
        showItems.add(getSearchItem(contactSearch));
        showItems.addAll(results);

        mActivity.runOnUiThread(NotifyChangedRunnable.create(this));
    }

    /**
     * Called by NotifyChangedRunnable once it runs on the UI thread.
     */
    void notifyChanged() {
        notifyDataSetChanged();
    }

    public void refreshList() {
        refresh();
    }


    public void clear() {

        contactResults.clear();
        bingContactResults.clear();
        bingResults.clear();
        refresh();
    }

    /**
     * Clears isBingLoaded and rebuilds the rows on the calling thread, then posts the change
     * notification to the UI thread.
     */
    private void refresh() {
        isBingLoaded = false;
        rebuildItems();

        mActivity.runOnUiThread(NotifyRefreshRunnable.create(this));
    }

    void notifyChangedOnUi() {
        ContactSearchAdapter.this.notifyDataSetChanged();
    }

    private void rebuildItems() {
        showItems.clear();

        // For example, 3 contacts and no bing contacts give 4 rows: the sender title, then the 3
        // contacts.
        if (contactResults.size() > 0) {
            showItems.add(getSenderTitleItem());
            showItems.addAll(contactResults);
        }

        if (bingContactResults.size() > 0) {
            showItems.add(getBingTitleItem());
            showItems.addAll(bingContactResults);
        }
    }


    @Override
    public int getCount() {
        return showItems.size();
    }

    @Override
    public Object getItem(int i) {
        return showItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Titles are type 0 and every other item is type 1, matching the count of 2, so a recycled
     * view is only ever rebound to an item of the same kind.
     */
    @Override
    public int getItemViewType(int position) {
        ShowListItem item = (ShowListItem)getItem(position);
        if(item instanceof SearchBingTextTitleItem) {
            return 0;
        }

        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        View itemView;
        ShowListItem item = (ShowListItem)getItem(i);

        if (null == convertView) {

            if (item instanceof SearchBingTextTitleItem) {
                itemView = new TitleItemView(mActivity);
            } else {
                itemView = new BingSearchListItemView(mActivity);
            }


        } else {
            itemView = convertView;
        }

        if (item instanceof SearchBingTextTitleItem) {
            SearchBingTextTitleItem bingTextTitleItem = (SearchBingTextTitleItem) item;
            TitleItemView titleItemView = (TitleItemView) itemView;
            // A header built by showBingSearchResult carries a contact search. Its format is
            // query_bing_and_reply_tip filled with the search count and with a literal %s left in
            // place, and it is passed, together with the user id, the domain id and the title
            // TextView, to DisplayNameUtils.showName.
            if (null != bingTextTitleItem.bingWithContactSearch) {


                String showInfo = mActivity.getString(R.string.query_bing_and_reply_tip, "" + bingTextTitleItem.bingWithContactSearch.mCount, "%s");


                ContactRequest contactRequest = ContactRequest.newRequest();

                ContactRequest showRequest = contactRequest
                        .setTextView(titleItemView.titleText)
                        .setUserId(bingTextTitleItem.bingWithContactSearch.getId())
                        .setDomainId(bingTextTitleItem.bingWithContactSearch.getDomainId())
                        .setFormat(showInfo);

                DisplayNameUtils.showName(showRequest);
            } else {

                // Section titles that carry no contact search show their plain title.
                titleItemView.setTitle(item.getTitle());
            }


            // Each branch sets both alignment and background, because a recycled title view may
            // still carry the other style.
            if (bingTextTitleItem.centered) {

                titleItemView.setCenterLayout();
                titleItemView.setWhiteBackground();
            } else {

                titleItemView.setLeftAligned();
                titleItemView.setGrayBackground();
            }


        } else {

            BingSearchListItemView bingSearchListItemView = (BingSearchListItemView) itemView;
            bingSearchListItemView.setItemWithKeyword(item, key);

        }
        return itemView;
    }

    /**
     * Section titles are created once and reused, so every rebuild inserts the same instances.
     */
    private SearchBingTextTitleItem senderTitleItem;
    public SearchBingTextTitleItem getSenderTitleItem() {
        if (senderTitleItem == null) {
            senderTitleItem = new SearchBingTextTitleItem(mActivity.getResources().getString(R.string.sender));
        }
        return senderTitleItem;
    }

    private SearchBingTextTitleItem bingTitleItem;
    public SearchBingTextTitleItem getBingTitleItem() {
        if (bingTitleItem == null) {
            bingTitleItem = new SearchBingTextTitleItem(mActivity.getResources().getString(R.string.search_title_bing));
        }
        return bingTitleItem;
    }

    private SearchBingTextTitleItem searchItem;
    /**
     * Only one search header instance exists, and each call overwrites its contact search, so any
     * earlier reference sees the new value.
     */
    public SearchBingTextTitleItem getSearchItem(BingWithContactSearch searchBingItem) {
        if (searchItem == null) {
            searchItem = new SearchBingTextTitleItem("");
        }

        searchItem.bingWithContactSearch = searchBingItem;
        return searchItem;
    }

}
