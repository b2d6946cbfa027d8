/*
 * Recycler adapter for one page of search results, drawing a flat list in which
 * SearchTextTitleItem entries are section headers and all other entries are result rows.
 * getItemViewType marks headers as 0 and other rows as 1. onCreateViewHolder builds the matching
 * view in code, and onBindViewHolder casts back using the same type. The key given to setKey is
 * passed to each result row's bind.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.component.TitleItemView;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.search.fragment.SearchFragment;
import com.selnotro.atwork.modules.search.component.SearchListItemView;
import com.selnotro.atwork.modules.search.model.SearchTextTitleItem;

import java.util.List;

public class SearchRecyclerAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Held by reference and never copied. For per-type pages it is the pager's live list.
     */
    private List<ShowListItem> items;
    private String key;

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleItemView titleView;

        public TitleViewHolder(View v) {
            super(v);
            titleView = (TitleItemView) v;
        }
    }

    public static class SearchItemViewHolder extends RecyclerView.ViewHolder {
        public SearchListItemView itemView;

        public SearchItemViewHolder(View v) {
            super(v);
            itemView = (SearchListItemView) v;
        }
    }

    public SearchRecyclerAdapter(Context context, List<ShowListItem> items) {
        super();

        this.mContext = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Views are created in code without inflation. Result rows always use
        // SearchFragment.Mode.DEFAULT.
        if (viewType == 0) {
            TitleItemView titleItemView = new TitleItemView(mContext);
            holder = new TitleViewHolder(titleItemView);
        } else {
            SearchListItemView searchListItemView = new SearchListItemView(mContext, SearchFragment.Mode.DEFAULT);
            holder = new SearchItemViewHolder(searchListItemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        int viewType = getItemViewType(position);

        ShowListItem item = items.get(position);
        // Centered titles, such as the too-much notice, get a centred layout on white. All other
        // titles are left-aligned on gray. Both branches set a layout and a background because
        // holders are reused.
        if (viewType == 0) {
            SearchTextTitleItem titleItem = (SearchTextTitleItem) item;
            TitleViewHolder holder = (TitleViewHolder) viewHolder;
            holder.titleView.setTitle(item.getTitle());
            if (titleItem.centered) {
                holder.titleView.setCenterLayout();
                holder.titleView.setWhiteBackground();
            } else {
                holder.titleView.setLeftAligned();
                holder.titleView.setGrayBackground();
            }
        } else {
            SearchItemViewHolder holder = (SearchItemViewHolder) viewHolder;
            holder.itemView.bind(item, key);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 must stay in step with the casts to SearchTextTitleItem and TitleViewHolder in
        // onBindViewHolder.
        return items.get(position) instanceof SearchTextTitleItem ? 0 : 1;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
