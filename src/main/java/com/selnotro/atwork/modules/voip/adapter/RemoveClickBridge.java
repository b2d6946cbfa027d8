/*
 * Adapts the child holder's remove callback to the adapter. onRemoveItem passes the position on to
 * the SelectListener only while edit mode is on.
 */
package com.selnotro.atwork.modules.voip.adapter;

/**
 * Forwards remove button clicks to {@link VoipSelectAdapter#onRemoveItem(int)}.
 */
final class RemoveClickBridge implements VoipSelectAdapter.SelectChildViewHolder.RemoveClickListener {

    private RemoveClickBridge(VoipSelectAdapter adapter) {
        this.adapter = adapter;
    }

    public static VoipSelectAdapter.SelectChildViewHolder.RemoveClickListener create(VoipSelectAdapter adapter) {
        return new RemoveClickBridge(adapter);
    }

    @Override
    public void onRemoveClicked(int position) {
        this.adapter.onRemoveItem(position);
    }

    private final VoipSelectAdapter adapter;
}
