/*
 * Names the categories a search can cover, from all results to a single kind.
 */
package com.selnotro.atwork.modules.search.model;

import java.io.Serializable;

public enum SearchType implements Serializable{
    SEARCH_ALL,
    SEARCH_USER,
    SEARCH_DISCUSSION,
    SEARCH_MESSAGES,
    SEARCH_APP,
    SEARCH_BING

}
