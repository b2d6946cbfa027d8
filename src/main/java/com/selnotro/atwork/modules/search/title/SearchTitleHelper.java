/*
 * Maps each search category to its localized display title, read through AtworkApplication's
 * string resources; SEARCH_DISCUSSION uses the group title and SEARCH_MESSAGES the chat title.
 */
package com.selnotro.atwork.modules.search.title;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.search.model.SearchType;

public class SearchTitleHelper {


    /**
     * 根据 searchType, 获取 title
     *
     * */
    public static String getTitle(SearchType searchType) {
        String result;
        switch (searchType) {
            case SEARCH_ALL:
                result = AtworkApplication.getResourceString(R.string.all);
                break;

            case SEARCH_APP:
                result = AtworkApplication.getResourceString(R.string.search_title_app);
                break;

            case SEARCH_USER:
                result = AtworkApplication.getResourceString(R.string.search_title_user);
                break;

            case SEARCH_DISCUSSION:
                result = AtworkApplication.getResourceString(R.string.search_title_group);
                break;

            case SEARCH_MESSAGES:
                result = AtworkApplication.getResourceString(R.string.search_title_chat);
                break;

            case SEARCH_BING:
                result = AtworkApplication.getResourceString(R.string.search_title_bing);
                break;

            // Every constant has a case, so this empty default is not taken for current values; a
            // null searchType throws NullPointerException at the switch instead of reaching it.
            default:
                result = "";
        }

        return result;
    }
}
