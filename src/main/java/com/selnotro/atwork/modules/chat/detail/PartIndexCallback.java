/*
 * Item-click listener for MultipartMessageAdapter that pairs a clicked position with the list
 * given to create; onItemClick passes both to MultiPartDetailFragment.onPartClicked, so the index
 * is resolved against that stored list.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.modules.chat.adapter.MultipartMessageAdapter;

import java.util.List;

final class PartIndexCallback implements MultipartMessageAdapter.ItemClickListener {
  private final MultiPartDetailFragment owner;
  private final List items;

  private PartIndexCallback(MultiPartDetailFragment owner, List items) {
    this.owner = owner;
    this.items = items;
  }

  public static MultipartMessageAdapter.ItemClickListener create(MultiPartDetailFragment owner, List items) {
    return new PartIndexCallback(owner, items);
  }

  @Override
  public void onItemClick(int i) {
    owner.onPartClicked(items, i);
  }
}
