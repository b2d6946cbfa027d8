/*
 * Callback interface that reports a selected item by an int click type.
 */
package com.selnotro.atwork.modules.aboutme.listener;

public interface ItemSelectListener {

    void onItemSelected(int clickType);

}
