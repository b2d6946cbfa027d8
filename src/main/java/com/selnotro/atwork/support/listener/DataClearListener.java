package com.selnotro.atwork.support.listener;

/**
 * Told when the app's data is cleared (logout), so a screen can drop what it shows.
 */
public interface DataClearListener {
    void onAppDataCleared();
}
