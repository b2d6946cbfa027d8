package com.selnotro.atwork.helper.bridge;

/**
 * The web view's JS bridge reports its actions to the page's host through an ActionListener.
 */
public class BridgeHelper {

    /**
     * Told of each bridge action; flag is the action's on/off value.
     */
    public interface ActionListener {
        void onAction(boolean flag);
    }
}
