/*
 * Checks whether a RecyclerView has items past its last fully visible one.
 */
package com.selnotro.atwork.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class RecyclerViewUtils {

    /**
     * 最后一个完整可见的 item 之后是否还有 item
     */
    public static boolean hasItemsBelow(RecyclerView rv) {
        boolean ret = false;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
        final RecyclerView.Adapter adapter = rv.getAdapter();
        if (layoutManager != null && adapter != null) {
            int visibleLastPos = layoutManager.findLastCompletelyVisibleItemPosition();
            if (RecyclerView.NO_POSITION != visibleLastPos){
                // With 10 items and item 7 the last fully visible, 7 < 9 gives true; NO_POSITION,
                // when no item is fully shown, leaves false.
                ret = visibleLastPos < adapter.getItemCount() - 1;
            }
        }

        return ret;
    }
}
