package com.selnotro.atwork.component.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of BaseQuickAdapter rows; knows its adapter so it can tell its data position.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private BaseQuickAdapter adapter;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    void setAdapter(BaseQuickAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Position in the adapter's data, i.e. the layout position less the header row.
     */
    public int getRealPosition() {
        int headerCount = null == adapter ? 0 : adapter.getHeaderLayoutCount();
        return getLayoutPosition() - headerCount;
    }
}
