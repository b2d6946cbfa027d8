/*
 * Adapts row clicks from the child holder to the adapter. onSelectItem ignores them unless edit
 * mode is on, and then passes the adapter position on.
 */
package com.selnotro.atwork.modules.voip.adapter;

/**
 * Forwards row clicks to {@link VoipSelectAdapter#onSelectItem(int)}.
 */
final class RowClickBridge implements VoipSelectAdapter.SelectChildViewHolder.RowClickListener {

    private RowClickBridge(VoipSelectAdapter adapter) {
        this.adapter = adapter;
    }

    public static VoipSelectAdapter.SelectChildViewHolder.RowClickListener create(VoipSelectAdapter adapter) {
        return new RowClickBridge(adapter);
    }

    @Override
    public void onRowClicked(int position) {
        this.adapter.onSelectItem(position);
    }

    private final VoipSelectAdapter adapter;
}
