/*
 * Lists the given search types as entry rows, each showing the type's title from
 * SearchTitleHelper. Each row has a divider whose height is set to the title's text height when
 * the holder is created. onBindViewHolder hides the divider on the last row only.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.ViewVisibilityUtils;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.modules.search.title.SearchTitleHelper;

public class WelcomeEntryAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private SearchType[] types;
    private final LayoutInflater mInflater;

    public static class WelcomeEntryViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public View divider;

        public WelcomeEntryViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.tv_welcome_entry);
            this.divider = view.findViewById(R.id.v_divider);
        }

    }

    public WelcomeEntryAdapter(Context context, SearchType[] types) {
        super();

        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.types = types;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_search_welcome_entry, parent, false);
        WelcomeEntryViewHolder holder = new WelcomeEntryViewHolder(view);
        ViewGroup.LayoutParams lp = holder.divider.getLayoutParams();
        // Set once for each created holder, before any text is bound, from
        // ViewVisibilityUtils.getTextHeight of the title view.
        lp.height = ViewVisibilityUtils.getTextHeight(holder.titleView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WelcomeEntryViewHolder entryHolder = (WelcomeEntryViewHolder) holder;
        SearchType type = types[position];
        entryHolder.titleView.setText(SearchTitleHelper.getTitle(type));
        // position is always below types.length, so the modulo is zero only for the last row. With
        // 4 types, position 3 gives 4 % 4 == 0 and its divider is hidden, while positions 0 to 2
        // show theirs. Both branches are needed because holders are reused.
        if ((position + 1) % types.length == 0) {
            entryHolder.divider.setVisibility(View.GONE);
        } else {
            entryHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // An empty array gives zero rows, so the modulo in onBindViewHolder never runs with a
        // length of zero.
        return types.length;
    }

}
