/*
 * Callback with a single method that reacts to a search action.
 */
package com.selnotro.atwork.modules.search.listener;

public interface SearchActionListener {

    void onAction();
}
