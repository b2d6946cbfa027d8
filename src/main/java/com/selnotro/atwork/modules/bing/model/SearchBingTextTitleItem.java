package com.selnotro.atwork.modules.bing.model;

import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.modules.search.model.SearchTextTitleItem;

/**
 * Section title of the bing search results. The title of the "messages with this contact" row
 * carries the contact's search hit, from which the row builds its text.
 */
public class SearchBingTextTitleItem extends SearchTextTitleItem {

    public BingWithContactSearch bingWithContactSearch;

    public SearchBingTextTitleItem(String title) {
        super(title);
    }
}
