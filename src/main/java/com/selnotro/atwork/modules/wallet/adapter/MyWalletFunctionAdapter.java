/*
 * Shows wallet functions as rows built in code rather than inflated from a layout.
 * onCreateDefViewHolder creates a CommonItemView for each row, and convert then sets that row's
 * icon and title from a WalletFunction. The context passed to the constructor is the one used to
 * construct every row view.
 */
package com.selnotro.atwork.modules.wallet.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.component.recyclerview.BaseViewHolder;
import com.selnotro.atwork.modules.common.component.CommonItemView;
import com.selnotro.atwork.modules.wallet.model.WalletFunction;

import java.util.List;

public class MyWalletFunctionAdapter extends BaseQuickAdapter<WalletFunction, MyWalletFunctionAdapter.MyWalletFunctionItemViewHolder> {

    private Context mContext;

    public MyWalletFunctionAdapter(Context context, @Nullable List<WalletFunction> data) {
        super(data);
        this.mContext = context;
    }

    @Override
    protected MyWalletFunctionItemViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Protected so that a subclass can supply a different row view, but the holder casts it to
     * CommonItemView, so any replacement must be one.
     */
    protected MyWalletFunctionItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        CommonItemView itemView = new CommonItemView(mContext);
        return new MyWalletFunctionItemViewHolder(itemView);
    }

    protected void bindFunction(MyWalletFunctionItemViewHolder holder, WalletFunction function) {
        holder.commonItemView.setCommonImage(function.mIconId);
        // titleResId is a string resource id, and it is resolved through the application rather
        // than through mContext.
        holder.commonItemView.setCommonName(AtworkApplication.getResourceString(function.titleResId));
    }

    @Override
    protected void convert(MyWalletFunctionItemViewHolder helper, WalletFunction item) {
        bindFunction(helper, item);
    }

    public static class MyWalletFunctionItemViewHolder extends BaseViewHolder {

        public CommonItemView commonItemView;

        public MyWalletFunctionItemViewHolder(View itemView) {
            super(itemView);
            commonItemView = (CommonItemView) itemView;
        }
    }

}
